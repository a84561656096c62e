/*
 * Runs a full-screen, vertically paged feed of short videos in which each page carries a quiz
 * question answered for rewards. loadVideoList fetches a batch, mergeVideoList puts it into
 * videoList, and each page selection plays the page, preloads ahead, may load more and requests
 * that video's question. The reply to submitAnswer chooses sounds, animations and DialogHelper
 * dialogs, which report back through the weakly held WeakFragmentCallback. Ads fetched after each
 * load go into videoList relative to insertOffset, the newest batch's start, so that list and
 * offset are shared by the load callback, the ad listener and the page listener. EventBus messages
 * and AdManager account updates refresh the barrage, lucky list, question and progress views.
 */
package com.callevex.video.home.play;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;
import com.appbox.baseutils.AesUtils;
import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.base.baseloader.VSwipeRefreshLayout;
import com.liquid.box.customview.NoNetFrameLayout;
import com.liquid.box.fragment.BaseFragment;
import com.liquid.box.message.AnswerRefreshMessageEvent;
import com.liquid.box.message.BarrageMessageEvent;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.liquid.union.sdk.UnionDrawVideoAd;
import com.callevex.video.customview.BarrageView;
import com.callevex.video.customview.SectorProgressView;
import com.callevex.video.customview.TitleView;
import com.callevex.video.home.play.adapter.AnswerVideoAdapter;
import com.callevex.video.home.play.entity.AnswerEntity;
import com.callevex.video.home.play.entity.LuckListEntry;
import com.callevex.video.home.play.entity.QuestionEntity;
import com.callevex.video.home.play.entity.VideoEntity;
import com.callevex.video.home.play.entity.VideoItemEntity;
import com.callevex.video.home.play.itemholder.VideoItemHolder;
import com.callevex.video.home.play.viewpager.ViewPagerLayoutManager;
import com.callevex.video.home.video.bean.VideoAdEntity;

import ads.loader.DrawAdLoader;
import ads.loader.OnViewPagerListener;
import ads.loader.PageNavigator;
import ads.loader.AudioPlayer;
import ads.loader.RewardApi;
import ads.loader.GameReporter;
import ads.loader.SubmitGuard;
import ads.loader.ImageLoader;
import ads.loader.AppLogger;
import ads.loader.NetworkUtils;
import ads.loader.SpUtil;
import ads.loader.StringUtils;
import ads.loader.AdManager;
import ads.loader.DataCallBack;
import ads.loader.TrackerReporter;
import ads.loader.AppConfig;
import ads.loader.DialogHelper;
import ads.loader.DisplayUtils;
import ads.loader.ClickUtils;
import ads.loader.VideoPreloader;
import ads.loader.ToastUtils;
import ads.loader.TextSpanHelper;

import com.gyf.immersionbar.ImmersionBar;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers with AdManager as an account listener in onCreateView and removes itself in
 * onDestroyView. Between those two calls, accountStateChange reloads the feed from scratch and
 * updateAccountInfo redraws the progress and tips views from AdManager's counters.
 */
public class FastPlayVideoFragment extends BaseFragment implements AdManager.AccountListener {

    private TextView lotteryText;
    private LottieAnimationView dayRewardAnim;
    private View dayRewardView;
    private TextView guessTipsView;
    private LottieAnimationView redCgAnim;
    private LottieAnimationView coinAnim;
    private ImageView lianduiImage;
    private TextView cashText;
    private TextView incomeText;
    private LinearLayout lianduiNumLayout;
    private RelativeLayout lianduiLayout;
    private RelativeLayout rewardLayout;
    private TextView progressText;
    private TextView progressAllText;
    private TextView gameLevelText;
    private ProgressBar cgProgressBar;
    private RecyclerView recyclerView;
    private View guideItemView;
    private VSwipeRefreshLayout refreshLayout;
    private ViewPagerLayoutManager layoutManager;
    private AnswerVideoAdapter answerAdapter;
    private TextView tipsText;
    private NoNetFrameLayout noNetLayout;
    /**
     * The feed shown by answerAdapter, which receives this list at construction. Every change made
     * here (clear, addAll, ad insertion) is followed by a matching adapter notify call, so that
     * positions stay in step with the RecyclerView.
     */
    private List<VideoItemEntity> videoList;
    /**
     * Holds only the newest fetched batch and is cleared at the start of each parse. Its first
     * entry also supplies the vid that the retry click and AnswerRefreshMessageEvent code 1 use to
     * request a question again, so those paths need a batch to have arrived.
     */
    private List<VideoItemEntity> pendingVideoList;//待合并列表
    private ImageView barrageToggleIcon;
    private BarrageView barrageView;
    /**
     * True while a video list request is in flight. It keeps a second request from starting, and
     * it makes the touch listener swallow touches so the pager cannot be swiped during a load.
     */
    private boolean isLoading;
    /**
     * Set only by pull-to-refresh. mergeVideoList consumes it once and turns on the adapter's auto
     * play for the refreshed list.
     */
    private boolean isRefreshRequested;
    private LottieAnimationView boomAnim;
    private RelativeLayout barrageLayout;
    private ImageView scrollMsgIcon;
    private TextView scrollMsgText;
    /**
     * -1 means no page has been selected yet. The first onPageSelected(0) is therefore not
     * mistaken for a repeat, and it counts as a forward move.
     */
    private int selectedPosition = -1;
    private int lastSelectedPosition = 0;
    private VideoPlayer videoPlayer;
    private SectorProgressView circleProgressView;
    /**
     * Runs the delayed ad load and the force-message banner timers on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    int pageSeed = 0;
    /**
     * Index in videoList where the newest batch begins: 0 after a full reload, or the old list
     * size after a load more. DrawAdLoadListener adds its relative ad positions to this value.
     */
    private int insertOffset = 0;
    /**
     * Posts the delayed play or release that follows a visibility change.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper());
    /**
     * checkLoadMore sets this before it requests the next page. setLoading clears it together with
     * isLoading, so any reply or failure arms it again.
     */
    private boolean isLoadingMore = false;
    /**
     * Digit images indexed by the digit value 0 to 9. setWinNumbers picks entries by num / 100,
     * num / 10 % 10 and num % 10.
     */
    private int[] digitDrawables = {R.drawable.zero, R.drawable.one, R.drawable.two,
            R.drawable.three, R.drawable.four, R.drawable.five, R.drawable.six,
            R.drawable.seven, R.drawable.eight, R.drawable.nine,};
    private OnViewPagerListener pageListener;
    private VideoItemHolder currentHolder;
    private RelativeLayout boxLayout;
    private TextView boxTitleText;
    /**
     * Starts at 1. Each forward page adds 1, and a backward page adds 1 then takes 2 away, for a
     * net -1. A code-1 submit reply resets it to 0, and updateBoxIcon resets it when it is exactly
     * 4 and opens the box dialog. Example from start: pages 0, 1 and 2 forward give 2, 3 and 4.
     */
    private int scrollCount = 1;//答题滚动次数
    /**
     * WeakFragmentCallback.onAnswer sets this to 0 when it receives 0, and onSkip sets it to 1.
     * Every box reward dialog receives its current value.
     */
    private int boxRewardType = 0;//0看广告 1跳过广告
    /**
     * Ads from the latest onLoad. onResume resumes each one, and onDestroyView destroys each one
     * and empties the list.
     */
    private List<UnionDrawVideoAd> drawAdList = new ArrayList<>();
    /**
     * Set when playVideoAt starts a player. onPageSelected reports the seconds since then as
     * playtime.
     */
    private long playStartTime = 0;
    private int lastLoadIndex = 0;
    /**
     * Passed to every DialogHelper dialog and reward call. It holds the fragment only through a
     * WeakReference, and onCreateView replaces it with a fresh instance.
     */
    private WeakFragmentCallback rewardCallback = new WeakFragmentCallback(this);
    /**
     * False on each newly selected page and set true when an answer is tapped. The completion
     * handler uses it to choose between showing the answer guides and showing the swipe guide.
     */
    private boolean isAnswerSubmitted = false;
    private TextView endText;
    /**
     * Time the current page was selected. The completion handler compares the time played since
     * then with the player's duration.
     */
    private long selectTime = 0l;
    /**
     * Counts the completion messages (code 6) seen on the current page. It goes back to 0 on each
     * page change.
     */
    private int completionCount = 0;
    private View rootView;
    /**
     * The last successful question response. Code below reads question.getData() directly, so it
     * relies on a successful reply carrying data.
     */
    private QuestionEntity question;
    /**
     * Time the question arrived. Answer reports send the milliseconds since then as answerTime.
     */
    private long questionLoadTime;
    private int retryCount = 0;
    /**
     * True once the first-enter guide dialog is posted. The next question reply or answer reply
     * consumes it: the question reply gives the current page its guides, and the answer reply
     * shows the swipe guide.
     */
    private boolean showGuideDialog = false;
    private RelativeLayout scrollGuideLayout;
    private LinearLayout bottomProgressLayout;
    private RelativeLayout progressRedLayout;
    private TitleView titleView;
    private RelativeLayout redView;
    private RelativeLayout progressLeftLayout;
    private RelativeLayout containerLayout;
    private RelativeLayout guideRedLayout;
    private LinearLayout netEmptyLayout;
    private TextView pairedCountText;
    private RelativeLayout cashLayout;

    /**
     * Called when the fragment's user-visible hint changes. VideoPlayer's static auto play follows
     * the hint at once, and the status bar and coin title are refreshed when shown. 500 ms later
     * the video in the RecyclerView's attached child at index 0, not adapter position 0, is played
     * or released.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        AppLogger.i("FastPlayVideoFragment", "setUserVisibleHint isVisible " + isVisible);
        VideoPlayer.autoPlayEnabled = isVisible;
        if (isVisible && !skipVisibleRefresh) {
            initStatusBar();
            refreshTitleView();
        }
        // The runnable uses the captured isVisible, so a quick show then hide leaves two posts
        // that run in order. playVideoAt and releaseVideoAt both return early once the activity is
        // gone.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isVisible) {
                    playVideoAt(0);
                } else {
                    releaseVideoAt(0);

                }
            }
        }, 500);
    }

    /**
     * With true, it installs a click on the empty-network view that retries the question for the
     * newest batch's first video and refreshes user info. With false it leaves any earlier
     * listener in place rather than removing it.
     */
    private void bindNetEmptyClick(boolean flag) {
        if (flag) {
            netEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadQuestion("0", pendingVideoList.get(0).videoEntity.getVid());
                    AdManager.getInstance().refreshUserInfo();
                }
            });
        }
    }

    private void refreshTitleView() {
        if (titleView != null) {
            titleView.updateCoinInfo();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fast_play_video, container, false);
        // onDestroyView drops the callback, so a view made again gets a new one.
        rewardCallback = new WeakFragmentCallback(this);
        // initViews runs first because hideViewsForReview and the listeners it sets read views
        // from rootView. initRecyclerView must come before initListeners and loadVideoList, which
        // use layoutManager, refreshLayout, noNetLayout and answerAdapter.
        initViews();
        initRecyclerView();
        initListeners();
        loadVideoList(false);
        // Paired with removeAccountListener in onDestroyView.
        AdManager.getInstance().addAccountListener(this);
        showFirstEnterGuide();
        // A view made again finds the fragment still registered: onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Fills the progress views from AdManager state now, without waiting for the first account
        // callback.
        updateAccountInfo();
        AppLogger.i("setUserVisibleHint", ">>onCreateView ");
        // Prepares the ad loader before any scheduleAdLoad, which the first successful list load
        // can trigger.
        DrawAdLoader.init(getContext());
        //预加载视频
        VideoPreloader.getInstance().preload(BaseApplication.getProxy().getProxyUrl("http://static.example/content/mp4/a083a3e46717932e32dc1f9bbab73d2c.mp4"));
        return rootView;
    }

    /**
     * Requests draw ads 5 seconds after a successful list load, and each successful load schedules
     * one more request. The delay runs even if the screen has gone away, so the runnable checks
     * the activity first. The listener reaches the fragment only weakly.
     */
    private void scheduleAdLoad() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isDestroyed()) {
                    return;
                }
                DrawAdLoader.loadDrawAd(new DrawAdLoadListener(FastPlayVideoFragment.this), getContext());
            }
        }, 5000);
    }

    private void initListeners() {
        noNetLayout.setRefreshListener(new NoNetFrameLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                loadVideoList(false);
            }
        });
        // Returning true consumes the touch, so the RecyclerView receives no scroll gestures while
        // isLoading is set.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                //加载数据过程中屏蔽touch事件
                if (isLoading) {
                    return true;
                }
                return false;
            }
        });
        pageListener = new OnViewPagerListener() {
            @Override
            public void onPageRelease(boolean isNext, int position) {
                Log.e("FastPlayVideoFragment", " 释放位置:" + position + " 下一页:" + isNext + " mCurrentSelectedPosition " + selectedPosition);
                if (videoList == null || videoList.size() == 0) {
                    return;
                }
                if (position >= videoList.size()) {
                    return;
                }
            }

            // The main page-change path. In order, it preloads ahead, updates scrollCount, resets
            // per-page answer state, reports time on the page being left and rebinds that page. It
            // then plays a video or renders an ad and checks for load more, and only after that
            // records the new position and requests the new page's question. The comparisons
            // before the update need selectedPosition to still name the page being left.
            @Override
            public void onPageSelected(int position, boolean isBottom) {
                AppLogger.d("FastPlayVideoFragment", " 选中位置:" + position + "  是否是滑动到底部:" + isBottom + " isSubmit " + isAnswerSubmitted);
                AppLogger.d("FastPlayVideoFragment", " 是否选择当前位置:" + (selectedPosition == position));
                // A repeated report for the page already selected does nothing, so preloads,
                // counts and reports happen once per page.
                if (selectedPosition == position) {
                    return;
                }

                if (!(videoList == null || videoList.size() == 0)) {

                    // Preloads only on forward moves, two pages ahead. Moving from page 3 to page
                    // 4 preloads index 6 if the list has at least 7 items and that item has a
                    // video.
                    if (position > selectedPosition) {
                        if (videoList != null && position + 2 < videoList.size() && videoList.get(position + 2).videoEntity != null) {
                            VideoPreloader.getInstance().preload(BaseApplication.getProxy().getProxyUrl(videoList.get(position + 2).videoEntity.getPlay_url()));
                            Log.e("缓存：", "" + videoList.get(position + 2).videoEntity.getPlay_url());
                        }
                    }
                    // A new page starts its completion count over.
                    completionCount = 0;
                    scrollCount++;
                    // Backward move: the ++ above plus the -2 here gives a net -1. Going from page
                    // 5 back to page 4 with scrollCount 3 leaves 2.
                    if (position < selectedPosition) {
                        scrollCount = scrollCount - 2;
                        AppLogger.d("FastPlayVideoFragment", "scrollCount = " + scrollCount);
                    }
                    hideAnswerViews();
                    // Resets answer state and the page start time only when the page differs from
                    // the last one recorded here.
                    if (lastSelectedPosition == -1 || lastSelectedPosition != position) {
                        isAnswerSubmitted = false;
                        lastSelectedPosition = position;
                        selectTime = System.currentTimeMillis();
                    }
                    // Reports the question of the page being left and how long the video has
                    // played, in whole seconds: 12,345 ms gives "12".
                    HashMap<String, String> params = new HashMap<>();
                    if (question != null && question.getData() != null) {
                        params.put("musicId", question.getData().getMusic_id());
                        params.put("game_level", "" + question.getData().getGame_level());
                        params.put("total_game_count", "" + question.getData().getTotal_game_count());
                    }
                    params.put("playtime", "" + (System.currentTimeMillis() - playStartTime) / 1000);
                    TrackerReporter.reportEvent("b_question_time", params);
                    // Asks the adapter to rebind the page being left.
                    answerAdapter.notifyItemChanged(selectedPosition);

                    // An ordinary video page plays in child 0. An ad page first stops every Jzvd
                    // player so that only the ad renders and plays.
                    if (videoList.get(position).type == VideoAdEntity.SHORT_VIDEO_TYPE) {
                        //播放
                        playVideoAt(0);
                        setVideoPlayingState(true);
                    } else if (videoList.get(position).type == VideoAdEntity.SHORT_VIDEO_AD_TYPE) {
                        //广告视频
                        Jzvd.releaseAllVideos();
                        if (videoList.get(position).ads != null) {
                            videoList.get(position).ads.render();
                        }
                        setVideoPlayingState(false);
                    }
                    // There are two load-more triggers: checkLoadMore near the end of the list,
                    // and isBottom from the layout manager. isLoadingMore and isLoading keep them
                    // from starting overlapping requests.
                    checkLoadMore();
                    if (isBottom && !isLoadingMore) {
                        loadVideoList(true);
                    }
                    // Updated only after all the comparisons above, which need the previous page.
                    selectedPosition = position;
                    currentPosition = position;
                    // Ad items carry no videoEntity, so no question is requested on an ad page and
                    // the previous question stays loaded.
                    if (videoList.get(position).videoEntity != null) {
                        loadQuestion("0", videoList.get(position).videoEntity.getVid());
                    }
                }
            }

            @Override
            public void onInitComplete() {
                // 空实现
            }
        };
        layoutManager.setOnViewPagerListener(pageListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the reload as a user refresh, so that mergeVideoList turns on auto play
                // afterwards.
                isRefreshRequested = true;
                loadVideoList(false);
            }
        });
    }

    /**
     * Starts a load more once the last visible item is within three of the end. With 10 items the
     * trigger is index 7, so showing item 7, 8 or 9 starts one request. Another cannot start until
     * setLoading clears isLoadingMore.
     */
    private void checkLoadMore() {
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int itemCount = layoutManager.getItemCount();
        boolean isLoadMore = lastVisibleItem >= (itemCount - 5);
        AppLogger.i("dev_log", "isLoadMore: " + isLoadMore + "isLoadingMore:" + isLoadingMore);
        // 滑动到倒数第3个时自动加载下一页
        int triggerItem = itemCount - 3;
        if (lastVisibleItem >= triggerItem && !isLoadingMore) {
            isLoadingMore = true;
            AppLogger.i("dev_log", "addOnScrollListener onLoadMore ");
            loadVideoList(true);
        }
    }

    /**
     * Creates both lists before the adapter, because the adapter is built around videoList.
     * Pending play position 0 and the scroll to offset 0 put the pager on the first page.
     */
    private void initRecyclerView() {
        refreshLayout = rootView.findViewById(R.id.swipeRefresh);
        recyclerView = rootView.findViewById(R.id.video_answer_recyclerview);
        noNetLayout = rootView.findViewById(R.id.network_error_layout);
        layoutManager = new ViewPagerLayoutManager(getActivity(), RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        videoList = new ArrayList<>();
        pendingVideoList = new ArrayList<>();
        answerAdapter = new AnswerVideoAdapter(getActivity(), videoList);
        answerAdapter.setPendingPlayPosition(0);
        recyclerView.setAdapter(answerAdapter);
        layoutManager.scrollToPositionWithOffset(0, 0);
    }


    //获取视频数据
    private void loadVideoList(final boolean loadMore) {
        // No network: checkNetwork has already shown the 404 view, so only the loading flags and
        // the spinner are cleared here.
        if (!checkNetwork()) {
            setLoading(false);
            return;
        }
        // A call while a request is in flight does not start another one. The loading flags and
        // the spinner stay set until its reply.
        if (isLoading) {
            setLoading(true);
            return;
        }
        isLoading = true;
        // Only a full reload shows the spinner and resets the adapter's pending play position to
        // the first page.
        if (!loadMore) {
            answerAdapter.setPendingPlayPosition(0);
            refreshLayout.setRefreshing(true);
        }
        pageSeed = 0;
        insertOffset = 0;
        try {
            RetrofitHttpManager.post("http://api.example/game/get_video_source")
                    .execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object object) {
                            parseResponse((String) object);
                        }

                        @Override
                        public void onError(ApiException e) {
                            setLoading(false);
                        }

                        public void parseResponse(String json) {
                            try {
                                AppLogger.d("dev_log", " doSuccess isLoadMore:" + loadMore);
                                JSONObject root = new JSONObject(json);
                                int code = root.optInt("code");
                                // Any code other than 1, or an empty video_list, leaves the
                                // current list unchanged and only clears the loading state.
                                if (code != 1) {
                                    setLoading(false);
                                    return;
                                }
                                // A reply without a data object throws here, and the catch below
                                // clears the loading state.
                                JSONArray videoArray = root.optJSONObject("data").optJSONArray("video_list");
                                if (videoArray == null || videoArray.length() == 0) {
                                    setLoading(false);
                                    return;
                                }
                                if (!loadMore) {
                                    videoList.clear();
                                }
                                // Wraps every fetched VideoEntity as a short-video item in the
                                // fresh pending batch, keeping server order.
                                pendingVideoList.clear();
                                Type type = new TypeToken<ArrayList<VideoEntity>>() {
                                }.getType();
                                List<VideoEntity> videoEntities = GsonUtils.getGson().fromJson(videoArray.toString(), type);
                                for (int i = 0; i < videoEntities.size(); i++) {
                                    VideoEntity videoEntity = videoEntities.get(i);
                                    VideoItemEntity videoItemEntity = new VideoItemEntity(videoEntity, VideoItemEntity.SHORT_VIDEO_TYPE);
                                    pendingVideoList.add(videoItemEntity);
                                }
                                // Records where the batch will start before it is merged. Loading
                                // 5 more after 8 items gives insertOffset 8, so ads for this batch
                                // go into indexes from 8 onward.
                                if (loadMore) {
                                    insertOffset = videoList.size();
                                } else {
                                    insertOffset = 0;
                                }
                                // Entries 1 and 2 of the batch are preloaded only when it has at
                                // least 3 entries. Entry 0 is not preloaded here.
                                if (pendingVideoList.size() >= 3) {
                                    VideoPreloader.getInstance().preload(BaseApplication.getProxy().getProxyUrl(pendingVideoList.get(1).videoEntity.getPlay_url()));
                                    VideoPreloader.getInstance().preload(BaseApplication.getProxy().getProxyUrl(pendingVideoList.get(2).videoEntity.getPlay_url()));
                                }
                                // A full reload requests the question for the first video of the
                                // new batch; a load more keeps the question of the page on screen.
                                if (!loadMore) {
                                    loadQuestion("0", pendingVideoList.get(0).videoEntity.getVid());
                                }
                                // Loading is cleared before the merge, so touches and further
                                // loads are allowed again by the time the adapter learns of the
                                // new items.
                                setLoading(false);
                                mergeVideoList(loadMore);
                                // Ads are scheduled whenever streamAdFlag is anything but "d".
                                // When it is "d", they are scheduled only if adVideoLimit is true.
                                if (!AppConfig.streamAdFlag.equals("d") || AppConfig.adVideoLimit) {
                                    scheduleAdLoad();
                                }
                            } catch (Exception e) {
                                setLoading(false);
                                AppLogger.d("dev_log", "doSuccess error:" + e.getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            setLoading(false);
            AppLogger.d("dev_log", "getSmallVideoList error:" + e.getMessage());
        }
    }

    /**
     * Adds the pending batch to videoList and notifies the adapter. An exception is logged, and
     * the list stays as far as it got.
     */
    private void mergeVideoList(boolean loadMore) {
        try {
            if (!loadMore) {
                videoList.clear();
            }
            // Consumes the pull-to-refresh mark once, so later loads do not turn auto play on
            // again.
            if (isRefreshRequested) {
                answerAdapter.setAutoPlay(isRefreshRequested);
                isRefreshRequested = false;
            }
            // Position of the first new item. With 8 items and a batch of 5, a range inserted at 8
            // with a count of 5 is notified.
            int start = videoList.size();
            videoList.addAll(pendingVideoList);
            // A full reload replaces the list, so the whole data set changes. A load-more only
            // appends: binding the page on screen again would reset its playing video.
            if (loadMore) {
                recyclerView.getAdapter().notifyItemRangeInserted(start, pendingVideoList.size());
            } else {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            AppLogger.d("dev_log", "mVideoList.size:" + videoList.size());
        } catch (Exception e) {
            AppLogger.d("dev_log", "handleDataList error:" + e.getMessage());
        }
    }

    /**
     * Receives the draw ads of one scheduled load and inserts each ad into videoList when it
     * renders. DrawAdLoader computes seed and the first insertPosition once, when the listener is
     * created. The fragment is reached only through a WeakReference, so a pending ad load does not
     * keep it alive.
     */
    static class DrawAdLoadListener implements UnionDrawVideoAd.UnionDrawVideoAdListener {
        int seed = DrawAdLoader.getInsertRange();
        int insertPosition = DrawAdLoader.randomOffset(seed);
        WeakReference<FastPlayVideoFragment> fragmentRef;

        public DrawAdLoadListener(FastPlayVideoFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Only logs the failure. No item is inserted, and drawAdList keeps the ads it already had.
         */
        @Override
        public void onError(int code, String msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            Log.e("AdLiquid", code + " : " + msg);
            AppLogger.i("fetchDrawFeedAd", "视频信息流广告加载失败,code :" + code + ", msg :" + msg);
        }

        /**
         * Inserts the ad at insertOffset + relativePosition, reading insertOffset when the ad
         * renders, not when the load started. A target equal to the list size appends, and a
         * target past the end drops the ad. Example: offset 8 and relative 2 in a list of 13
         * insert at 10. Callers must have checked that the fragment reference is still set.
         */
        private void insertAd(int relativePosition, UnionDrawVideoAd drawAd) {
            if (fragmentRef.get().videoList == null) {
                return;
            }
            if (fragmentRef.get().insertOffset + relativePosition <= fragmentRef.get().videoList.size()) {
                AppLogger.i("fetchDrawFeedAd", "insertPosition:" + (fragmentRef.get().insertOffset + relativePosition));
                fragmentRef.get().videoList.add(fragmentRef.get().insertOffset + relativePosition, new VideoItemEntity(null, VideoAdEntity.SHORT_VIDEO_AD_TYPE, drawAd));
                fragmentRef.get().answerAdapter.notifyItemInserted(fragmentRef.get().insertOffset + relativePosition);
            }
        }

        @Override
        public void onLoad(List<UnionDrawVideoAd> adList) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            fragmentRef.get().drawAdList.clear();
            fragmentRef.get().drawAdList.addAll(adList);
            fragmentRef.get().setLoading(false);
            AppLogger.d("AdLiquid", " list.size=" + adList.size());
            if (adList == null || adList.isEmpty()) {
                AppLogger.d("AdLiquid", " ad is null!");
                return;
            }
            for (int i = 0; i < adList.size(); i++) {
                final UnionDrawVideoAd drawAd = adList.get(i);
                drawAd.setVideoListener(new UnionDrawVideoAd.VideoListener() {
                    @Override
                    public void onVideoLoad() {

                    }

                    @Override
                    public void onVideoError(int errorCode, int extraCode) {

                    }

                    @Override
                    public void onVideoAdStartPlay() {

                    }

                    @Override
                    public void onVideoAdPaused() {

                    }

                    @Override
                    public void onVideoAdContinuePlay() {

                    }

                    @Override
                    public void onProgressUpdate(long current, long duration) {

                    }

                    // Pays a feed-ad reward once per list item. When streamAdFlag is not s4, s5 or
                    // s6 and selectedPosition is inside the list, that item is rewarded with this
                    // ad's cpm and marked isRewarded, so a replay pays nothing more. It checks the
                    // item at selectedPosition, not a stored index of this ad.
                    @Override
                    public void onVideoAdComplete() {
                        if (fragmentRef.get() != null && !AppConfig.streamAdFlag.equals("s4") && !AppConfig.streamAdFlag.equals("s5") && !AppConfig.streamAdFlag.equals("s6") && fragmentRef.get().selectedPosition < fragmentRef.get().videoList.size() && fragmentRef.get().selectedPosition >= 0 && !fragmentRef.get().videoList.get(fragmentRef.get().selectedPosition).isRewarded) {
                            RewardApi.drawAdReward("feed_ad", drawAd.getCpm(), fragmentRef.get().rewardCallback);
                            fragmentRef.get().videoList.get(fragmentRef.get().selectedPosition).isRewarded = true;
                        }
                    }

                });
                drawAd.setCustomItemClickListener(new UnionDrawVideoAd.CustomItemClickListener() {
                    @Override
                    public void onTitleClick(int position) {
                        AppLogger.d("FastPlayVideoFragment", "gdtAdViewHolder.layoutTitle onTitleClick:" + position);
                    }

                    @Override
                    public void onDownload() {
                        ToastUtils.show(fragmentRef.get().getContext(), "正在下载，请稍等", Toast.LENGTH_SHORT);
                        AppLogger.d("FastPlayVideoFragment", "gdtAdViewHolder.layoutTitle onDownload:");
                    }

                    @Override
                    public void onCancel() {
                        AppLogger.d("FastPlayVideoFragment", "gdtAdViewHolder.layoutTitle onCancel:");
                    }
                });
                drawAd.setInteractionListener(new UnionDrawVideoAd.InteractionListener() {
                    // Each rendered ad goes in at the current insertPosition, and then the next
                    // one moves on by randomOffset(seed) + 1. With insertPosition 2 and an offset
                    // of 1, the next ad aims at relative position 4.
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        if (fragmentRef.get() == null) {
                            return;
                        }
                        AppLogger.d("fetchDrawFeedAd", "onRenderSuccess  ");
                        insertAd(insertPosition, drawAd);
                        insertPosition += DrawAdLoader.randomOffset(seed) + 1;
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {

                    }

                    @Override
                    public void onAdClick(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                });
            }
        }
    }


    /**
     * Sets both loading flags and the swipe spinner together. Every reply, error or early return
     * therefore lets touches and load more through again at the same moment.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
        isLoadingMore = loading;
        refreshLayout.setRefreshing(loading);
    }

    /**
     * Shows the 404 view when offline and hides it when online, and returns whether a request
     * should go out.
     */
    private boolean checkNetwork() {
        if (!NetworkUtils.isConnected(getActivity())) {
            noNetLayout.set404Visiable(true);
            return false;
        }
        noNetLayout.set404Visiable(false);
        return true;
    }

    /**
     * Starts the VideoPlayer inside the given attached child. Every Jzvd video is released first
     * so that only one plays. After that release, a child without a video_layout, or one whose
     * video_layout is not a VideoPlayer, starts nothing.
     */
    private void playVideoAt(int position) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        View itemView = recyclerView.getChildAt(position);
        if (itemView == null) return;
        Jzvd.releaseAllVideos();
        FrameLayout frameLayout = itemView.findViewById(R.id.video_layout);
        if (frameLayout == null) {
            return;
        }
        if (frameLayout instanceof VideoPlayer) {
            videoPlayer = (VideoPlayer) frameLayout;
            AppLogger.i("FastPlayVideoFragment", "playVideo:" + position);
            playStartTime = System.currentTimeMillis();
            videoPlayer.startVideo();
        }
    }

    /**
     * Releases all Jzvd videos only when the given child holds a VideoPlayer. Exceptions are
     * swallowed, so a release during teardown does not propagate an error.
     */
    private void releaseVideoAt(int position) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        try {
            View itemView = recyclerView.getChildAt(position);
            if (itemView == null) {
                return;
            }
            FrameLayout frameLayout = itemView.findViewById(R.id.video_layout);
            if (frameLayout == null) {
                return;
            }
            if (frameLayout instanceof VideoPlayer) {
                Jzvd.releaseAllVideos();
            }
        } catch (Exception e) {

        }

    }

    /**
     * 首次进入显示引导
     */
    private void showFirstEnterGuide() {
        if (SpUtil.getBoolean("file_user_data", "is_first_enter_home", true) && AppConfig.reviewing != 1) {
            SpUtil.putBoolean("file_user_data", "is_first_enter_home", false);
            getActivity().getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    showGuideDialog = true;
                    DialogHelper.showNewUserGuideDialog(getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                }
            });
        }
    }

    /**
     * Finds the views and wires the listeners for the coin animation, box, day reward, progress
     * and red toggle. hideViewsForReview runs once lianduiLayout and rewardLayout have been found,
     * because it needs them. Barrage setup comes last.
     */
    private void initViews() {
        scrollGuideLayout = rootView.findViewById(R.id.scroll_guide_view);
        coinAnim = rootView.findViewById(R.id.lottie_coin);
        coinAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // When the coin animation ends, the cash view pulses with scale_coin and the coin
            // title is refreshed from account data.
            @Override
            public void onAnimationEnd(Animator animation) {
                coinAnim.setVisibility(View.GONE);
                Animation loadAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_coin);
                cashLayout.startAnimation(loadAnimation);
                refreshTitleView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        netEmptyLayout = rootView.findViewById(R.id.layout_net_empty);
        endText = rootView.findViewById(R.id.tv_end_text);
        cashLayout = rootView.findViewById(R.id.cash_view);
        containerLayout = rootView.findViewById(R.id.layout_container);
        titleView = rootView.findViewById(R.id.title_view_top);
        pairedCountText = rootView.findViewById(R.id.tv_paird_count);
        barrageView = rootView.findViewById(R.id.barrage_view);
        guessTipsView = rootView.findViewById(R.id.tv_guess_tips);
        lianduiImage = rootView.findViewById(R.id.liandui_img);
        lianduiLayout = rootView.findViewById(R.id.liandui_view);
        lianduiNumLayout = rootView.findViewById(R.id.liandui_num);
        incomeText = rootView.findViewById(R.id.income_tv);
        rewardLayout = rootView.findViewById(R.id.reward_view);
        cashText = rootView.findViewById(R.id.cash_tv);
        tipsText = rootView.findViewById(R.id.tv_tips);
        boxLayout = rootView.findViewById(R.id.lay_box);
        boxTitleText = rootView.findViewById(R.id.tv_box_title);
        // Fast taps on the box icon are ignored. Any other tap is reported and shows a centred
        // toast.
        boxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v.getId())) {
                    return;
                }
                TrackerReporter.reportEvent("u_click_box_icon", null);
                Toast toast = Toast.makeText(getContext(), "答题立即获得宝藏奖励哦～", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        hideViewsForReview();
        guideItemView = rootView.findViewById(R.id.img_guide_item);
        dayRewardView = rootView.findViewById(R.id.day_reward_view);
        lotteryText = rootView.findViewById(R.id.tv_lottery);
        dayRewardAnim = rootView.findViewById(R.id.day_reward_img_anim);
        barrageToggleIcon = rootView.findViewById(R.id.checkbox_icon);
        redView = rootView.findViewById(R.id.red_view);
        progressLeftLayout = rootView.findViewById(R.id.progress_left);
        guideRedLayout = rootView.findViewById(R.id.layout_guide_red);
        redCgAnim = rootView.findViewById(R.id.red_cg_anim);
        cgProgressBar = rootView.findViewById(R.id.progress_bar_cg);
        progressText = rootView.findViewById(R.id.tv_progress);
        progressAllText = rootView.findViewById(R.id.tv_progress_all);
        gameLevelText = rootView.findViewById(R.id.game_level);
        redCgIcon = rootView.findViewById(R.id.red_cg_icon);
        boomAnim = rootView.findViewById(R.id.img_boom);
        barrageLayout = rootView.findViewById(R.id.lay_barrage);
        scrollMsgIcon = rootView.findViewById(R.id.img_icon);
        scrollMsgText = rootView.findViewById(R.id.tv_info);
        progressRedLayout = rootView.findViewById(R.id.progress_red);
        bottomProgressLayout = rootView.findViewById(R.id.progress_bottom);
        circleProgressView = rootView.findViewById(R.id.circleProgress);
        // Ignored for fast taps and while reviewing, and logged-out users are asked to log in
        // first. Otherwise it hides the one-time pulse guide and fetches the lucky-day list, which
        // opens its dialog.
        dayRewardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v.getId()) || AppConfig.reviewing == 1) {
                    return;
                }
                if (!AdManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(getActivity());
                    return;
                }
                if (guideItemView != null && guideItemView.getVisibility() == View.VISIBLE) {
                    guideItemView.setVisibility(View.GONE);
                }
                TrackerReporter.reportEvent("u_click_reward_icon", null);
                fetchLuckyDayInfo();
            }
        });
        // Collapses the red progress guide 5 seconds after the views are built. If a tap has
        // already collapsed it, nothing changes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setGuideRedVisible(false);
            }
        }, 5000);

        // With can_luck 1, the tap reports, navigates to the my page and collapses the guide half
        // a second later. Every other case collapses it at once. question.getData() is read
        // directly once question is set.
        progressLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (question != null) {
                    if (question.getData().getCan_luck() == 1) {
                        TrackerReporter.reportEvent("u_click_home_chou_jiang", null);
                        PageNavigator.navigateTo("key_my_page");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setGuideRedVisible(false);
                            }
                        }, 500);
                    } else {
                        setGuideRedVisible(false);
                    }

                } else {
                    setGuideRedVisible(false);
                }
            }
        });
        // Toggles the guide between expanded, where the red background sits on guideRedLayout, and
        // collapsed, where it sits on redView. Collapsing also plays the shake.
        redView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressLeftLayout.getVisibility() == View.VISIBLE) {
                    TrackerReporter.reportEvent("u_click_progress_close", null);
                    progressLeftLayout.setVisibility(View.GONE);
                    guideRedLayout.setBackgroundResource(0);
                    redView.setBackgroundResource(R.drawable.bg_right_red);
                    shakeProgressLeft();
                } else {
                    TrackerReporter.reportEvent("u_click_progress_open", null);
                    progressLeftLayout.setVisibility(View.VISIBLE);
                    guideRedLayout.setBackgroundResource(R.drawable.bg_right_red);
                    redView.setBackgroundResource(0);
                }
            }
        });
        initBarrage();
    }

    /**
     * While reviewing, the barrage and its toggle keep the visibility they got from the layout and
     * from hideViewsForReview. Otherwise both are shown, and the toggle's icon and click follow
     * the saved preference.
     */
    private void initBarrage() {
        if (AppConfig.reviewing == 1) return;
        barrageView.setVisibility(View.VISIBLE);
        barrageToggleIcon.setVisibility(View.VISIBLE);
        updateBarrageToggle();
    }

    /**
     * Holds the most recent shake; each call to shakeProgressLeft replaces it.
     */
    private ObjectAnimator progressAnimator;

    /**
     * Moves the progress view 350 px to the right and back over 800 ms.
     */
    public void shakeProgressLeft() {
        progressAnimator = ObjectAnimator.ofFloat(progressLeftLayout, "translationX", 0f, 350f, 0f);
        progressAnimator.setDuration(800);
        progressAnimator.start();
    }

    public void startBarrage() {
        if (barrageView != null) {
            barrageView.start();
        }
    }

    /**
     * The barrage messages are replaced only by a non-empty list, so a null or empty list keeps
     * the old ones. The barrage runs and is visible only when the saved switch is on (default on)
     * and the list is non-empty. Otherwise it stops and becomes INVISIBLE, keeping its space.
     */
    public void setBarrageMessages(List<QuestionEntity.DataBean.ScrollMsgListBean> barrageList) {
        boolean isBarrageOpen = SpUtil.getBoolean("file_user_data", "key_barrage_status", true);
        if (barrageList != null && barrageList.size() > 0) {
            barrageView.setMessages(barrageList);
        }
        if (isBarrageOpen && barrageList != null && barrageList.size() > 0) {
            if (!barrageView.isRunning()) {
                barrageView.start();
            }
            barrageView.setVisibility(View.VISIBLE);
        } else {
            barrageView.stop();
            barrageView.setVisibility(View.INVISIBLE);
        }
    }

    public void stopBarrage() {
        if (barrageView != null) {
            barrageView.stop();
        }
    }

    /**
     * Sets the icon from the saved switch (default on) and installs a click that flips it. Closing
     * stops and hides the barrage, opening starts and shows it, and the new state is saved.
     */
    private void updateBarrageToggle() {
        boolean isBarrageOpen = SpUtil.getBoolean("file_user_data", "key_barrage_status", true);
        if (isBarrageOpen) {
            barrageToggleIcon.setBackgroundResource(R.drawable.open_barrage);
        } else {
            barrageToggleIcon.setBackgroundResource(R.drawable.close_barrage);
        }
        barrageToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                if (SpUtil.getBoolean("file_user_data", "key_barrage_status", true)) {
                    TrackerReporter.reportEvent("b_click_barrage_close", null);
                    barrageView.stop();
                    barrageView.setVisibility(View.INVISIBLE);
                    barrageToggleIcon.setBackgroundResource(R.drawable.close_barrage);
                    SpUtil.putBoolean("file_user_data", "key_barrage_status", false);
                } else {
                    TrackerReporter.reportEvent("b_click_barrage_open", null);
                    barrageView.start();
                    barrageView.setVisibility(View.VISIBLE);
                    barrageToggleIcon.setBackgroundResource(R.drawable.open_barrage);
                    SpUtil.putBoolean("file_user_data", "key_barrage_status", true);
                }

            }
        });
    }

    private void hideRewardView() {
        rewardLayout.setVisibility(View.GONE);
    }

    /**
     * Requests the question for one video. It first hides the answer views, and also the answer
     * guides unless a guide dialog is pending; offline, it only arms the retry click.
     * business_data is the JSON of is_relive and vid, encrypted with AesUtils when
     * AppConfig.isEncrypt is set. On success the stored question drives the barrage, level,
     * guides, answers, box icon, messages and an optional forced ad.
     */
    private void loadQuestion(final String isRelive, final String vid) {
        hideAnswerViews();
        if (answerAdapter != null && !showGuideDialog) {
            answerAdapter.hideGuides(currentHolder);
        }
        AppLogger.i("setUserVisibleHint", ">>loadData ");
        if (!NetworkUtils.isConnected(getActivity())) {
            bindNetEmptyClick(true);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("is_relive", isRelive);
        params.put("vid", vid);
        Log.d("AesUtils", "question encrypt=" + "ConfigFromServer.is_encrypt" + AppConfig.isEncrypt);
        String content;
        if (AppConfig.isEncrypt) {
            content = AesUtils.encrypt(new Gson().toJson(params));
        } else {
            content = new Gson().toJson(params);
        }
        RetrofitHttpManager.post("http://api.example/game/get_question")
                .params("business_data", content)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        parseResponse((String) object);
                    }

                    @Override
                    public void onError(ApiException e) {
                        AppLogger.printError(e);
                        AppLogger.i("FastPlayVideoFragment", "onError question=e " + e);
                        bindNetEmptyClick(true);
                    }

                    public void parseResponse(String json) {
                        try {
                            AppLogger.i("FastPlayVideoFragment", "question=" + json);
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.optInt("code");
                            if (code != 1) {
                                // Code -404 loads the behaviour config, whose end_text makes
                                // setupAnswers show the end message. Other failure codes show the
                                // server message, or a retry toast when the message is empty.
                                if (code == -404) {
                                    fetchBehaviorConfig();
                                } else {
                                    Toast.makeText(BaseApplication.getContext(), TextUtils.isEmpty(jsonObject.optString("message")) ? "请重试" : jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }
                            bindNetEmptyClick(false);
                            question = GsonUtils.getGson().fromJson(json, QuestionEntity.class);
                            // The load time is taken right after parsing, so answerTime is
                            // measured from the question's arrival.
                            questionLoadTime = System.currentTimeMillis();
                            HashMap<String, String> params = new HashMap<>();
                            params.put("musicId", question.getData().getMusic_id());
                            TrackerReporter.reportEvent("b_answer_show", params);
                            GameReporter.reportQuestionShow(question.getData().getTotal_game_count(), question.getData().getQuestion_id(), question.getData().getMusic_id());
                            params = new HashMap<>();
                            params.put("musicId", question.getData().getMusic_id());
                            TrackerReporter.reportEvent("b_start_play", params);
                            setBarrageMessages(question.getData().getScroll_msg_list());
                            gameLevelText.setText("" + question.getData().getGame_level());
                            AppLogger.i("FastPlayVideoFragment", "question>>isShowGuideDialog " + showGuideDialog);
                            // For the first question after the new-user guide dialog, the flag is
                            // cleared and the page in attached child 0 gets its answer guides.
                            if (showGuideDialog) {
                                showGuideDialog = false;
                                answerAdapter.notifyItemChanged(selectedPosition);
                                //更新当前第一个视频，引导用户滑动
                                int itemPosition = ((RecyclerView.LayoutParams) recyclerView.getChildAt(0).getLayoutParams()).getViewAdapterPosition();
                                currentHolder = (VideoItemHolder) recyclerView.findViewHolderForAdapterPosition(itemPosition);
                                if (answerAdapter != null)
                                    answerAdapter.updateGuides(itemPosition, currentHolder);
                            }
                            // All of these steps read question, so they run after it is set.
                            // setupAnswers stops early when an end text is configured.
                            setupAnswers();
                            showNoviceExtract();
                            hideViewsForReview();
                            showForceScrollMsg();
                            updateBoxIcon();
                            // With force_video 1, an ad-reward dialog with the question's toast
                            // message opens as soon as the question loads.
                            if (question.getData().getForce_video() == 1) {
                                DialogHelper.showAdRewardWithToast(question.getData().getQuestion_id(), question.getData().getForce_toast_msg(), false, rewardCallback);
                            }
                        } catch (Exception e) {
                            AppLogger.logError("FastPlayVideoFragment", e);
                            AppLogger.i("FastPlayVideoFragment", "onError =e " + e);
                            bindNetEmptyClick(true);
                        }

                    }
                });
    }

    /**
     * Hides the combo view and the swipe guide. It is called before each question request and on
     * every page change.
     */
    private void hideAnswerViews() {
        lianduiLayout.setVisibility(View.GONE);
        scrollGuideLayout.setVisibility(View.GONE);
    }

    /**
     * Does nothing while reviewing. Otherwise it plays the slide-in animation on the combo view
     * and draws continuous_win, with an empty value shown as 0. A non-numeric value throws
     * NumberFormatException; inside submitAnswer's reply that exception is caught and the
     * data-error dialog is shown.
     */
    public void showContinuousWin(AnswerEntity answerEntity) {
        if (AppConfig.reviewing == 1) return;
        Animation lianduiAnim = AnimationUtils.loadAnimation(getContext(), R.anim.right_anim);
        lianduiLayout.startAnimation(lianduiAnim);
        lianduiAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (!TextUtils.isEmpty(answerEntity.getContinuous_win())) {
            int winNum = Integer.parseInt(answerEntity.getContinuous_win());
            setWinNumbers(winNum, lianduiNumLayout);
        } else {
            setWinNumbers(0, lianduiNumLayout);
        }
    }

    /**
     * Picks the badge and the bonus text by tier, then draws num as digit images. Tiers: 0 to 5
     * gives 10%, 6 to 15 gives 20%, 16 to 30 gives 30%, and above 30 gives 50%. Digits cover 0 to
     * 999: 27 shows "2" then "7", and 345 shows "3", "4", "5". The negative left margin overlaps
     * each later digit on the one before. Values of 1000 or more, or negative values, index
     * outside digitDrawables.
     */
    public void setWinNumbers(int num, LinearLayout digitLayout) {
        AppLogger.i("FastPlayVideoFragment", ">>setNums num " + num);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.leftMargin = -10;
        if (num < 6) {
            lianduiImage.setBackgroundResource(R.drawable.liandui_one);
            incomeText.setText("10%");
        } else if (num > 5 && num < 16) {
            lianduiImage.setBackgroundResource(R.drawable.liandui_two);
            incomeText.setText("20%");
        } else if (num > 15 && num < 31) {
            lianduiImage.setBackgroundResource(R.drawable.liandui_three);
            incomeText.setText("30%");
        } else {
            lianduiImage.setBackgroundResource(R.drawable.liandui_four);
            incomeText.setText("50%");
        }
        digitLayout.removeAllViews();
        if (num < 10) {
            ImageView image1 = new ImageView(getContext());

            image1.setBackgroundResource(digitDrawables[num]);
            digitLayout.addView(image1);
        } else if (num < 100) {
            ImageView image1 = new ImageView(getContext());
            image1.setBackgroundResource(digitDrawables[num / 10]);
            ImageView image2 = new ImageView(getContext());
            image2.setBackgroundResource(digitDrawables[num % 10]);
            digitLayout.addView(image1);
            digitLayout.addView(image2, param);
        } else {
            ImageView image1 = new ImageView(getContext());
            image1.setBackgroundResource(digitDrawables[num / 100]);
            ImageView image2 = new ImageView(getContext());
            image2.setBackgroundResource(digitDrawables[num / 10 % 10]);
            ImageView image3 = new ImageView(getContext());
            image3.setBackgroundResource(digitDrawables[num % 10]);
            digitLayout.addView(image1);
            digitLayout.addView(image2, param);
            digitLayout.addView(image3, param);
        }
    }

    private int scrollMsgId = 0;

    /**
     * Fetches the behaviour config after a -404 question reply. A code-1 reply stores end_text
     * globally and calls setupAnswers, which shows that text and skips the answer setup when it is
     * non-empty. A reply without data, or any parse failure, arms the retry click.
     */
    private void fetchBehaviorConfig() {
        RetrofitHttpManager.post("http://api.example/behaviors/config")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        parseResponse((String) object);
                    }

                    @Override
                    public void onError(ApiException e) {
                        bindNetEmptyClick(true);
                    }

                    public void parseResponse(String json) {
                        try {
                            JSONObject object = new JSONObject(json);
                            int code = object.optInt("code");
                            JSONObject data = object.optJSONObject("data");
                            if (code == 1) {
                                AppConfig.endText = data.optString("end_text");
                                setupAnswers();
                            }
                        } catch (Exception e) {
                            bindNetEmptyClick(true);
                        }
                    }
                });
    }

    private int currentPosition;
    private boolean isMediaPlaying = false;

    /**
     * Shows the withdraw guide once. It needs the fragment to be visible to the user and the
     * question to ask for it with show_novice_extract 1, and it never shows while reviewing. The
     * saved flag is cleared as the guide shows.
     */
    private void showNoviceExtract() {
        if (!getUserVisibleHint()) {
            return;
        }
        if (question != null && question.getData().getShow_novice_extract() == 1) {
            if (SpUtil.getBoolean("file_user_data", "is_first_enter_show", true) && AppConfig.reviewing != 1) {
                SpUtil.putBoolean("file_user_data", "is_first_enter_show", false);
                DialogHelper.showNewWithdrawGuideDialog(getActivity());
            }
        }
    }

    /**
     * Pauses the Jzvd player, releases the video in child 0 and stops the barrage; onResume
     * restarts playback and the barrage. An exception from the pause is logged, so the remaining
     * steps still run.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppLogger.i("FastPlayVideoFragment", "onPause ");
        try {
            Jzvd.goOnPlayOnPause();
        } catch (Exception e) {
            AppLogger.d("FastPlayVideoFragment", "JZVideoPlayer.goOnPlayOnPause() error:" + e.getMessage());
        }
        if (isMediaPlaying) {
            AudioPlayer.getInstance().pause();
        }
        releaseVideoAt(0);
        stopBarrage();
    }

    /**
     * The first onResume, which follows onCreateView, does not start playback. Later ones restart
     * the video in child 0.
     */
    private boolean isFirstResume = true;

    @Override
    public void onStart() {
        super.onStart();
        AppLogger.i("FastPlayVideoFragment", "onStart isVisible() " + isVisible() + " getUserVisibleHint " + getUserVisibleHint());
    }

    /**
     * Paired with the guarded register in onCreateView. After this, no event reaches any of the
     * handlers below.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.i("FastPlayVideoFragment", "onDestroy ");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adds barrage messages pushed from elsewhere. Only code 1 is handled, and only once the
     * barrage view exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BarrageMessageEvent messageEvent) {
        if (messageEvent.code == 1) {
            if (barrageView != null) {
                barrageView.addMessage(messageEvent);
            }
        }
    }

    /**
     * Configures answering for the current question. A non-empty end text shows that message and
     * returns before anything else, and it also returns when there is no question. Otherwise it
     * installs the answer listener on the adapter, replacing the previous one, and sets the
     * day-reward icon from day_icon.
     */
    private void setupAnswers() {
        //显示结束文案
        if (!TextUtils.isEmpty(AppConfig.endText)) {
            endText.setVisibility(View.VISIBLE);
            endText.setText(Html.fromHtml(AppConfig.endText));
            return;
        }

        if (question == null) return;

        onAnswerLayoutChanged();
        answerAdapter.setListener(new AnswerVideoAdapter.OnVideoAnswerSelectListener() {
            @Override
            public void onAnswerSelected(int answerPosition, String answer) {
                // The answer is marked as submitted before the guard and login checks. A blocked
                // or logged-out tap therefore still counts as answered for the completion handler.
                isAnswerSubmitted = true;
                answerAdapter.hideGuides(currentHolder);
                if (SubmitGuard.isBlocked()) {
                    return;
                }
                if (!AdManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(getActivity());
                    return;
                }
                AppLogger.i("FastPlayVideoFragment", "onAnswerItemClick:answer_id " + answer + " ");
                submitAnswer(answer);
                // After at least one completion on this page, the swipe guide shows for 2 seconds,
                // but only if it is not already showing.
                if (completionCount >= 1 && scrollGuideLayout.getVisibility() == View.GONE) {
                    scrollGuideLayout.setVisibility(View.VISIBLE);
                    scrollGuideLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollGuideLayout.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
            }
        });

        if (question.getData().getDay_icon() != null) {
            lotteryText.setText(question.getData().getDay_icon().getBottom_desc());
            // Status 0 shows the day-reward animation stopped at its first frame. Any other status
            // loops it, and the first time only, as recorded in preferences, the guide image
            // pulses between 1.0 and 1.15 scale every 500 ms without end.
            if (question.getData().getDay_icon().getIcon_status() == 0) {
                dayRewardAnim.setVisibility(View.VISIBLE);
                dayRewardAnim.cancelAnimation();
                dayRewardAnim.setProgress(0);
            } else {
                if (SpUtil.getBoolean("file_answer_data", "key_show_lottie_guide", true)) {
                    guideItemView.setVisibility(View.VISIBLE);
                    AnimatorSet animset = new AnimatorSet();
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(guideItemView, "scaleX", 1.0f, 1.15f, 1.0f);
                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(guideItemView, "scaleY", 1.0f, 1.15f, 1.0f);
                    animator1.setRepeatCount(ObjectAnimator.INFINITE);
                    animator2.setRepeatCount(ObjectAnimator.INFINITE);
                    animset.setDuration(500);
                    animset.setInterpolator(new DecelerateInterpolator());
                    animset.play(animator1).with(animator2);
                    animset.start();
                    SpUtil.putBoolean("file_answer_data", "key_show_lottie_guide", false);
                }
                dayRewardAnim.setVisibility(View.VISIBLE);
                dayRewardAnim.setRepeatCount(ObjectAnimator.INFINITE);
                dayRewardAnim.playAnimation();
            }
        }
    }

    @Override
    public String getPageName() {
        return "p_answer";
    }

    /**
     * Any account change reloads the whole feed from the first page.
     */
    @Override
    public void accountStateChange() {
        AppLogger.i("FastPlayVideoFragment", "accountStateChange");
        loadVideoList(false);
    }

    /**
     * Redraws the progress area from AdManager's counters and does nothing when the fragment is
     * not attached. With luckState 1 it shows the red animation, a full bar and luckCount over
     * targetCount. Otherwise the bar shows currentCount over targetCount, and the tips highlight
     * the cash amount and "提现". The circle shows currentCount * 100 / targetCount in integer
     * division: 3 of 8 gives 37.
     */
    @Override
    public void updateAccountInfo() {

        AppLogger.i("FastPlayVideoFragment", "updateAccountInfo");

        if (!isAdded()) {
            return;
        }
        refreshTitleView();
        if (AdManager.getInstance().luckState == 1) {
            redCgAnim.setVisibility(View.VISIBLE);
            progressRedLayout.setVisibility(View.GONE);
            bottomProgressLayout.setVisibility(View.GONE);
            redCgAnim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackerReporter.reportEvent("u_click_home_chou_jiang", null);
                    PageNavigator.navigateTo("key_my_page");
                    if (progressLeftLayout.getVisibility() == View.VISIBLE) {
                        progressLeftLayout.setVisibility(View.GONE);
                        guideRedLayout.setBackgroundResource(0);
                        redView.setBackgroundResource(R.drawable.bg_right_red);
                    } else {
                        progressLeftLayout.setVisibility(View.VISIBLE);
                        guideRedLayout.setBackgroundResource(R.drawable.bg_right_red);
                        redView.setBackgroundResource(0);
                    }
                }
            });
            setGuideRedVisible(true);
            cgProgressBar.setMax(100);
            cgProgressBar.setProgress(100);
            progressAllText.setText("/" + AdManager.getInstance().targetCount);
            progressText.setText("" + AdManager.getInstance().luckCount);
            guessTipsView.setText(getResources().getString(R.string.tips_song_2));
            circleProgressView.setProgress(AdManager.getInstance().currentCount * 100 / AdManager.getInstance().targetCount);
        } else {
            redCgAnim.setVisibility(View.GONE);
            progressRedLayout.setVisibility(View.VISIBLE);
            bottomProgressLayout.setVisibility(View.VISIBLE);
            String tipsFormat = getResources().getString(R.string.tips_song);
            String tipsMsg = String.format(tipsFormat, "" + AdManager.getInstance().cashAmount, "提现");
            // Any exception while building the spans or setting the bar, including a targetCount
            // of 0 in the division, falls back to the unstyled tips text.
            try {
                List<TextSpanHelper.SpanItem> tipsHighLightEntity = new ArrayList<>();
                tipsHighLightEntity.add(new TextSpanHelper.SpanItem("" + AdManager.getInstance().cashAmount, DisplayUtils.sp2px(getContext(), 14), Color.parseColor("#F8542F"), true));
                tipsHighLightEntity.add(new TextSpanHelper.SpanItem("提现", DisplayUtils.sp2px(getContext(), 14), Color.parseColor("#F8542F"), true));
                guessTipsView.setText(TextSpanHelper.buildSpannable(getContext(), tipsMsg, tipsHighLightEntity));
                cgProgressBar.setMax(AdManager.getInstance().targetCount);
                cgProgressBar.setProgress(AdManager.getInstance().currentCount);
                progressAllText.setText("/" + AdManager.getInstance().targetCount);
                progressText.setText("" + AdManager.getInstance().currentCount);
                circleProgressView.setProgress(AdManager.getInstance().currentCount * 100 / AdManager.getInstance().targetCount);
            } catch (Exception e) {
                guessTipsView.setText(tipsMsg);
            }

        }
    }

    /**
     * Set just before the answer request and cleared on its reply or error. A second tap while a
     * submission is in flight is ignored.
     */
    protected AtomicBoolean isSubmitting = new AtomicBoolean(false);

    /**
     * Sends the answer for the current question. Taps without a question, fast repeats and taps
     * during a submission are ignored. Coin updates on the title stay blocked until a dialog
     * callback allows them again. On the reply, the sound, animation and dialog are chosen by
     * is_right, the review flag and the dialog_info type.
     */
    private void submitAnswer(String answer) {
        AppLogger.i("FastPlayVideoFragment", "submitAnswer onAnswerItemClick ");
        if (question != null && !ClickUtils.isFastClick() && !isSubmitting.get()) {
            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext());
            long localused = sharedPreferencesHelper.getLong("local_used_time", 0l);
            long agreementTime = 0;
            long currentTime = 0;
            // local_used_time is stored as a start timestamp and sent as the seconds elapsed since
            // it. agreement_time is the gap from that start to the stored agreement time. Example:
            // a start of 1,000,000 ms, now at 1,600,000 ms and an agreement at 1,030,000 ms give
            // 600 and 30. With no start, both are 0; with no agreement time, only agreement_time
            // is 0.
            if (localused > 0) {
                long savedAgreementTime = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getLong("agreement_time", 0l);
                currentTime = System.currentTimeMillis();
                long localUsedTime = currentTime - localused;
                if (savedAgreementTime > 0) {
                    agreementTime = savedAgreementTime - localused;
                }
                localused = localUsedTime;
            } else {
                localused = 0;
            }
            localused /= 1000;
            AppLogger.i("FastPlayVideoFragment", "loadData  local_used_time>>" + localused);
            agreementTime = agreementTime / 1000;
            AppLogger.i("FastPlayVideoFragment", "loadData  agreement_time>>" + agreementTime);
            HashMap<String, String> params = new HashMap<>();
            params.put("question_id", "" + question.getData().getQuestion_id());
            // An empty answer falls back to subject_info's id. If that is missing too, answer_id
            // is left out.
            if (StringUtils.isNotEmpty(answer)) {
                params.put("answer_id", "" + answer);
            } else if (question.getData() != null && question.getData().getSubject_info() != null) {
                params.put("answer_id", "" + question.getData().getSubject_info().get_id());
            }
            params.put("local_used_time", "" + localused);
            params.put("agreement_time", "" + agreementTime);
            AppLogger.i("FastPlayVideoFragment", "question_id=" + question.getData().getQuestion_id() + "video=" + answer);
            isSubmitting.set(true);
            // Coin updates on the title stay off until a WeakFragmentCallback method turns them
            // back on.
            titleView.setCanUpdateCoin(false);
            String content;
            if (AppConfig.isEncrypt) {
                content = AesUtils.encrypt(new Gson().toJson(params));
            } else {
                content = new Gson().toJson(params);
            }
            Log.d("AesUtils", "submit encrypt=" + "ConfigFromServer.is_encrypt" + AppConfig.isEncrypt);
            RetrofitHttpManager.post("http://api.example/game/submit_answer")
                    .params("business_data", content)
                    .execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object object) {
                            parseResponse((String) object);
                        }

                        @Override
                        public void onError(ApiException e) {
                            isSubmitting.set(false);
                            DialogHelper.showAnswerExceptionDialog(getActivity(), "网络异常", rewardCallback);
                        }

                        public void parseResponse(String json) {
                            // The first answer reply after the guide dialog shows the swipe guide.
                            if (showGuideDialog) {
                                showGuideDialog = false;
                                scrollGuideLayout.setVisibility(View.VISIBLE);
                            }
                            AppLogger.i("FastPlayVideoFragment", "submitAnswer=" + json);
                            // Cleared before parsing, so a malformed reply cannot leave
                            // submissions locked.
                            isSubmitting.set(false);
                            try {
                                JSONObject object = new JSONObject(json);
                                int code = object.optInt("code");
                                if (code == 1) {
                                    // A code-1 reply resets the scroll count whether the answer
                                    // was right or wrong.
                                    scrollCount = 0;
                                    AppLogger.d("FastPlayVideoFragment", "scrollCount = " + scrollCount);
                                    AnswerEntity answerEntity = new Gson().fromJson(object.optJSONObject("data").toString(), AnswerEntity.class);
                                    // The day icon and the level from the reply are shown only
                                    // outside review.
                                    if (AppConfig.reviewing != 1) {
                                        if (answerEntity.getDay_icon() != null) {
                                            lotteryText.setText(answerEntity.getDay_icon().getBottom_desc());
                                            if (answerEntity.getDay_icon().getIcon_status() == 0) {
                                                dayRewardAnim.setVisibility(View.VISIBLE);
                                                dayRewardAnim.cancelAnimation();
                                                dayRewardAnim.setProgress(0);
                                            } else {
                                                if (SpUtil.getBoolean("file_answer_data", "key_show_lottie_guide", true)) {
                                                    guideItemView.setVisibility(View.VISIBLE);
                                                    AnimatorSet animset = new AnimatorSet();
                                                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(guideItemView, "scaleX", 1.0f, 1.15f, 1.0f);
                                                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(guideItemView, "scaleY", 1.0f, 1.15f, 1.0f);
                                                    animator1.setRepeatCount(ObjectAnimator.INFINITE);
                                                    animator2.setRepeatCount(ObjectAnimator.INFINITE);
                                                    animset.setDuration(500);
                                                    animset.setInterpolator(new DecelerateInterpolator());
                                                    animset.play(animator1).with(animator2);
                                                    animset.start();
                                                    SpUtil.putBoolean("file_answer_data", "key_show_lottie_guide", false);
                                                }
                                                dayRewardAnim.setVisibility(View.VISIBLE);
                                                dayRewardAnim.setRepeatCount(ObjectAnimator.INFINITE);
                                                dayRewardAnim.playAnimation();
                                            }
                                        }
                                        gameLevelText.setText("" + answerEntity.getGame_level());
                                    }
                                    // The reply's level and question id are replaced with the
                                    // current question's values before the reports and dialogs
                                    // below use them.
                                    if (question != null) {
                                        answerEntity.setGame_level(question.getData().getGame_level());
                                        answerEntity.setQuestion_id(question.getData().getQuestion_id());
                                        // In review mode it reports a right answer, shows the
                                        // market right or error dialog and stops there, with no
                                        // sound, combo or reward animation.
                                        if (AppConfig.reviewing == 1) {
                                            if (answerEntity.getIs_right() == 1) {
                                                String duration = "" + (System.currentTimeMillis() - questionLoadTime);
                                                GameReporter.reportAnswerRight(answerEntity.getGame_level(), answerEntity.getQuestion_id(), answerEntity.getMusic_id(), duration);
                                                DialogHelper.showAnswerMarketRightDialog(getContext(), answerEntity, rewardCallback);
                                            } else {
                                                DialogHelper.showAnswerMarketErrorDialog(getContext(), answerEntity, rewardCallback);
                                            }
                                            return;
                                        }
                                        if (answerEntity.getIs_right() == 1) {
                                            AudioPlayer.getInstance().playRawResource(getContext(), R.raw.right);
                                            AdManager.getInstance().refreshUserInfo();
                                            HashMap<String, String> params = new HashMap<>();
                                            String duration = "" + (System.currentTimeMillis() - questionLoadTime);
                                            params.put("answerTime", duration);
                                            params.put("musicId", answerEntity.getMusic_id());
                                            TrackerReporter.reportEvent("b_show_dialog_right", params);
                                            GameReporter.reportAnswerRight(answerEntity.getGame_level(), answerEntity.getQuestion_id(), answerEntity.getMusic_id(), duration);
                                            // For a right answer, type 3 opens the withdraw
                                            // dialog. Type 4 opens the questionnaire when
                                            // answerConf has entries and it was not answered
                                            // before, and the withdraw guide otherwise. Any other
                                            // type shows the combo and then either the box dialog,
                                            // which uses the same box condition as updateBoxIcon
                                            // and hides the icon, or the in-page reward animation.
                                            if (answerEntity.getDialog_info().getDialogType() == 3) {
                                                DialogHelper.showWithdrawDialog(getContext(), answerEntity, rewardCallback);
                                            } else if (answerEntity.getDialog_info().getDialogType() == 4) {
                                                JSONArray answerConfJson = AppConfig.answerConf;
                                                boolean questionFlag = SpUtil.getBoolean("file_user_data", "key_question_flag", false);
                                                if (answerConfJson != null && answerConfJson.length() > 0 && !questionFlag) {
                                                    DialogHelper.showQuestionnaireDialog(getContext(), answerEntity, rewardCallback, answerConfJson);
                                                } else {
                                                    DialogHelper.showGuideWithdrawDialog(getContext(), answerEntity, rewardCallback);
                                                }
                                            } else {
                                                showContinuousWin(answerEntity);
                                                if (question.getData().getBzsp_icon() != null && question.getData().getBzsp_icon().getBzsp() == 1 && (AppConfig.bzspFlag.equals("s1") || AppConfig.bzspFlag.equals("s3"))) {
                                                    boxLayout.setVisibility(View.GONE);
                                                    DialogHelper.showBoxRewardDialog(getContext(), 1, boxRewardType, answerEntity, rewardCallback);
                                                } else {
                                                    showRewardDialog(answerEntity,answerEntity.getDialog_info().getStrMessageInfo(),"");
                                                }
                                            }
                                        } else {
                                            HashMap<String, String> params = new HashMap<>();
                                            params.put("answerTime", "" + (System.currentTimeMillis() - questionLoadTime));
                                            params.put("musicId", answerEntity.getMusic_id());
                                            TrackerReporter.reportEvent("b_show_dialog_error", params);
                                            AudioPlayer.getInstance().playRawResource(getContext(), R.raw.error);
                                            hideRewardView();
                                        }
                                    }
                                } else {
                                    // A non-1 code puts the server message into the exception
                                    // dialog.
                                    DialogHelper.showAnswerExceptionDialog(getActivity(), object.optString("message"), rewardCallback);
                                }
                            } catch (Exception e) {
                                AppLogger.i("FastPlayVideoFragment", "submitAnswer error:" + e.getMessage());
                                DialogHelper.showAnswerExceptionDialog(getActivity(), "数据异常", rewardCallback);
                            }
                        }
                    });
        }
    }

    /**
     * Plays the reward animation and sets the cash text. An empty tipsStr hides the tips line; any
     * other value is shown in white. tipsStr must not be null.
     */
    private void showRewardDialog(AnswerEntity answerEntity,String message,String tipsStr) {
        showRewardAnimation(answerEntity);
        cashText.setText(message);
        if (!tipsStr.equals("")){
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setTextColor(Color.parseColor("#ffffff"));
            tipsText.setText(tipsStr);
        }else {
            tipsText.setVisibility(View.GONE);
        }
    }

    /**
     * Sequence: the reward view scales in, and then the red sound and the coin animation start. 1
     * second later the reward view hides, and unless bzspFlag is s1 or s3, a dialog_info
     * force_video of 1 opens the forced ad reward. The coin animation's end listener from
     * initViews then pulses the cash view.
     */
    private void showRewardAnimation(final AnswerEntity answerEntity) {
        if (AppConfig.reviewing == 1) return;
        rewardLayout.setVisibility(View.VISIBLE);
        lianduiLayout.setVisibility(View.VISIBLE);
        Animation scaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.scale_alpha_redview);
        rewardLayout.startAnimation(scaleAnim);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AudioPlayer.getInstance().playRawResource(getContext(), R.raw.red);
                coinAnim.setVisibility(View.VISIBLE);
                coinAnim.playAnimation();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardLayout.setVisibility(View.GONE);
                        if (!AppConfig.bzspFlag.equals("s1") && !AppConfig.bzspFlag.equals("s3")) {
                            if (answerEntity.getDialog_info().getForce_video() == 1) {
                                DialogHelper.showForceAdReward(answerEntity, false, rewardCallback);
                            }
                        }
                    }
                }, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Receives dialog outcomes through a WeakReference, so once the fragment has been collected
     * the outcomes do nothing. Every outcome allows coin updates on the title again after
     * submitAnswer blocked them. onRevive and onContinue also refresh the title.
     */
    static class WeakFragmentCallback implements DialogHelper.AnswerCallback {
        WeakReference<FastPlayVideoFragment> fragmentRef;

        public WeakFragmentCallback(FastPlayVideoFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRevive() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                AppLogger.i("FastPlayVideoFragment", "onWatchAd");
                fragmentRef.get().titleView.setCanUpdateCoin(true);
                fragmentRef.get().refreshTitleView();
            }
        }

        @Override
        public void onNext() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                AppLogger.i("FastPlayVideoFragment", "onReward");
                fragmentRef.get().titleView.setCanUpdateCoin(true);
            }
        }

        @Override
        public void onRewarded() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                AppLogger.i("FastPlayVideoFragment", "onRewardDouble");
                fragmentRef.get().titleView.setCanUpdateCoin(true);
            }
        }

        @Override
        public void onContinue(boolean isReward) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                AppLogger.i("FastPlayVideoFragment", "onJump");
                if (isReward) {
                    try {
                        // Scrolls to the page after the selected one. With no selection (-1) the
                        // sum would be 0, so it aims at 1 instead; selected 4 goes to 5. Errors
                        // from the scroll are logged.
                        int position = (fragmentRef.get().selectedPosition + 1) == 0 ? 1 : (fragmentRef.get().selectedPosition + 1);
                        fragmentRef.get().recyclerView.smoothScrollToPosition(position);
                    } catch (Exception e) {
                        AppLogger.i("FastPlayVideoFragment", "onJump Exception e " + e.getMessage());
                    }
                }
                fragmentRef.get().titleView.setCanUpdateCoin(true);
                fragmentRef.get().refreshTitleView();
            }
        }

        @Override
        public void onAnswer(AnswerEntity answerEntity, String strMessageInfo,String subStr,int boxRewardType) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                AppLogger.i("FastPlayVideoFragment", "onBoxVideo");
                // Only the "watch ad" choice (0) is copied here. The skip choice arrives through
                // onSkip.
                if (boxRewardType == 0) {
                    fragmentRef.get().boxRewardType = 0;
                }
                fragmentRef.get().showRewardDialog(answerEntity, strMessageInfo,subStr);
                fragmentRef.get().scrollGuideLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSkip() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().boxRewardType = 1;
            }
        }

    }

    /**
     * Handles completion messages (code 6) for the page in attached child 0. Each message adds to
     * completionCount, videoPlayer is looked up from that child if not yet known, and a duration
     * of 0 stops the handler. Once the time since selection reaches the duration, it reports a
     * complete play. It then shows the answer guides if nothing was submitted, or otherwise the
     * swipe guide for 2 seconds when neither that guide nor the reward view is showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.messageCode == 6) {
            completionCount++;
            int itemPosition = ((RecyclerView.LayoutParams) recyclerView.getChildAt(0).getLayoutParams()).getViewAdapterPosition();
            currentHolder = (VideoItemHolder) recyclerView.findViewHolderForAdapterPosition(itemPosition);
            if (videoPlayer == null) {
                View itemView = recyclerView.getChildAt(0);
                if (itemView == null) return;
                FrameLayout frameLayout = itemView.findViewById(R.id.video_layout);
                if (frameLayout == null) return;
                if (frameLayout instanceof VideoPlayer) {
                    videoPlayer = (VideoPlayer) frameLayout;
                } else {
                    return;
                }
            }
            long playTime = System.currentTimeMillis() - selectTime;
            Log.e("FastPlayVideoFragment", "onMessageEvent complteionNum " + completionCount + " isSubmit " + isAnswerSubmitted + " startPlayTime " + selectTime + " playTime " + playTime + " " + videoPlayer.getDuration());
            if (videoPlayer.getDuration() == 0) {
                return;
            }
            if (completionCount >= 1 && playTime >= videoPlayer.getDuration()) {
                HashMap<String, String> params = new HashMap<>();
                if (question != null && question.getData().getMusic_id() != null) {
                    params.put("musicId", question.getData().getMusic_id());
                    params.put("game_level", "" + question.getData().getGame_level());
                    params.put("total_game_count", "" + question.getData().getTotal_game_count());
                }
                TrackerReporter.reportEvent("b_complete_play", params);
                if (!isAnswerSubmitted) {
                    answerAdapter.updateGuides(itemPosition, currentHolder);
                } else {
                    if (scrollGuideLayout.getVisibility() == View.GONE && rewardLayout.getVisibility() == View.GONE) {
                        scrollGuideLayout.setVisibility(View.VISIBLE);
                        scrollGuideLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollGuideLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                }
            }
        }
    }

    /**
     * Changes the guide only when its state differs. Showing puts the red background on
     * guideRedLayout, and hiding puts it on redView. Nothing happens while reviewing.
     */
    private void setGuideRedVisible(boolean isShow) {
        if (AppConfig.reviewing == 1) return;
        if (isShow) {
            if (progressLeftLayout.getVisibility() == View.GONE) {
                progressLeftLayout.setVisibility(View.VISIBLE);
                guideRedLayout.setBackgroundResource(R.drawable.bg_right_red);
                redView.setBackgroundResource(0);
            }
        } else {
            if (progressLeftLayout.getVisibility() == View.VISIBLE) {
                progressLeftLayout.setVisibility(View.GONE);
                guideRedLayout.setBackgroundResource(0);
                redView.setBackgroundResource(R.drawable.bg_right_red);
            }
        }
    }

    /**
     * Restarts playback except on the first resume and refreshes the status bar and title. It
     * restarts the barrage when a question exists and the saved switch is on, and it resumes every
     * kept ad.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstResume) {
            playVideoAt(0);
        }
        initStatusBar();
        refreshTitleView();
        isFirstResume = false;
        boolean isBarrageOpen = SpUtil.getBoolean("file_user_data", "key_barrage_status", true);
        if (question != null) {
            if (isBarrageOpen) {
                startBarrage();
            }
        }
        if (drawAdList != null && drawAdList.size() > 0) {
            for (UnionDrawVideoAd ad : drawAdList) {
                ad.resume();
            }
        }
    }


    /**
     * Only the visible tab sets dark status bar text, so a hidden tab does not change the visible
     * one's style.
     */
    @Override
    public void initStatusBar() {
        if (getUserVisibleHint()) {
            ImmersionBar.with(this).statusBarDarkFont(true).init();
        }
    }

    /**
     * Stops account callbacks to this view and destroys each kept ad.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Until onCreateView makes a new one, dialogs opened later receive a null callback.
        // drawAdList is emptied, not nulled, because an ad load can still finish and fill it.
        rewardCallback = null;
        AdManager.getInstance().removeAccountListener(this);
        if (drawAdList != null && drawAdList.size() > 0) {
            for (UnionDrawVideoAd ad : drawAdList) {
                ad.destroy();
            }
        }
        drawAdList.clear();

    }

    private ImageView redCgIcon;

    /**
     * Review mode hides the reward, barrage, title and guide views. INVISIBLE ones keep their
     * layout space, and GONE ones give it up. Outside review nothing changes. It runs at view
     * setup and after every question.
     */
    private void hideViewsForReview() {
        if (AppConfig.reviewing == 1) {
            lianduiLayout.setVisibility(View.INVISIBLE);
            rewardLayout.setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.title_view_top).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.checkbox_icon).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.barrage_view).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.day_reward_view).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.layout_guide_red).setVisibility(View.GONE);
            rootView.findViewById(R.id.red_cg_anim).setVisibility(View.GONE);
            rootView.findViewById(R.id.lottie_coin).setVisibility(View.GONE);
            rootView.findViewById(R.id.img_boom).setVisibility(View.GONE);
            rootView.findViewById(R.id.lay_barrage).setVisibility(View.GONE);
        }
    }

    /**
     * Code 8 refreshes the lucky list only while its dialog is showing. Code 9 fetches and shows
     * the list regardless.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonRefreshMessageEvent messageEvent) {
        switch (messageEvent.code) {
            case 8:
                if (DialogHelper.luckListDialog.isShowing()) {
                    fetchLuckyDayInfo();
                }
                break;

            case 9:
                fetchLuckyDayInfo();
                break;
        }
    }

    /**
     * Code 1 requests the question again for the newest batch's first video. Code 2 resets the
     * day-reward animation to its first frame, outside review and only while the day-reward view
     * is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AnswerRefreshMessageEvent messageEvent) {
        if (messageEvent.code == 1) {
            loadQuestion("0", pendingVideoList.get(0).videoEntity.getVid());
        } else if (messageEvent.code == 2) {
            if (AppConfig.reviewing == 1) return;
            if (dayRewardView != null && dayRewardView.getVisibility() == View.VISIBLE) {
                dayRewardAnim.setVisibility(View.VISIBLE);
                dayRewardAnim.setProgress(0);
            }
        }
    }

    /**
     * Fetches the lucky-day list and opens its dialog. The base DataCallBack's onSuccess and
     * onError still run, and a reply that does not parse is only logged.
     */
    private void fetchLuckyDayInfo() {
        RetrofitHttpManager.post("http://api.example/reward/lucky_day_info")
                .execute(new DataCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        parseResponse((String) object);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    public void parseResponse(String json) {
                        super.onSuccess(json);
                        AppLogger.i("getLuckData", json);
                        try {
                            LuckListEntry luckListEntry = new Gson().fromJson(json, LuckListEntry.class);
                            DialogHelper.showLuckListDialog(getContext(), luckListEntry);
                        } catch (Exception e) {
                            AppLogger.i("getLuckData", e.getMessage());
                        }
                    }
                });
    }

    /**
     * Shows the box icon with its title when bzsp is 1 and bzspFlag is s1 or s3. With bzspFlag s2
     * or s3 and scrollCount exactly 4, it resets the count and opens a mode-2 box dialog built
     * here. Its message is "+", gamer and "元", and its ad reward is box_video for the current
     * question.
     */
    private void updateBoxIcon() {
        QuestionEntity.DataBean.BzspIconBean bzspIcon = question.getData().getBzsp_icon();
        if (bzspIcon != null && bzspIcon.getBzsp() == 1 && (AppConfig.bzspFlag.equals("s1") || AppConfig.bzspFlag.equals("s3"))) {
            TrackerReporter.reportEvent("u_show_box_icon", null);
            boxLayout.setVisibility(View.VISIBLE);
            boxTitleText.setText(bzspIcon.getTitle());
        } else {
            boxLayout.setVisibility(View.GONE);
        }
        if ((AppConfig.bzspFlag.equals("s2") || AppConfig.bzspFlag.equals("s3"))) {
            // Only a count of exactly 4 triggers the dialog. A count that has gone past 4 keeps
            // growing until a code-1 answer reply or backward moves bring it down.
            if (scrollCount == 4) {
                scrollCount = 0;
                AppLogger.d("FastPlayVideoFragment", "scrollCount = " + scrollCount);
                AnswerEntity answerEntity = new AnswerEntity();
                AnswerEntity.DialogInfoBean dialogInfoBean = new AnswerEntity.DialogInfoBean();
                dialogInfoBean.setStrMessageInfo("+" + question.getData().getGamer() + "元");
                answerEntity.setDialog_info(dialogInfoBean);
                AnswerEntity.AdRewardInfoBean adRewardInfoBean = new AnswerEntity.AdRewardInfoBean();
                adRewardInfoBean.setAd_type("box_video");
                adRewardInfoBean.setQuestion_id(question.getData().getQuestion_id());
                answerEntity.setAd_reward_info(adRewardInfoBean);
                DialogHelper.showBoxRewardDialog(getContext(), 2, boxRewardType, answerEntity, rewardCallback);
            }
        }
    }

    /**
     * Shows the force-video message banner when the question carries a non-empty message. The
     * banner has an icon and HTML text, a boom animation on versions above API 24, and a
     * background sound.
     */
    private void showForceScrollMsg() {

        if (AppConfig.reviewing == 1) return;

        if (question.getData().getForce_video_scroll_msg() != null && !TextUtils.isEmpty(question.getData().getForce_video_scroll_msg().getMsg())) {
            ImageLoader.load(scrollMsgIcon, question.getData().getForce_video_scroll_msg().getHead());
            scrollMsgText.setText(Html.fromHtml(question.getData().getForce_video_scroll_msg().getMsg()));
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                boomAnim.setVisibility(View.VISIBLE);
                boomAnim.setAnimation("boom.json");
                boomAnim.setImageAssetsFolder("images_boom/");
                boomAnim.playAnimation();
            }
            barrageLayout.setVisibility(View.VISIBLE);
            // Timing: the banner scales open over 500 ms, waits 1300 ms and then scales closed
            // over 500 ms, ending at 2300 ms. At that point this runnable hides it and stops the
            // boom animation.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boomAnim.setVisibility(View.GONE);
                    barrageLayout.setVisibility(View.GONE);
                    boomAnim.cancelAnimation();
                }
            }, 2300);
            barrageLayout.setVisibility(View.VISIBLE);
            ScaleAnimation openAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            openAnimation.setDuration(500);
            barrageLayout.setAnimation(openAnimation);
            openAnimation.start();
            openAnimation.setFillAfter(true);
            openAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ScaleAnimation closeAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            closeAnimation.setDuration(500);
                            barrageLayout.setAnimation(closeAnimation);
                            closeAnimation.start();
                            closeAnimation.setFillAfter(true);
                        }
                    }, 1300);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            AudioPlayer.getBackgroundInstance().playRawResource(getActivity(), R.raw.boom_bg);
        }

    }

    private void setVideoPlayingState(boolean flag) {
    }

    private void onAnswerLayoutChanged() {

    }
}
