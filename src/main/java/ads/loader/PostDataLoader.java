/*
 * Loads a paged list over HTTP POST. load, refresh and loadMore all go through requestPage with
 * type 1, 2 or 3, which picks the page number, builds the request through buildRequest and
 * executes it. On success, parseList reads the reply and the matching listener method gets the
 * item count. The page counter advances when items came back, and mergeList folds them into the
 * shared list before loadItems reports the totals. On failure, the listener is told, the state
 * returns to idle (or to failed for a first load), and onRequestError receives the code and
 * message.
 */
package ads.loader;

import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于网络请求的数据管理器，负责数据的加载
 */
public abstract class PostDataLoader<T> extends ListDataLoader {
    //请求页码
    private int page = 1;
    /**
     * Handle of the latest request; cancel and each new request dispose it.
     */
    protected RequestDisposable disposable;
    PostRequest request;


    public PostDataLoader(boolean isRefreshable) {
        this(isRefreshable, true);
    }

    /**
     * 构造方法
     *
     * @param isRefreshable  是否需要支持下拉刷新
     * @param isLoadMoreable 是否需要支持上拉加载更多
     */
    public PostDataLoader(boolean isRefreshable, boolean isLoadMoreable) {
        this.isRefreshable = isRefreshable;
        this.isLoadMoreable = isLoadMoreable;
    }

    /**
     * 加载第一页数据
     */
    @Override
    public void load(Object object) {
        requestPage(1);
    }

    /**
     * 加载更多
     */
    @Override
    public void loadMore(Object object) {
        requestPage(3);
    }

    /**
     * 刷新列表(下拉刷新)
     */
    @Override
    public void refresh(Object object) {
        requestPage(2);
    }

    /**
     * 终止加载任务
     */
    @Override
    public void cancel() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * 构建网络请求，向服务器请求数据
     *
     * @param type 1 首次加载，2 下拉刷新，3 上拉加载更多
     */
    private void requestPage(final int type) {
        setLoadState(STATE_LOADING);
        // Reads as (isLoadMoreable && type == 2) || type == 1. A first load always restarts at
        // page 1, while a refresh restarts only when load-more is on. With load-more off, a
        // refresh requests the current page counter, and mergeList prepends the result.
        if (isLoadMoreable && (type == 2) || (type == 1)) {
            page = 1;
        }
        // The local copy shadows the field, so the request uses the page number fixed here even if
        // a callback advances the field later.
        int page = this.page;
        AppLogger.log("PostRequestDataLoaderImp", "   page=" + page);
        if (disposable != null) {
            disposable.dispose();
        }
        request = buildRequest(page, pageSize);
        // 只有 request 不为 null 时才能正常进行下步操作
        if (request == null) {
            // The state was already set to STATE_LOADING and is not reset before this throws.
            throw new RuntimeException("baseRequest is null");
        }
        disposable = request.execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                handleSuccess(s);
            }

            @Override
            public void onError(ApiException e) {
                // listener is called without a null check, so setListener must be called before
                // any load.
                if (type == 1) {
                    setLoadState(STATE_FAIL);
                    listener.loadNormal(false, 0, null);
                } else if (type == 2) {
                    setLoadState(STATE_IDLE);
                    listener.loadPullDown(false, 0, null);
                } else if (type == 3) {
                    setLoadState(STATE_IDLE);
                    listener.loadPullUp(false, 0, null);
                }
                // Runs after the listener for every type, including parse failures that are routed
                // here with code -1.
                onRequestError(e.getCode(), e.getMessage());
            }

            public void handleSuccess(String s) {
                // Idle is set before parsing. An unparsable body then goes through onError, which
                // switches a first load to STATE_FAIL.
                setLoadState(STATE_IDLE);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(new ApiException(-1, e.getMessage(), e));
                    return;
                }
                List<T> data = parseList(jsonObject);
                // A null list from parseList counts as zero items.
                int count = 0;
                if (data != null) {
                    count = data.size();
                }
                if(type == 1){
                    //首次加载数据
                    listener.loadNormal(true, count, null);
                    // Example: a first page of 20 items moves page from 1 to 2, so the next
                    // loadMore requests page 2. An empty first page leaves page at 1.
                    if (count > 0) {
                        //如果是新的加载，则页码+1
                        PostDataLoader.this.page = PostDataLoader.this.page + 1;
                    }
                } else if (type == 2) {
                    listener.loadPullDown(true, count, null);
                    // With load-more off, the page was not reset above and is not advanced here,
                    // so repeated refreshes keep asking for the same page.
                    if (isLoadMoreable && count > 0) {
                        PostDataLoader.this.page = PostDataLoader.this.page + 1;
                    }
                } else if (type == 3) {
                    listener.loadPullUp(true, count, null);
                    // An empty load-more page leaves the counter unchanged, so the next loadMore
                    // asks for the same page again.
                    if (count > 0) {
                        //如果是新的加载，则页码+1
                        PostDataLoader.this.page = PostDataLoader.this.page + 1;
                    }
                }
                // The listener was notified before this merge, so during its callback the list
                // still holds the previous items.
                list = mergeList(data, type);
                loadItems(type, data == null ? 0 : data.size(), list == null ? 0 : list.size());
            }
        });
    }

    /**
     * 列表是否为空
     */
    @Override
    public boolean isEmpty(Object object) {
        // The argument is ignored.
        return list == null || list.size() == 0;
    }

    /**
     * 数据加载成功后合并数据
     */
    protected List<T> mergeList(List<T> data, int type) {
        // Null or empty data leaves the list untouched, whatever the type.
        if (data != null && data.size() != 0) {
            if (type == 1) {
                // Replaces the list with the parser's own List object, so later addAll calls
                // modify that object.
                list = data;
            } else if (type == 2) {
                // With load-more off, refresh results are inserted ahead of the current items;
                // with it on, they replace them.
                if (isLoadMoreable) {
                    //列表刷新数据
                    list = data;
                } else {
                    //列表刷新更多数据
                    list.addAll(0, data);
                }
            } else if (type == 3) {
                // Example: 20 items plus a load-more page of 5 gives 25, which becomes the total
                // passed to loadItems.
                list.addAll(data);
            }
        }
        return list;
    }

    /**
     * 构建网络请求
     *
     * @param pageIndex
     * @param pageSize
     * @return 返回构建的网络请求，返回null时将发生数据请求异常
     */
    protected abstract PostRequest buildRequest(int pageIndex, int pageSize);

    /**
     * 解析网络返回数据
     *
     * @param jsonObject
     * @return 返回结果列表
     */
    protected abstract List<T> parseList(JSONObject jsonObject);

    /**
     * 处理请求网络异常
     *
     * @param code    错误码
     * @param message 错误信息
     */
    protected abstract void onRequestError(int code, String message);
}
