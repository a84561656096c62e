/*
 * Abstract base for paged lists. It owns the item list, page settings, the refresh and load-more
 * switches and an atomic load state, while subclasses decide how pages are fetched and merged.
 * PostDataLoader builds on it: it sets the state to loading before each request and back to idle
 * or failed from its callbacks.
 */
package ads.loader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据管理器
 */
public abstract class ListDataLoader<T> {
    //自定义监听器
    public LoadListener listener;

    //正在加载
    public static final int STATE_LOADING = 3;
    //空闲状态
    public static final int STATE_IDLE = 1;
    //加载失败
    public static final int STATE_FAIL = 2;
    //数据列表
    protected List<T> list = new ArrayList<>();
    //页码
    public int pageIndex = 1;
    //起始页码
    public int startPage = 1;
    //每页条目
    public int pageSize = 20;
    //是否支持下拉刷新
    public boolean isRefreshable = false;
    //是否支持上拉加载更多
    public boolean isLoadMoreable = true;
    //加载状态
    private final AtomicInteger loadState = new AtomicInteger(STATE_IDLE);

    /**
     * The constructor is package-private, so only subclasses in ads.loader can call it; Java
     * requires a reachable constructor for subclassing.
     */
    ListDataLoader() {
        setLoadState(STATE_IDLE);
    }

    public final void setLoadState(int loadState) {
        this.loadState.getAndSet(loadState);
    }

    public int getLoadState() {
        return loadState.get();
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return list.size();
    }

    public T getItem(int index) {
        return list.get(index);
    }

    /**
     * Returns the live list, so changes made by the caller show up in getCount and getItem.
     */
    public List<T> getList() {
        return list;
    }

    public abstract void loadItems(int type, int count, int total);

    public abstract void load(Object object);

    public abstract void cancel();

    public abstract void refresh(Object object);

    public abstract void loadMore(Object object);

    public abstract boolean isEmpty(Object object);

}
