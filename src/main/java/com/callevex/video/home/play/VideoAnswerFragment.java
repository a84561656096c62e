/*
 * Shows a vertically paged feed of short videos loaded from a server, with rendered draw-video ads
 * spliced in between them. onCreateView builds the views, wires the listeners and requests the
 * first page. loadVideoList posts the request, parseResponse turns data.video_list into items in
 * newVideos, and updateList merges them into videoList and notifies the adapter. loadDrawAds then
 * requests ads, and DrawVideoAdListener inserts each one at a growing index. Page callbacks start
 * or release playback and trigger load-more near the end, while the loading flag blocks
 * overlapping requests and swallows touches.
 */
package com.callevex.video.home.play;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.Jzvd;

import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.reflect.TypeToken;
import com.liquid.box.R;
import com.liquid.box.base.baseloader.VSwipeRefreshLayout;
import com.liquid.box.customview.NoNetFrameLayout;
import com.liquid.box.fragment.BaseFragment;
import com.liquid.union.sdk.UnionDrawVideoAd;
import com.callevex.video.home.play.adapter.AnswerVideoAdapter;
import com.callevex.video.home.play.entity.VideoEntity;
import com.callevex.video.home.play.entity.VideoItemEntity;
import com.callevex.video.home.play.viewpager.ViewPagerLayoutManager;
import com.callevex.video.home.video.bean.VideoAdEntity;

import ads.loader.DrawAdLoader;
import ads.loader.OnViewPagerListener;
import ads.loader.AppLogger;
import ads.loader.NetworkUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoAnswerFragment extends BaseFragment {

    private AnswerVideoAdapter adapter;
    int pageCount = 0;

    private View rootView;
    private boolean refreshing;
    private boolean loading;
    private VSwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    private NoNetFrameLayout noNetLayout;
    private ViewPagerLayoutManager layoutManager;
    /**
     * The same list instance is handed to the adapter in initViews, so every change to it must be
     * followed by a notify call on the adapter.
     */
    private List<VideoItemEntity> videoList;
    /**
     * Holds only the page parsed last; it is cleared at the start of each successful parse.
     */
    private List<VideoItemEntity> newVideos;
    private int listOffset = 1;//广告与列表位置偏移
    /**
     * Bound to the main looper so the delayed visibility runnable touches views on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.video_answer_fragment, container, false);
        initViews();
        bindListeners();
        loadVideoList(false);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        AppLogger.debug("VideoAnswerFragment", " isVisible:" + isVisible);
        // Playback autostart follows this fragment's visibility, as in the quiz feeds.
        VideoPlayer.autoPlayEnabled = isVisible;
        // After 500 ms, the first attached child is started if the fragment is visible, and all
        // players are released if it is hidden; if no child is attached by then, both calls do
        // nothing.
        mainHandler.postDelayed(new Runnable() {
            @Override public void run() {
                if (isVisible) {
                    AppLogger.debug("VideoAnswerFragment", "setUserVisibleHint playVideo");
                    playVideoAt(0);
                }else{
                    releaseVideoAt(0);
                }
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debug("VideoAnswerFragment", "onResume playVideo");
        playVideoAt(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.debug("VideoAnswerFragment", "onPause");
        // releaseVideoAt releases every Jzvd player, not only child 0, provided child 0 holds a
        // VideoPlayer.
        releaseVideoAt(0);
    }

    /**
     * Set by checkLoadMore before it requests more, and reset together with loading by setLoading.
     */
    private boolean loadingMore = false;

    @Override
    public String getPageName() {
        return "p_answer";
    }

    /**
     * Holds the fragment only through a WeakReference, so a pending ad callback does not keep it
     * reachable and returns early once it is gone.
     */
    static class DrawVideoAdListener implements UnionDrawVideoAd.UnionDrawVideoAdListener {
        /**
         * Fixed for this listener and passed to every randomOffset call, so each gap between ads
         * is drawn from the same range.
         */
        int adSeed = DrawAdLoader.getInsertRange();
        /**
         * Example: if randomOffset returns 2 each time and listOffset is 1, the first ad goes to
         * index 3. adPosition then becomes 5, so the second ad goes to index 6, with two videos
         * between them. The +1 accounts for the inserted ad itself.
         */
        int adPosition = DrawAdLoader.randomOffset(adSeed);
        WeakReference<VideoAnswerFragment> fragmentRef;

        public DrawVideoAdListener(VideoAnswerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onError(int code, String msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            Log.e("DrawVideoActivity", code + " : " + msg);
            AppLogger.debug("fetchDrawFeedAd", "视频信息流广告加载失败,code :" + code + ", msg :" + msg);
        }

        /**
         * Adding at index size appends, so any index up to size is accepted; a larger one drops
         * the ad, e.g. listOffset 1 and idx 12 with 10 items gives 13 > 10 and nothing is
         * inserted.
         */
        private void insertAd(int idx, UnionDrawVideoAd drawVideoAd) {
            if (fragmentRef.get().videoList == null) {
                return;
            }
            if ((fragmentRef.get().listOffset + idx) <= fragmentRef.get().videoList.size()) {
                AppLogger.debug("fetchDrawFeedAd", "insertPosition:" + (fragmentRef.get().listOffset + idx));
                fragmentRef.get().videoList.add(fragmentRef.get().listOffset + idx, new VideoItemEntity(null, VideoAdEntity.SHORT_VIDEO_AD_TYPE, drawVideoAd));
                // Items after the insert point shift down by one, so the adapter is told of the
                // single insert instead of a full rebind.
                fragmentRef.get().adapter.notifyItemInserted(fragmentRef.get().listOffset + idx);
            }
        }

        @Override
        public void onLoad(List<UnionDrawVideoAd> adList) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            // Clears both loading flags and the spinner again, as parseResponse already did before
            // the ad request.
            fragmentRef.get().setLoading(false);
            AppLogger.info("fetchDrawFeedAd", " list.size=" + adList.size());
            if (adList == null || adList.isEmpty()) {
                AppLogger.info("fetchDrawFeedAd", " ad is null!");
                return;
            }

            // An ad enters the list only from onRenderSuccess, so ads are inserted in the order
            // their renders succeed, not in adList order.
            for (int i = 0; i < adList.size(); i++) {
                final UnionDrawVideoAd ad = adList.get(i);
                ad.setInteractionListener(new UnionDrawVideoAd.InteractionListener() {
                    @Override
                    public void onAdShow(View adView, int ecpm) {
                    }

                    @Override
                    public void onRenderSuccess(View adView, float width, float height) {
                        if (fragmentRef.get() == null) {
                            return;
                        }
                        AppLogger.info("fetchDrawFeedAd", "onRenderSuccess  ");
                        insertAd(adPosition, ad);
                        // adPosition is shared by all ads of this listener; each successful insert
                        // moves it past the inserted ad plus a fresh random gap.
                        adPosition += DrawAdLoader.randomOffset(adSeed) + 1;
                    }

                    @Override
                    public void onRenderFail(View adView, String msg, int code) {
                    }

                    @Override
                    public void onAdClick(View adView, int ecpm) {
                    }
                });
            }
        }
    }

    /**
     * Requests draw video ads that are inserted into the video list once rendered.
     */
    private void loadDrawAds() {
        DrawAdLoader.loadDrawAd(new DrawVideoAdListener(this), getContext());
    }

    private void bindListeners() {
        noNetLayout.setRefreshListener(new NoNetFrameLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // A tap on the no-network view retries the first page as a refresh.
                loadVideoList(false);
            }
        });

        // Swallow touches while a request is in flight
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (loading) {
                    // Returning true consumes the event, so the list cannot be paged while a
                    // request is in flight.
                    return true;
                }
                return false;
            }
        });

        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onPageSelected(int position, boolean isBottom) {
                Log.e("VideoAnswerFragment", "选中位置:" + position + "  " + "是否是滑动到底部:" + isBottom);
                if (videoList == null || videoList.size() == 0) {
                    return;
                }
                if (videoList.get(position).type == VideoAdEntity.SHORT_VIDEO_TYPE) {
                    // Starts the player in child 0 of the RecyclerView, which is an attached view
                    // and not adapter position 0.
                    playVideoAt(0);
                    setAdPlayState(true);
                } else if (videoList.get(position).type == VideoAdEntity.SHORT_VIDEO_AD_TYPE) {
                    if(videoList.get(position).ads!=null){
                        // An ad item is rendered when its page is selected; its ads field may be
                        // null, which is checked first.
                        videoList.get(position).ads.render();
                    }
                    setAdPlayState(false);
                }
                checkLoadMore();
                // If checkLoadMore has just set loadingMore, this call is skipped; otherwise
                // reaching the bottom still requests more, and loadVideoList rejects it if a
                // request is already running.
                if (isBottom && !loadingMore) {
                    loadVideoList(true);
                }
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                Log.e("VideoAnswerFragment", "释放位置:" + position + " 下一页:" + isNext);
                if (videoList == null || videoList.size() == 0) {
                    return;
                }
                // Child index to release: 0 when moving forward, 1 when moving back;
                // releaseVideoAt stops every player regardless.
                int index = isNext ? 0 : 1;
                // The released position can lie past the end once the list has been replaced by a
                // shorter refresh.
                if (position >= videoList.size()) {
                    return;
                }
                if (videoList.get(position).type == VideoAdEntity.SHORT_VIDEO_TYPE) {
                    releaseVideoAt(index);
                }
            }

            @Override
            public void onInitComplete() {
                // Runs once the layout manager has laid out its first page, so child 0 exists for
                // playVideoAt.
                playFirstItem();
            }

            private void playFirstItem() {
                if (videoList == null || videoList.size() == 0) {
                    return;
                }
                if (videoList.get(0).type == VideoAdEntity.SHORT_VIDEO_TYPE) {
                    playVideoAt(0);
                    setAdPlayState(true);
                } else if (videoList.get(0).type == VideoAdEntity.SHORT_VIDEO_AD_TYPE) {
                    setAdPlayState(false);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Marks a user-started refresh so updateList turns on adapter autoplay once when
                // the new data arrives.
                refreshing = true;
                loadVideoList(false);
            }
        });
    }

    private void checkLoadMore() {
        int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
        int allItemCount = layoutManager.getItemCount();

        // Only logged; the decision below uses the three-item threshold.
        boolean isLoadMore = lastVisiblePos >= allItemCount - 3 - 2;
        AppLogger.debug("tracelog", "isLoadMore: " + isLoadMore + "isLoadingMore:" + loadingMore);

        // With 10 items, a last visible position of 7 gives 7 >= 7 and starts a load-more;
        // position 6 does not.
        if (lastVisiblePos >= allItemCount - 3) {
            if (!loadingMore) {
                loadingMore = true;
                AppLogger.debug("tracelog", "addOnScrollListener onLoadMore ");
                loadVideoList(true);
            }
        }
    }

    /**
     * Must run before bindListeners and loadVideoList, which use these views and the list without
     * null checks.
     */
    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipeRefresh);
        recyclerView = rootView.findViewById(R.id.video_answer_recyclerview);
        noNetLayout = rootView.findViewById(R.id.network_error_layout);
        layoutManager = new ViewPagerLayoutManager(getActivity(), OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        videoList = new ArrayList<>();
        newVideos = new ArrayList<>();
        adapter = new AnswerVideoAdapter(getActivity(), videoList);
        adapter.setPendingPlayPosition(0);
        recyclerView.setAdapter(adapter);
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * 获取视频数据列表
     *
     * @param loadMore 加载更多（滚动列表到底部，自动触发）
     */
    private void loadVideoList(final boolean loadMore) {
        // Offline, or with a request already running, no request is sent. Offline, both loading
        // flags and the spinner are cleared; a running request keeps them set until its reply.
        if (!checkNetwork() || loading) {
            // Re-applies the current value: offline with no request running this clears both flags
            // and the spinner; with a request running the flags stay set.
            setLoading(loading);
            return;
        }
        // Set before the request is posted so that any further call returns at the guard above
        // until setLoading(false) runs.
        loading = true;
        if (!loadMore) {
            adapter.setPendingPlayPosition(0);
            // Only a refresh shows the spinner and resets the pending play position; a load-more
            // appends silently.
            refreshLayout.setRefreshing(true);
        }
        // A refresh counts ad insert indexes from the start of the list, a load-more from its end,
        // so a load-more's ads go among its own videos.
        pageCount = 0;
        // With 8 items already shown, a load-more sets listOffset to 9, so an ad with index 2
        // lands at 11, among the new page.
        listOffset = loadMore ? videoList.size() + 1 : 1;
        try {
            RetrofitHttpManager.post("http://api.example/game/get_video_source")
                    .execute(new SimpleCallBack() {

                        @Override
                        public void onSuccess(Object t) {
                            // The success body is cast to String before parsing.
                            handleResponse((String) t);
                        }

                        public void handleResponse(String response){
                            parseResponse(loadMore,response);
                        }

                        @Override
                        public void onError(ApiException e) {
                            // A failed request keeps the current list and only clears the flags
                            // and the spinner.
                            setLoading(false);
                        }
                    });

        } catch (Exception e) {
            setLoading(false);
            AppLogger.info("tracelog", "getSmallVideoList error:" + e.getMessage());
        }
    }

    /**
     * Only code 1 with a non-empty data.video_list changes the list. Any other reply clears the
     * loading flags, returns early and keeps the current items. A missing data object throws
     * inside the try and ends in setLoading(false).
     */
    private void parseResponse(boolean loadMore,String response) {
        try {
            AppLogger.info("tracelog", "doSuccess isLoadMore:" + loadMore);
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("code") != 1) {
                setLoading(false);
                return;
            }
            JSONArray dataArray = jsonObject.optJSONObject("data").optJSONArray("video_list");
            if (dataArray == null || dataArray.length() == 0) {
                setLoading(false);
                return;
            }
            if (!loadMore) {
                // A refresh empties the list here; updateList clears it again before adding
                // newVideos.
                videoList.clear();
            }
            newVideos.clear();
            // The anonymous TypeToken subclass keeps the generic type so Gson builds a list of
            // VideoEntity.
            Type type = new TypeToken<ArrayList<VideoEntity>>() {
            }.getType();
            List<VideoEntity> list = GsonUtils.getGson().fromJson(dataArray.toString(), type);
            for (int i = 0; i < list.size(); i++) {
                VideoEntity entity = list.get(i);
                // Every parsed entry becomes a short-video item; ads are added only later by
                // DrawVideoAdListener.
                VideoItemEntity item = new VideoItemEntity(entity, VideoItemEntity.SHORT_VIDEO_TYPE);
                newVideos.add(item);
            }
            // Flags are cleared before the list changes, so touches are accepted again once the
            // new items show.
            setLoading(false);
            updateList(loadMore);
            // Ads are requested after every successful page, using the listOffset this request set
            // in loadVideoList.
            loadDrawAds();

        } catch (Exception e) {
            setLoading(false);
            AppLogger.info("tracelog", "doSuccess error:" + e.getMessage());
        }
    }

    private void updateList(boolean loadMore) {
        try {
            if (!loadMore) {
                videoList.clear();
            }
            // Only a swipe refresh sets refreshing; autoplay is switched on in the adapter and the
            // flag is reset so it applies once.
            if (refreshing) {
                adapter.setAutoPlay(refreshing);
                refreshing = false;
            }
            // E.g. 8 old items and 5 new ones give start 8, so a load-more notifies an insert of 5
            // items at 8.
            int start = videoList.size();
            videoList.addAll(newVideos);
            // A load-more only appends: binding the page on screen again would reset its video.
            if (loadMore) {
                recyclerView.getAdapter().notifyItemRangeInserted(start, newVideos.size());
            } else {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            AppLogger.info("tracelog", "mVideoList.size:" + videoList.size());
        } catch (Exception e) {
            AppLogger.info("tracelog", "handleDataList error:" + e.getMessage());
        }
    }

    /**
     * Both flags and the spinner always follow the same value; it is public because the ad
     * listener calls it.
     */
    public void setLoading(boolean isLoading) {
        loading = isLoading;
        loadingMore = isLoading;
        refreshLayout.setRefreshing(loading);
    }

    /**
     * Each call also shows or hides the no-network view, so checking connectivity updates the
     * screen.
     */
    private boolean checkNetwork() {
        if (!NetworkUtils.isConnected(getActivity())) {
            noNetLayout.set404Visiable(true);
            return false;
        } else {
            noNetLayout.set404Visiable(false);
            return true;
        }
    }

    /**
     * position is a child index among attached views; nothing happens if the activity is gone or
     * finishing, the child is missing, or its video_layout is not a VideoPlayer.
     */
    private void playVideoAt(int position) {
        if(getActivity()==null || getActivity().isFinishing()){
            return;
        }
        View itemView = recyclerView.getChildAt(position);
        if(itemView==null){
            return;
        }
        final FrameLayout view = itemView.findViewById(R.id.video_layout);
        AppLogger.debug("VideoAnswerFragment", "view:" + (view == null));
        if (view != null && view instanceof VideoPlayer) {
            VideoPlayer player = (VideoPlayer) view;
            AppLogger.debug("VideoAnswerFragment", "playVideo:" + position);
            // VideoPlayer.startVideo still returns without playing while autoPlayEnabled is false.
            player.startVideo();
        } else {
            AppLogger.debug("VideoAnswerFragment", "view:" + "return");
        }
    }

    private void releaseVideoAt(int position) {
        if(getActivity()==null || getActivity().isFinishing()){
            return;
        }
        View itemView = recyclerView.getChildAt(position);
        if(itemView==null){
            return;
        }
        final FrameLayout view = itemView.findViewById(R.id.video_layout);
        if(view==null){
            return;
        }
        if (view instanceof VideoPlayer) {
            AppLogger.debug("VideoAnswerFragment", "releaseVideo:" + position);
            // The child only decides whether to act; releaseAllVideos stops every Jzvd player at
            // once.
            Jzvd.releaseAllVideos();
        }
    }

    private void setAdPlayState(boolean canPlay){

    }
}
