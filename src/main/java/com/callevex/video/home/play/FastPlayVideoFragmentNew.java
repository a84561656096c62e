/*
 * Runs a guess-the-video quiz screen: it fetches a question, plays that question's clip in a
 * looping player, binds two shuffled answer choices, submits the tapped choice and opens a result
 * dialog. Each dialog reports back through DialogCallback, which requests the next question.
 * Alongside, a feed request fills videoList, and a paging layout manager reports page changes that
 * start or release playback, fetch a question and load more. A draw-ad loader splices rendered ads
 * into that same list at randomized spacing. EventBus events, the account listener and
 * SharedPreferences flags drive the side panels: barrage, combo digits, progress panel and daily
 * reward icon. When AppConfig.reviewing is 1, most reward and barrage views are hidden and combo
 * and progress changes are skipped.
 */
package com.callevex.video.home.play;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;
import com.appbox.baseutils.AesUtils;
import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.customview.NoNetFrameLayout;
import com.liquid.box.fragment.BaseFragment;
import com.liquid.box.message.AnswerRefreshMessageEvent;
import com.liquid.box.message.BarrageMessageEvent;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.liquid.union.sdk.UnionDrawVideoAd;
import com.callevex.video.customview.AnswerItemView;
import com.callevex.video.customview.BarrageView;
import com.callevex.video.customview.SectorProgressView;
import com.callevex.video.customview.TitleView;
import com.callevex.video.home.play.entity.AnswerEntity;
import com.callevex.video.home.play.entity.AnswerModule;
import com.callevex.video.home.play.entity.LuckListEntry;
import com.callevex.video.home.play.entity.QuestionEntity;
import com.callevex.video.home.play.entity.VideoEntity;
import com.callevex.video.home.play.entity.VideoItemEntity;
import com.callevex.video.home.play.viewpager.ViewPagerLayoutManager;
import com.callevex.video.home.video.bean.VideoAdEntity;
import cn.jzvd.JZMediaSystem;


import ads.loader.AdManager;
import ads.loader.AppConfig;
import ads.loader.AppLogger;
import ads.loader.AudioPlayer;
import ads.loader.ClickUtils;
import ads.loader.DataCallBack;
import ads.loader.DialogHelper;
import ads.loader.DisplayUtils;
import ads.loader.DrawAdLoader;
import com.gyf.immersionbar.ImmersionBar;
import ads.loader.GameReporter;
import ads.loader.HtmlTagHandler;
import ads.loader.HtmlUtils;
import ads.loader.ImageLoader;
import ads.loader.NetworkUtils;
import ads.loader.OnViewPagerListener;
import ads.loader.PageNavigator;
import ads.loader.SpUtil;
import ads.loader.TextSpanHelper;
import ads.loader.StringUtils;
import ads.loader.TrackerReporter;
import ads.loader.VideoPreloader;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 猜视频
 */
public class FastPlayVideoFragmentNew extends BaseFragment implements AdManager.AccountListener {
    /**
     * Inflated in onCreateView, and every later findViewById goes through it, so any method that
     * looks up views here must run after onCreateView.
     */
    private View rootView;

    private TextView pairedCountText;
    private ImageView lianduiImage;
    private LinearLayout lianduiNumLayout;
    private RelativeLayout lianduiView;
    private RelativeLayout pairedIncomeView;
    private TextView incomeText;
    private RelativeLayout rewardView;
    private RelativeLayout cashView;
    private TextView cashText;
    private LottieAnimationView coinAnim;
    /**
     * The player inside video_layout that loadQuestion configures with each question's clip and
     * starts.
     */
    private VideoPlayer videoPlayer;
    private TextView guessTipsText;
    private TextView questionTitleText;
    private AnswerItemView answerItemLeft, answerItemRight;
    private ViewPagerLayoutManager layoutManager;
    private NoNetFrameLayout networkErrorLayout;
    private View guideItemView;
    private View dayRewardView;
    private TextView lotteryText;
    private LottieAnimationView dayRewardAnim;
    private TitleView titleView;
    private TextView endText;
    private BarrageView barrageView;
    private LinearLayout netEmptyLayout;
    private ImageView barrageSwitchIcon;
    private RelativeLayout progressRedView;
    private RelativeLayout progressLeftView;
    private RelativeLayout redView;
    private RelativeLayout guideRedLayout;
    private RelativeLayout containerLayout;
    private LottieAnimationView redCgAnim;
    private LottieAnimationView boomAnim;
    private RelativeLayout barrageLayout;
    private TextView gameLevelText;
    private TextView progressText, progressAllText;
    private ImageView redCgIcon;
    private ImageView scrollMsgIcon;
    private TextView scrollMsgText;
    private ProgressBar cgProgressBar;
    private SectorProgressView circleProgress;
    /**
     * Stamped by playVideo; onPageSelected reports whole seconds since then, e.g. 12,500 ms
     * elapsed is sent as "12".
     */
    private long playStartTime = 0L;
    private OnViewPagerListener pageChangeListener;
    /**
     * Assigned only in playVideo, and only when video_layout is a VideoPlayer, so it stays null
     * until playVideo has succeeded once; the completion handler reads its duration.
     */
    private VideoPlayer currentVideoPlayer;
    /**
     * The last reply of the question request whose code was 1; null until the first one arrives.
     * submitAnswer does nothing while it is null, and DialogCallback.onRevive asks for a relive
     * only when it is set.
     */
    private QuestionEntity question;
    /**
     * Page last seen by onPageSelected; a different page resets isSubmitted and restarts
     * questionStartTime.
     */
    private int lastPosition = 0;

    private ImageView guideImageLeft;
    private ImageView guideImageRight;
    /**
     * Merged feed shown by the pager, holding both video items and ad items inserted by
     * DrawAdListener.
     */
    private List<VideoItemEntity> videoList;
    /**
     * Items parsed from the latest feed reply, kept apart until mergeVideoList appends them to
     * videoList.
     */
    private List<VideoItemEntity> pendingVideoList;
    /**
     * Set just before the submit request and cleared on both its success and error paths, so a
     * second tap while a submit is in flight is dropped.
     */
    protected AtomicBoolean submitting = new AtomicBoolean(false);
    private int currentIndex = 0;
    private boolean isLoading;
    private boolean isFirstResume = true;
    /**
     * Reset whenever the selected page changes; within this class it is only written and logged.
     */
    private boolean isSubmitted = false;


    /**
     * An empty string counts as 0, which setComboDigits treats as below the threshold and hides
     * the combo view. A non-numeric string makes parseInt throw; inside loadQuestion's reply
     * handler that lands in the catch that arms the retry tap.
     */
    public void setCombo(String num) {
        // In review mode combo numbers are never drawn.
        if (AppConfig.reviewing == 1) {
            return;
        }
        if (!TextUtils.isEmpty(num)) {
            setComboDigits(Integer.parseInt(num), lianduiNumLayout);
        } else {
            setComboDigits(0, lianduiNumLayout);
        }
    }

    /**
     * Passing true attaches a tap listener that requests the next question and refreshes user
     * info. Passing false changes nothing, so a listener attached earlier stays on the layout.
     */
    private void setNetEmptyRetry(boolean visible) {
        if (visible) {
            netEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadQuestion("0", "0");
                    AdManager.getInstance().refreshUserInfo();
                }
            });
        }
    }

    /**
     * Reset to 0 at the start of each feed request.
     */
    private int retryCount = 0;
    private AnimatorSet leftBounceSet;
    private AnimatorSet rightBounceSet;
    private ObjectAnimator scaleYAnim;
    private ObjectAnimator scaleXAnim;
    private ObjectAnimator progressSlideAnim;
    private int pendingIndex = 0;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<AnswerModule> answerModules = new ArrayList<>();
    /**
     * Set when the first-enter guide dialog is posted and cleared by the next successful answer
     * submit.
     */
    private boolean forceVideoPending = false;
    /**
     * 是否需要重置
     */
    private boolean needsReset;
    /**
     * Reset to 1 for each feed request; DrawAdListener adds it to its own insert position, so an
     * insertPosition of 3 places the ad at index 4.
     */
    private int adInsertOffset = 1;
    /**
     * Carries the 500 ms delayed play or release posted by setUserVisibleHint.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * 是否是上拉加载更多
     */
    private boolean isLoadingMore = false;
    /**
     * Indexed by a decimal digit 0..9; setComboDigits looks up one drawable per digit of the combo
     * count.
     */
    private int[] digitDrawables = new int[]{
            R.drawable.zero,
            R.drawable.one,
            R.drawable.two,
            R.drawable.three,
            R.drawable.four,
            R.drawable.five,
            R.drawable.six,
            R.drawable.seven,
            R.drawable.eight,
            R.drawable.nine
    };
    private AnimatorSet pulseAnimSet;
    /**
     * -1 until a page has been selected or released; onPageSelected ignores a selection equal to
     * this value.
     */
    private int selectedPosition = -1;

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        AppLogger.info(TAG, "setUserVisibleHint isVisible " + isVisible);
        // A static flag, so it affects every VideoPlayer, not only this fragment's.
        VideoPlayer.autoPlayEnabled = isVisible;

        if (isVisible && !hasLoaded)
        {
            lazyLoad();
            refreshTitleView();
        }

        // The runnable captures isVisible at call time, so if the hint flips twice within 500 ms
        // both runnables run in order and the later state wins.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isVisible) {
                    playVideo(0);
                } else {
                    releaseVideo(0);
                }
            }
        }, 500);

    }

    /**
     * setUserVisibleHint can run before onCreateView has bound titleView, hence the null check.
     */
    private void refreshTitleView() {
        if (titleView != null) {
            titleView.updateCoinInfo();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fast_play_video_new, container, false);
        // onDestroyView drops the callback, so a view made again gets a new one.
        dialogCallback = new DialogCallback(this);
        // The order matters. bindViews fills the view fields, and initViews creates
        // networkErrorLayout and layoutManager, which initPageListener uses. loadVideoList reads
        // networkErrorLayout through checkNetwork. updateAccountInfo needs bottomProgressLayout
        // from bindViews.
        bindViews();
        initViews();
        initPageListener();
        loadVideoList(false);
        // Paired with removeAccountListener in onDestroyView; the listener receives
        // accountStateChange and updateAccountInfo.
        AdManager.getInstance().addAccountListener(this);
        showFirstEnterDialog();
        // Registration paired with the unregister call in onDestroy, so a view made again finds
        // the fragment still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        updateAccountInfo();
        AppLogger.info("setUserVisibleHint", ">>onCreateView ");
        return rootView;
    }

    /**
     * 加载信息流视频广告
     */
    private void loadDrawAds() {
        // The listener holds the fragment weakly; each ad is inserted into videoList only when it
        // finishes rendering, not when the batch loads.
        DrawAdLoader.loadDrawAd(new DrawAdListener(this), getContext());
    }



    private void initPageListener() {
        // Tapping the no-network overlay starts a fresh feed request that replaces the list.
        networkErrorLayout.setRefreshListener(new NoNetFrameLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                loadVideoList(false);
            }
        });

        pageChangeListener = new OnViewPagerListener() {
            @Override
            public void onPageRelease(boolean isNext, int position) {
                Log.e(TAG, " 释放位置:" + position + " 下一页:" + isNext + " mCurrentSelectedPosition " + selectedPosition);
                if (videoList == null || videoList.size() == 0) {
                    return;
                }
                if (position >= videoList.size()) {
                    return;
                }
                selectedPosition = position;
                completionCount = 0;
            }


            @Override
            public void onPageSelected(int position, boolean isBottom) {
                AppLogger.debug(TAG, " 选中位置:" + position + "  是否是滑动到底部:" + isBottom + " mCurrentSelectedPosition " + selectedPosition + " mLastPosition " + lastPosition + " isSubmit " + isSubmitted);
                // 是否是同一个视频
                if (lastPosition == -1 || lastPosition != position) {
                    // lastPosition only equals -1 if set elsewhere; a change of page starts a new
                    // question timer.
                    isSubmitted = false;
                    lastPosition = position;
                    questionStartTime = System.currentTimeMillis();
                }
                HashMap<String, String> params = new HashMap<>();
                if (question != null && question.getData() != null) {
                    params.put("musicId", question.getData().getMusic_id());
                }

                // The report is sent before the same-position check below, so a repeated selection
                // is still reported.
                params.put("playtime", (System.currentTimeMillis() - playStartTime) / 1000 + "");
                TrackerReporter.reportEvent("b_question_time", params);

                AppLogger.debug(TAG, " 选中位置:" + position + " mLastPosition " + lastPosition + " isSubmit " + isSubmitted);
                if (selectedPosition == position) {
                    // 当前选中位置是同一个位置不进行任何处理
                    return;
                }
                if (videoList == null || videoList.size() == 0) {
                    return;
                }

                completionCount = 0;

                // Video items restart playback in the single player. Ad items stop every Jzvd
                // player and render the ad view.
                if (videoList.get(position).type == (VideoAdEntity.SHORT_VIDEO_TYPE)) {
                    playVideo(0);
                    handleStateChange(true);
                }
                // 广告的情况
                else if (videoList.get(position).type == VideoAdEntity.SHORT_VIDEO_AD_TYPE) {
                    Jzvd.releaseAllVideos();
                    if (videoList.get(position).ads != null) {
                        videoList.get(position).ads.render();
                    }
                    handleStateChange(false);
                }

                // checkLoadMore sets isLoadingMore before calling loadVideoList, so the isBottom
                // check right after it does not issue a second request; loadVideoList also returns
                // early while isLoading is set.
                checkLoadMore();
                if (isBottom && !isLoadingMore) {
                    loadVideoList(true);
                }
                selectedPosition = position;

                currentIndex = position;

                // Ad items carry a null videoEntity, so only video pages fetch a new question.
                if (videoList.get(position).videoEntity != null) {
                    loadQuestion("0","0");
                }
            }

            @Override
            public void onInitComplete() {

            }
        };
        layoutManager.setOnViewPagerListener(pageChangeListener);
    }

    private void handleStateChange(boolean isVideoState) {

    }


    private void checkLoadMore() {
        // isLoadMore uses a five-item margin but is only logged. The trigger below uses three:
        // with 10 items, a last visible position of 7 satisfies 7 >= 7 and loads more.
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int itemCount = layoutManager.getItemCount();
        boolean isLoadMore = lastVisibleItemPosition >= itemCount - 5;
        AppLogger.info("bobge", "isLoadMore: " + isLoadMore + "isLoadingMore:" + isLoadingMore);
        if (lastVisibleItemPosition >= (itemCount) - 3 && !isLoadingMore) {
            isLoadingMore = true;
            AppLogger.info("bobge", "addOnScrollListener onLoadMore ");
            loadVideoList(true);
        }
    }

    private void initViews() {
        // The lists are created empty here so that feed callbacks can clear and add without null
        // checks.
        networkErrorLayout = rootView.findViewById(R.id.network_error_layout);
        layoutManager = new ViewPagerLayoutManager(getActivity(), LinearLayout.VERTICAL);
        videoList = new ArrayList<>();
        pendingVideoList = new ArrayList<>();
        layoutManager.scrollToPositionWithOffset(0, 0);
    }


    /**
     * 加载视频列表
     *
     * @param isLoadMore 是否是加载更多
     */

    private void loadVideoList(boolean isLoadMore) {
        // Without network the 404 overlay is shown by checkNetwork, and the loading flags are
        // cleared so a later attempt is not blocked. A request in flight keeps them set.
        if (!checkNetwork() || isLoading) {
            // When isLoading is true this rewrites the same value, so an in-flight request keeps
            // both flags set.
            setLoadingState(isLoading);
            return;
        }
        // isLoadMore false replaces videoList with the new batch, and true appends to it. Every
        // exit of the request clears the flags through setLoadingState(false): empty list, non-1
        // code, parse failure, network error or a throw while sending.
        isLoading = true;
        retryCount = 0;
        // Ad spacing starts over for each batch, so ads from a new request are counted from index
        // 1.
        adInsertOffset = 1;

        try {
            RetrofitHttpManager.post("https://api.example/game/get_video_source")
                    .execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            handleResponse((String) o);
                        }

                        private void handleResponse(String result) {
                            try {

                                AppLogger.debug("bobge", " doSuccess isLoadMore:" + isLoadMore);
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                if (code == 1) {
                                    JSONObject jsonData = jsonObject.optJSONObject("data");
                                    JSONArray jsonArray = jsonData.optJSONArray("video_list");
                                    // An empty or missing video_list leaves the current videoList
                                    // untouched.
                                    if (jsonArray == null || jsonArray.length() == 0) {
                                        setLoadingState(false);
                                        return;
                                    }
                                    if (!isLoadMore) {
                                        videoList.clear();
                                    }
                                    pendingVideoList.clear();
                                    // A TypeToken keeps the generic element type, so Gson builds
                                    // VideoEntity objects instead of maps.
                                    Type listType = new TypeToken<ArrayList<VideoEntity>>() {
                                    }.getType();
                                    List<VideoEntity> dataList = GsonUtils.getGson().fromJson(jsonArray.toString(), listType);

                                    for (int i = 0; i < dataList.size(); i++) {

                                        VideoEntity videoEntity = dataList.get(i);
                                        VideoItemEntity entity = new VideoItemEntity(videoEntity, VideoItemEntity.SHORT_VIDEO_TYPE);
                                        pendingVideoList.add(entity);
                                    }
                                    // The empty check above guarantees index 0 exists; only the
                                    // first clip of the batch is preloaded.
                                    VideoPreloader.getInstance().preload(pendingVideoList.get(0).videoEntity.getPlay_url());
                                    // 处理数据列表
                                    loadQuestion("0","0");
                                    // Flags are cleared before merging, so a page change during
                                    // the merge can already request more.
                                    setLoadingState(false);
                                    mergeVideoList(isLoadMore);
                                    // Ads are requested after the merge because insertAd checks
                                    // its target index against the merged list size.
                                    if (AppConfig.adVideoLimit) {
                                        loadDrawAds();
                                    }
                                } else {
                                    setLoadingState(false);
                                }

                            } catch (Exception e) {
                                setLoadingState(false);
                                AppLogger.debug("bobge", "doSuccess error:" + e.getMessage());
                            }
                        }


                        @Override
                        public void onError(ApiException e) {
                            setLoadingState(false);
                        }
                    });
        } catch (Exception e) {
            setLoadingState(false);
            AppLogger.debug("bobge", "getSmallVideoList error:" + e.getMessage());
        }
    }


    /**
     * 处理列表数据
     *
     * @param isLoadMore 是否是加载更多
     */
    private void mergeVideoList(boolean isLoadMore) {
        // Appends the pending batch to videoList, e.g. 10 existing plus 10 pending gives 20;
        // without isLoadMore the list is cleared first so only the 10 new items remain.
        try {
            if (!isLoadMore) {
                videoList.clear();
            }
            // 清除重置标记
            if (needsReset) {
                needsReset = false;
            }

            videoList.addAll(pendingVideoList);
            AppLogger.debug("bobge", "mVideoList.size:" + videoList.size());
        } catch (Exception e) {
            AppLogger.debug("bobge", "handleDataList error:" + e.getMessage());
        }
    }

    /**
     * 设置加载状态
     */
    public void setLoadingState(boolean isLoading) {
        // Both flags always receive the same value, so clearing one clears the other.
        this.isLoading = isLoading;
        this.isLoadingMore = isLoading;
    }

    /**
     * 检查网络
     */
    private boolean checkNetwork() {
        // Besides returning connectivity, this shows or hides the 404 overlay on
        // networkErrorLayout.
        boolean isNetworkAvailable = NetworkUtils.isConnected(getActivity());
        if (!isNetworkAvailable) {
            networkErrorLayout.set404Visiable(true);
        } else {
            networkErrorLayout.set404Visiable(false);
        }
        return isNetworkAvailable;
    }

    private void playVideo(int position) {

        // Nothing is started once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) return;

        try {
            // Every Jzvd player is released first so only one plays at a time; any exception from
            // that release is swallowed.
            Jzvd.releaseAllVideos();
        } catch (Exception e) {

        }

        // The position argument is not used to pick a view: the single video_layout player is
        // always the one started.
        FrameLayout videoLayout = rootView.findViewById(R.id.video_layout);

        if (videoLayout != null && videoLayout instanceof VideoPlayer) {
            currentVideoPlayer = (VideoPlayer) videoLayout;
            AppLogger.info(TAG, "playVideo:" + position);
            playStartTime = System.currentTimeMillis();
            currentVideoPlayer.startVideo();
        }

    }


    private void releaseVideo(int position) {
        // Releases all Jzvd players, but only while the activity is alive and video_layout is a
        // VideoPlayer; exceptions are swallowed.
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                FrameLayout videoLayout = rootView.findViewById(R.id.video_layout);
                if (videoLayout == null) {
                    return;
                }
                if (videoLayout instanceof VideoPlayer) {
                    Jzvd.releaseAllVideos();
                }
            } catch (Exception e) {

            }

        }

    }

    private void showFirstEnterDialog() {
        // The flag is written false before the dialog is posted, so the guide appears at most once
        // while that preference is kept.
        if (SpUtil.getBoolean("file_user_data", "is_first_enter_home", true) && AppConfig.reviewing != 1) {
            SpUtil.putBoolean("file_user_data", "is_first_enter_home", false);
            // Posting to the decor view defers the dialog until after onCreateView has returned.
            getActivity().getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    forceVideoPending = true;
                    DialogHelper.showNewUserGuideDialog(getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                }
            });
        }
    }

    private void bindViews() {
        coinAnim = rootView.findViewById(R.id.lottie_coin);
        // The last step of the reward sequence started by showRewardAnim: when the coin animation
        // ends it hides itself, pops cashView and refreshes the coin display.
        coinAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                coinAnim.setVisibility(View.GONE);
                Animation animationShow = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_coin);
                cashView.startAnimation(animationShow);
                refreshTitleView();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        netEmptyLayout = rootView.findViewById(R.id.layout_net_empty);
        endText = rootView.findViewById(R.id.tv_end_text);
        cashView = rootView.findViewById(R.id.cash_view);


        containerLayout = rootView.findViewById(R.id.layout_container);

        titleView = rootView.findViewById(R.id.title_view_top);
        pairedCountText = rootView.findViewById(R.id.tv_paird_count);
        barrageView = rootView.findViewById(R.id.barrage_view);
        guessTipsText = rootView.findViewById(R.id.tv_guess_tips);


        lianduiImage = rootView.findViewById(R.id.liandui_img);
        lianduiView = rootView.findViewById(R.id.liandui_view);
        pairedIncomeView = rootView.findViewById(R.id.paird_income);
        lianduiNumLayout = rootView.findViewById(R.id.liandui_num);
        incomeText = rootView.findViewById(R.id.income_tv);
        rewardView = rootView.findViewById(R.id.reward_view);
        cashText = rootView.findViewById(R.id.cash_tv);

        videoPlayer = rootView.findViewById(R.id.video_layout);
        questionTitleText = rootView.findViewById(R.id.tv_title);
        answerItemLeft = rootView.findViewById(R.id.item1);
        answerItemRight = rootView.findViewById(R.id.item2);

        guideImageLeft = rootView.findViewById(R.id.img_guide_item_1);
        guideImageRight = rootView.findViewById(R.id.img_guide_item_2);

        // Called here and again per question. The review-mode views it hides are looked up through
        // rootView, because most of their fields are only bound further down.
        hideViewsForMode();

        guideItemView = rootView.findViewById(R.id.img_guide_item);
        dayRewardView = rootView.findViewById(R.id.day_reward_view);
        lotteryText = rootView.findViewById(R.id.tv_lottery);
        dayRewardAnim = rootView.findViewById(R.id.day_reward_img_anim);
        barrageSwitchIcon = rootView.findViewById(R.id.checkbox_icon);


        redView = rootView.findViewById(R.id.red_view);
        progressLeftView = rootView.findViewById(R.id.progress_left);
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
        progressRedView = rootView.findViewById(R.id.progress_red);
        bottomProgressLayout = rootView.findViewById(R.id.progress_bottom);
        circleProgress = rootView.findViewById(R.id.circleProgress);
        // The checks run in order: fast-click filter, review mode, then login. Only a logged-in
        // user outside review mode reaches the lucky-day request.
        dayRewardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v.getId())) {
                    return;
                }

                if (AppConfig.reviewing == 1) {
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
                showLuckyDayDialog();
            }
        });
        // The progress panel collapses by itself 5 seconds after the views are bound.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setProgressVisible(false);
            }
        }, 5000);

        // With can_luck 1 the tap opens the "key_my_page" page and collapses the panel 500 ms
        // later; otherwise it only collapses the panel.
        progressLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (question != null && question.getData().getCan_luck() == 1) {
                    TrackerReporter.reportEvent("u_click_home_chou_jiang", null);
                    PageNavigator.navigateTo("key_my_page");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setProgressVisible(false);
                        }
                    }, 500);
                } else {
                    setProgressVisible(false);
                }

            }
        });
        // Toggles the progress panel and swaps the red background between the two containers;
        // collapsing also plays the shake animation.
        redView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressLeftView.getVisibility() == View.VISIBLE) {
                    TrackerReporter.reportEvent("u_click_progress_close", null);
                    progressLeftView.setVisibility(View.GONE);
                    guideRedLayout.setBackgroundResource(0);
                    redView.setBackgroundResource(R.drawable.bg_right_red);
                    shakeProgressPanel();
                } else {
                    TrackerReporter.reportEvent("u_click_progress_open", null);
                    progressLeftView.setVisibility(View.VISIBLE);
                    guideRedLayout.setBackgroundResource(R.drawable.bg_right_red);
                    redView.setBackgroundResource(0);
                }

            }
        });

        initBarrageViewVisibility();

    }

    /**
     * Review mode returns first, so the barrage and its switch stay as the layout and
     * hideViewsForMode left them.
     */
    private void initBarrageViewVisibility() {
        if (AppConfig.reviewing == 1) {
            return;
        }
        barrageView.setVisibility(View.VISIBLE);
        barrageSwitchIcon.setVisibility(View.VISIBLE);
        updateBarrageIcon();
    }

    /**
     * 晃动进度条
     */
    public void shakeProgressPanel() {
        // Slides the panel 350 px right and back over 800 ms; each call creates a new animator and
        // keeps it in progressSlideAnim.
        progressSlideAnim = ObjectAnimator.ofFloat(progressLeftView, "translationX", 0, 350, 0);
        progressSlideAnim.setDuration(800);
        progressSlideAnim.start();
    }

    /**
     * 恢复弹幕滚动
     */
    public void resumeBarrage() {
        // Null-checked because it can be called before views are bound.
        if (barrageView != null) {
            barrageView.start();
        }
    }

    /**
     * 滚动消息
     *
     * @param scrollInfoList 滚动消息列表
     */
    public void setScrollMessages(List<QuestionEntity.DataBean.ScrollMsgListBean> scrollInfoList) {
        // Messages are replaced only when the list is non-empty. The barrage runs only if the
        // saved switch is on and the list has items, so an empty list stops and hides it even with
        // the switch on.
        boolean barrageStatus = SpUtil.getBoolean("file_user_data", "key_barrage_status", true);
        if (scrollInfoList != null && scrollInfoList.size() > 0) {
            barrageView.setMessages(scrollInfoList);
        }
        if (barrageStatus && scrollInfoList != null && scrollInfoList.size() > 0) {
            if (!barrageView.isRunning()) {
                barrageView.start();
            }
            barrageView.setVisibility(View.VISIBLE);
        } else {
            barrageView.stop();
            barrageView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 暂停弹幕滚动
     */
    public void pauseBarrage() {
        // Called from onPause; null-checked for the same reason as resumeBarrage.
        if (barrageView != null) {
            barrageView.stop();
        }
    }

    private void updateBarrageIcon() {
        // The preference defaults to true, so the barrage starts enabled.
        boolean barrageStatus = SpUtil.getBoolean("file_user_data", "key_barrage_status", true);
        if (barrageStatus) {
            barrageSwitchIcon.setBackgroundResource(R.drawable.open_barrage);

        } else {
            barrageSwitchIcon.setBackgroundResource(R.drawable.close_barrage);

        }
        barrageSwitchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // The state is read again on each tap rather than captured, so successive taps
                // alternate between off and on.
                boolean barrageStatus = SpUtil.getBoolean("file_user_data", "key_barrage_status", true);
                if (barrageStatus) {
                    TrackerReporter.reportEvent("b_click_barrage_close", null);
                    barrageView.stop();
                    barrageView.setVisibility(View.INVISIBLE);
                    barrageSwitchIcon.setBackgroundResource(R.drawable.close_barrage);
                    SpUtil.putBoolean("file_user_data", "key_barrage_status", false);
                } else {
                    TrackerReporter.reportEvent("b_click_barrage_open", null);
                    barrageView.start();
                    barrageView.setVisibility(View.VISIBLE);
                    barrageSwitchIcon.setBackgroundResource(R.drawable.open_barrage);
                    SpUtil.putBoolean("file_user_data", "key_barrage_status", true);
                }

            }
        });
    }

    private void hideRewardView() {
        rewardView.setVisibility(View.GONE);
    }


    /**
     * relive is sent as is_relive and qId as question_id. "0","0" requests the next question.
     * DialogCallback.onRevive sends "1" with the current question id. Without network only the
     * retry tap is armed.
     */
    private void loadQuestion(String relive, String qId) {
        // Loads the next question, or revives the current one, and applies the reply to the
        // player, the answers and the side panels.
        AppLogger.info("setUserVisibleHint", ">>loadData ");
        if (!NetworkUtils.isConnected(getActivity())) {
            setNetEmptyRetry(true);
            return;
        }
        // Guides from the previous question are removed before the request, not after its reply.
        clearGuideAnimations();
        HashMap<String, String> params = new HashMap<>();
        params.put("is_relive", relive);
        params.put("question_id", qId);

        Log.d("AesUtils", "question encrypt=ConfigFromServer.is_encrypt" + AppConfig.isEncrypt);
        // The body is the JSON map, e.g. {"is_relive":"0","question_id":"0"}, AES-encrypted when
        // AppConfig.isEncrypt is set and sent as the business_data field.
        String data = AppConfig.isEncrypt ? AesUtils.encrypt(new Gson().toJson(params)) : new Gson().toJson(params);

        PostRequest postRequest = RetrofitHttpManager.post("https://api.example/game/get_question").params("business_data", data);

        postRequest.execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onError(ApiException e) {

                AppLogger.error(e);
                AppLogger.info(TAG, "onError question=e " + e);
                setNetEmptyRetry(true);

            }

            private void handleResponse(String s) {
                // 请求成功
                AppLogger.info(TAG, "question=" + s);
                try {

                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        // Passing false leaves any earlier retry listener attached; see
                        // setNetEmptyRetry.
                        setNetEmptyRetry(false);
                        // question is assigned before the view updates below, because
                        // refreshQuestionView, showNoviceExtract, showForceScrollMsg and the combo
                        // and answer setup all read it.
                        question = GsonUtils.getGson().fromJson(s, QuestionEntity.class);
                        questionShowTime = System.currentTimeMillis();
                        clearGuideAnimations();
                        completionCount = 0;
                        questionStartTime = System.currentTimeMillis();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("musicId", question.getData().getMusic_id());
                        TrackerReporter.reportEvent("b_answer_show", params);
                        GameReporter.reportQuestionShow(question.getData().getTotal_game_count(),
                                question.getData().getQuestion_id(),
                                question.getData().getMusic_id());

                        HashMap<String, String> map = new HashMap<>();
                        map.put("musicId", question.getData().getMusic_id());
                        TrackerReporter.reportEvent("b_start_play", map);
                        setScrollMessages(question.getData().getScroll_msg_list());
                        gameLevelText.setText(question.getData().getGame_level() + "");
                        ImageView poster = videoPlayer.findViewById(R.id.poster);
                        ImageLoader.load(poster, question.getData().getCover_url());

                        // The clip goes through the application's proxy URL; the map holds one
                        // entry whose key serves as the quality label.
                        String proxyUrl = BaseApplication.getProxy().getProxyUrl(question.getData().getSubject_info().getPlay_url());
                        LinkedHashMap<String, String> urlsMap = new LinkedHashMap<>();
                        urlsMap.put("高清", proxyUrl);
                        JZDataSource jzDataSource = new JZDataSource(urlsMap, "");
                        // Looping keeps the clip repeating until the next question replaces the
                        // data source.
                        jzDataSource.looping = true;
                        videoPlayer.setUp(jzDataSource, 0, JZMediaSystem.class);
                        videoPlayer.startVideo();
                        refreshQuestionView();
                        AdManager.getInstance().addAccountListener(FastPlayVideoFragmentNew.this);
                        showNoviceExtract();
                        hideViewsForMode();
                        showForceScrollMsg();
                        setCombo(question.getData().getContinuous_win());
                        setupAnswers(question.getData().getSubject_info(), question.getData().getGame_level());
                        VideoPreloader.getInstance().preload(question.getData().getNext_url());
                        // The dialog reports back through dialogCallback, which is null between
                        // onDestroyView and the next onCreateView.
                        if (question.getData().getForce_video() == 1) {
                            DialogHelper.showAdRewardWithToast(
                                    question.getData().getQuestion_id(),
                                    question.getData().getForce_toast_msg(), false, dialogCallback);
                        }
                    } else if (code == -404) {
                        fetchConfig();
                    } else {
                        Toast.makeText(BaseApplication.getContext(), TextUtils.isEmpty(jsonObject.optString("message")) ? "请重试" :
                                jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any parse or view error in the handler arms the retry tap on the
                    // empty-network layout.
                    AppLogger.error(TAG, e);
                    AppLogger.info(TAG, "onError =e " + e);
                    setNetEmptyRetry(true);
                }
            }
        });

    }


    /**
     * Receives the result-dialog actions. It holds the fragment weakly so a dialog outliving the
     * fragment does not keep it, and each method checks that the fragment is still there.
     */
    static class DialogCallback implements DialogHelper.AnswerCallback {

        WeakReference<FastPlayVideoFragmentNew> ownerRef;

        public DialogCallback(FastPlayVideoFragmentNew fragment) {
            ownerRef = new WeakReference<>(fragment);
        }


        @Override
        public void onRevive() {

            if (ownerRef != null && ownerRef.get() != null) {
                AppLogger.info(TAG, "onWatchAd");
                if (ownerRef.get().question == null) {
                    ownerRef.get().loadQuestion("0", "0");

                } else {
                    ownerRef.get().loadQuestion("1", ownerRef.get().question.getData().getQuestion_id() + "");

                }
                // Coin updates were blocked by submitAnswer; each dialog outcome turns them back
                // on.
                ownerRef.get().titleView.setCanUpdateCoin(true);
                ownerRef.get().refreshTitleView();
            }

        }


        @Override
        public void onNext() {
            // The reward animation plays only when AppConfig.submitPopFlag is set, unlike
            // onRewarded, which always plays it.
            if (ownerRef != null && ownerRef.get() != null) {
                AppLogger.info(TAG, "onReward");
                ownerRef.get().loadQuestion("0", "0");
                AudioPlayer.getBackgroundInstance().playRawResource(ownerRef.get().getActivity(), R.raw.coin_rounnd);
                ownerRef.get().titleView.setCanUpdateCoin(true);
                if (AppConfig.submitPopFlag) {
                    ownerRef.get().showRewardAnim();
                }

            }
        }

        @Override
        public void onAnswer(AnswerEntity object, String selectAnswer, String correctAnswer, int game_level) {

        }

        @Override
        public void onRewarded() {
            // Loads the next question, plays the coin sound and always runs the reward animation.
            if (ownerRef != null && ownerRef.get() != null) {
                AppLogger.info(TAG, "onRewardDouble");
                ownerRef.get().loadQuestion("0", "0");
                ownerRef.get().titleView.setCanUpdateCoin(true);
                AudioPlayer.getBackgroundInstance().playRawResource(ownerRef.get().getActivity(), R.raw.coin_rounnd);
                ownerRef.get().showRewardAnim();
            }
        }

        @Override
        public void onContinue(boolean isDouble) {
            // Loads the next question and refreshes the coin display without any sound or
            // animation.
            if (ownerRef != null && ownerRef.get() != null) {
                AppLogger.info(TAG, "onJump");
                ownerRef.get().loadQuestion("0", "0");
                ownerRef.get().titleView.setCanUpdateCoin(true);
                ownerRef.get().refreshTitleView();
            }
        }

        @Override
        public void onSkip() {


        }
    }

    private void setupAnswers(QuestionEntity.DataBean.SubjectInfoBean subjectInfo, int gameLevel) {
        // Builds exactly two choices: the correct subject with wrong_status 0 and the first error
        // answer with wrong_status 1. The shuffle makes the correct side random, and the left item
        // gets index 0.
        try {
            answerModules.clear();

            AnswerModule rightAnswer = new AnswerModule();
            rightAnswer.setAnswer_id(subjectInfo.get_id());
            rightAnswer.setAnswer_name(subjectInfo.getSubject_name() + "");
            rightAnswer.setWrong_status(0);
            rightAnswer.setWrong_mask(0);
            rightAnswer.setItem_select(false);
            answerModules.add(rightAnswer);
            AnswerModule wrongAnswer = new AnswerModule();
            wrongAnswer.setAnswer_id(subjectInfo.getError_answer().get(0).getAnswer_id());
            wrongAnswer.setAnswer_name(subjectInfo.getError_answer().get(0).getAnswer_name());
            wrongAnswer.setWrong_status(1);
            wrongAnswer.setWrong_mask(subjectInfo.getError_answer().get(0).getWrong_mask());
            wrongAnswer.setItem_select(false);
            answerModules.add(wrongAnswer);
            Collections.shuffle(answerModules);
            answerItemLeft.bind(answerModules.get(0));
            answerItemRight.bind(answerModules.get(1));

            questionTitleText.setText(HtmlUtils.parse(subjectInfo.getQuestion(), new HtmlTagHandler()));
            // Level 0 shows the hand guide immediately instead of waiting for a full play of the
            // clip.
            if (gameLevel == 0) {
                showGuideHint(subjectInfo);
            }
        } catch (Exception e) {
            // A failure in the binding, such as an empty error_answer list, is only logged; the
            // click listeners below are still attached.
            AppLogger.info(TAG, " isetHandGuide Exception " + e.getMessage());
        }


        // answerModules index 0 is the module bound to the left item, so its wrong_mask of 1 makes
        // this side untappable. Login is checked before anything is submitted.
        answerItemLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AdManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(getActivity());
                    return;
                }
                if (answerModules.get(0).getWrong_mask() == 1) {
                    return;
                }
                submitAnswer(answerItemLeft.getSelectAnswerId());
                hideGuide(guideImageLeft);
                playLeftBounce(answerItemLeft);
            }
        });

        answerItemRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AdManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(getActivity());
                    return;
                }
                if (answerModules.get(1).getWrong_mask() == 1) {
                    return;
                }
                submitAnswer(answerItemRight.getSelectAnswerId());
                hideGuide(guideImageRight);
                playRightBounce(answerItemRight);

            }
        });
    }

    private void playLeftBounce(View target) {
        // The set is reused and cancelled before the new scale animators are added, giving a 200
        // ms pop from 0.8 to 1.1 and back to 1.
        if (leftBounceSet == null) {
            leftBounceSet = new AnimatorSet();
        }
        leftBounceSet.cancel();
        scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", 0.8f, 1.1f, 1f);
        scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", 0.8f, 1.1f, 1f);

        leftBounceSet.setDuration(200);
        leftBounceSet.setInterpolator(new DecelerateInterpolator());
        leftBounceSet.play(scaleXAnim).with(scaleYAnim);
        leftBounceSet.start();
    }

    private void playRightBounce(View target) {
        // Same pop as playLeftBounce, on its own set so the two sides animate independently.
        if (rightBounceSet == null) {
            rightBounceSet = new AnimatorSet();
        }
        rightBounceSet.cancel();
        scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", 0.8f, 1.1f, 1f);
        scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", 0.8f, 1.1f, 1f);

        rightBounceSet.setDuration(200);
        rightBounceSet.setInterpolator(new DecelerateInterpolator());
        rightBounceSet.play(scaleXAnim).with(scaleYAnim);
        rightBounceSet.start();

    }

    public void pulseGuide(View target) {
        // The view is made visible and brought to the front so the pulsing guide draws above the
        // answer items; the scale repeats until cleared.
        target.setVisibility(View.VISIBLE);

        if (pulseAnimSet == null) {
            pulseAnimSet = new AnimatorSet();
        }
        ObjectAnimator sx = ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.15f, 1f);
        ObjectAnimator sy = ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.15f, 1f);
        sx.setRepeatCount(ObjectAnimator.INFINITE);
        sy.setRepeatCount(ObjectAnimator.INFINITE);
        pulseAnimSet.setDuration(500);
        pulseAnimSet.setInterpolator(new DecelerateInterpolator());
        pulseAnimSet.play(sx).with(sy);
        target.bringToFront();
        pulseAnimSet.start();
    }

    private void hideGuide(View target) {
        // Only a visible guide is hidden, and hiding it also writes key_second_use_step false.
        if (target.getVisibility() == View.VISIBLE) {
            target.clearAnimation();
            target.setVisibility(View.GONE);
            SpUtil.putBoolean("file_answer_data", "key_second_use_step", false);
        }
    }

    public void showGuideHint(QuestionEntity.DataBean.SubjectInfoBean subjectInfo) {
        // The guide pulses over whichever item shows the correct subject name and is not yet
        // selected; the other item's guide is hidden.
        if (subjectInfo.getSubject_name().equals(answerItemLeft.getItemName())
                && !answerItemLeft.isSelected()) {
            pulseGuide(guideImageLeft);
        } else {
            hideGuide(guideImageLeft);
        }
        if (subjectInfo.getSubject_name().equals(answerItemRight.getItemName())
                && !answerItemRight.isSelected()) {
            pulseGuide(guideImageRight);
        } else {
            hideGuide(guideImageRight);
        }
    }

    public void clearGuideAnimations() {
        // Each visible guide is hidden and key_second_use_step is written false, the same effect
        // as hideGuide on both sides.
        if (guideImageLeft.getVisibility() == View.VISIBLE) {
            guideImageLeft.clearAnimation();
            guideImageLeft.setVisibility(View.GONE);
            SpUtil.putBoolean("file_answer_data", "key_second_use_step", false);
        }
        if (guideImageRight.getVisibility() == View.VISIBLE) {
            guideImageRight.clearAnimation();
            guideImageRight.setVisibility(View.GONE);
            SpUtil.putBoolean("file_answer_data", "key_second_use_step", false);
        }
    }

    public void setComboDigits(int number, LinearLayout container) {
        // Counts below 5 hide the combo view and draw nothing. The tiers are 5–14 with liandui_one
        // and "10%", 15–29 with "20%", 30–49 with "30%", and 50 or more with "50%".
        AppLogger.info(TAG, ">>setNums num " + number);
        // The -10 px left margin makes every digit after the first overlap the one before it.
        LinearLayout.LayoutParams overlapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        overlapParams.leftMargin = -10;
        if (number < 5) {
            lianduiView.setVisibility(View.GONE);
            return;
        }
        lianduiView.setVisibility(View.VISIBLE);
        if (number >= 5 && number < 15) {
            lianduiImage.setBackgroundResource(R.drawable.liandui_one);
            incomeText.setText("10%");
        } else if (number >= 15 && number < 30) {
            lianduiImage.setBackgroundResource(R.drawable.liandui_two);
            incomeText.setText("20%");

        } else if (number >= 30 && number < 50) {
            lianduiImage.setBackgroundResource(R.drawable.liandui_three);
            incomeText.setText("30%");
        } else {
            lianduiImage.setBackgroundResource(R.drawable.liandui_four);
            incomeText.setText("50%");
        }
        container.removeAllViews();
        if (number < 10) {
            ImageView img = new ImageView(getContext());
            img.setBackgroundResource(digitDrawables[number]);
            container.addView(img);
        } else if (number < 100) {
            ImageView img1 = new ImageView(getContext());
            img1.setBackgroundResource(digitDrawables[number / 10]);

            ImageView img2 = new ImageView(getContext());
            img2.setBackgroundResource(digitDrawables[number % 10]);


            container.addView(img1);
            container.addView(img2, overlapParams);
        } else {
            // Three digits, e.g. 345, gives 345/100 = 3, 345/10%10 = 4 and 345%10 = 5.
            ImageView img1 = new ImageView(getContext());
            img1.setBackgroundResource(digitDrawables[number / 100]);


            ImageView img2 = new ImageView(getContext());
            img2.setBackgroundResource(digitDrawables[number / 10 % 10]);


            ImageView img3 = new ImageView(getContext());
            img3.setBackgroundResource(digitDrawables[number % 10]);


            container.addView(img1);
            container.addView(img2, overlapParams);
            container.addView(img3, overlapParams);
        }
    }

    /**
     * Called when a question request returns -404. A successful reply stores end_text, and
     * refreshQuestionView then shows the end text; a failed one arms the retry tap.
     */
    private void fetchConfig() {


        // The data object is read before the code is checked, but only code 1 stores end_text; any
        // other code leaves the screen unchanged.
        RetrofitHttpManager.post("https://api.example/behaviors/config").execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onError(ApiException e) {
                setNetEmptyRetry(true);
            }

            private void handleResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    if (code == 1) {

                        AppConfig.endText = jsonData.optString("end_text");
                        refreshQuestionView();

                    }
                } catch (Exception e) {
                    setNetEmptyRetry(true);
                }
            }

        });

    }

    private void showNoviceExtract() {
        // Shown only while the fragment is visible, and only when the question allows it, the
        // first-show flag is still true and review mode is off; the flag is cleared first.
        if (!getUserVisibleHint()) {
            return;
        }
        if (question != null && question.getData().getShow_novice_extract() == 1
                && SpUtil.getBoolean("file_user_data", "is_first_enter_show", true) &&
                AppConfig.reviewing != 1) {
            SpUtil.putBoolean("file_user_data", "is_first_enter_show", false);
            DialogHelper.showNewWithdrawGuideDialog(getActivity());
        }
    }

    private boolean audioPlaying = false;
    private int loadAttempts = 0;
    /**
     * Stamped when each question reply is applied; answer times in reports are measured from it in
     * milliseconds.
     */
    private long questionShowTime;
    private boolean noviceShown = false;

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.info(TAG, "onPause ");
        try {
            // Pauses the current player before releaseVideo releases all players; a failure is
            // only logged.
            Jzvd.goOnPlayOnPause();
        } catch (Exception e) {
            AppLogger.debug(TAG, "JZVideoPlayer.goOnPlayOnPause() error:" + e.getMessage());
        }


        if (audioPlaying) {
            AudioPlayer.getInstance().pause();
        }
        releaseVideo(0);
        pauseBarrage();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLogger.info(TAG, "onStart isVisible() " + isVisible() + " getUserVisibleHint " + getUserVisibleHint());
    }


    /**
     * Tag shared by this class's log calls, including those in the static nested classes.
     */
    private static final String TAG = "GuessVideoFragment";

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.info(TAG, "onDestroy ");
        // Paired with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BarrageMessageEvent event) {

        // Only messages with code 1 are added to the barrage.
        if (event.code == 1) {
            if (barrageView != null) {
                barrageView.addMessage(event);
            }
        }
    }


    private void refreshQuestionView() {
        // A non-empty end text takes precedence: it is shown, and nothing else in this method
        // runs.
        if (!TextUtils.isEmpty(AppConfig.endText)) {
            endText.setVisibility(View.VISIBLE);
            endText.setText(Html.fromHtml(AppConfig.endText));
        } else {
            if (question == null) {
                return;
            }
            onQuestionViewRefresh();
            clearGuideAnimations();
            if (question.getData().getDay_icon() != null) {
                lotteryText.setText(question.getData().getDay_icon().getBottom_desc());

                // icon_status 0 parks the reward animation on its first frame. Any other value
                // shows the one-time pulsing guide, controlled by key_show_lottie_guide, and loops
                // the reward animation.
                if (question.getData().getDay_icon().getIcon_status() == 0) {
                    dayRewardAnim.setVisibility(View.VISIBLE);
                    dayRewardAnim.cancelAnimation();
                    dayRewardAnim.setProgress(0);
                } else {
                    if (SpUtil.getBoolean("file_answer_data", "key_show_lottie_guide", true)) {
                        guideItemView.setVisibility(View.VISIBLE);
                        AnimatorSet as = new AnimatorSet();
                        ObjectAnimator sx = ObjectAnimator.ofFloat(guideItemView, "scaleX", 1f, 1.15f, 1f);
                        ObjectAnimator sy = ObjectAnimator.ofFloat(guideItemView, "scaleY", 1f, 1.15f, 1f);
                        sx.setRepeatCount(ObjectAnimator.INFINITE);
                        sy.setRepeatCount(ObjectAnimator.INFINITE);
                        as.setDuration(500);
                        as.setInterpolator(new DecelerateInterpolator());
                        as.play(sx).with(sy);
                        as.start();
                        SpUtil.putBoolean("file_answer_data", "key_show_lottie_guide", false);
                    }
                    dayRewardAnim.setVisibility(View.VISIBLE);
                    dayRewardAnim.setRepeatCount(ValueAnimator.INFINITE);
                    dayRewardAnim.playAnimation();

                }

            }


        }

    }


    private void onQuestionViewRefresh() {

    }

    /**
     * The bottom progress row; hidden in luck mode and shown otherwise by updateAccountInfo.
     */
    private LinearLayout bottomProgressLayout;

    @Override
    public void accountStateChange() {
        // Any account change reloads the feed from scratch.
        AppLogger.info(TAG, "accountStateChange");
        loadVideoList(false);
    }


    @Override
    public void updateAccountInfo() {
        AppLogger.info(TAG, "updateAccountInfo");
        // Called from onCreateView and by AdManager as the account listener.
        refreshTitleView();
        // luckState 1 shows the full progress bar with luckCount as the label. Other modes show
        // currentCount against targetCount, plus the balance and withdraw tip.
        if (AdManager.getInstance().luckState == 1) {
            // The circle uses integer percent: currentCount 3 of targetCount 8 gives 300/8 = 37.
            redCgAnim.setVisibility(View.VISIBLE);
            progressRedView.setVisibility(View.GONE);
            bottomProgressLayout.setVisibility(View.GONE);
            redCgAnim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackerReporter.reportEvent("u_click_home_chou_jiang", null);
                    PageNavigator.navigateTo("key_my_page");
                    if (progressLeftView.getVisibility() == View.VISIBLE) {
                        progressLeftView.setVisibility(View.GONE);
                        guideRedLayout.setBackgroundResource(0);
                        redView.setBackgroundResource(R.drawable.bg_right_red);
                    } else {
                        progressLeftView.setVisibility(View.VISIBLE);
                        guideRedLayout.setBackgroundResource(R.drawable.bg_right_red);
                        redView.setBackgroundResource(0);
                    }

                }
            });
            setProgressVisible(true);
            // In this mode the bar is pinned full, 100 of 100, whatever the counts are.
            cgProgressBar.setMax(100);
            cgProgressBar.setProgress(100);
            progressAllText.setText("/" + AdManager.getInstance().targetCount);
            progressText.setText(AdManager.getInstance().luckCount + "");
            guessTipsText.setText(getResources().getString(R.string.tips_song_2));
            int percent = AdManager.getInstance().currentCount * 100 / AdManager.getInstance().targetCount;
            circleProgress.setProgress(percent);
        } else {

            redCgAnim.setVisibility(View.GONE);
            progressRedView.setVisibility(View.VISIBLE);
            bottomProgressLayout.setVisibility(View.VISIBLE);
            // Any exception inside this block is swallowed, leaving the tips text and bars as they
            // were.
            try {
                // The tips string is formatted with the cash amount and "提现", and both substrings
                // are then styled at 14 sp in #F8542F.
                String tipsText = String.format(getResources().getString(R.string.tips_song), AdManager.getInstance().cashAmount + "", "提现");
                List<TextSpanHelper.SpanItem> spanItemList = new ArrayList<>();
                spanItemList.add(new TextSpanHelper.SpanItem(AdManager.getInstance().cashAmount + "",
                        DisplayUtils.spToPx(getContext(), 14.0F), Color.parseColor("#F8542F"), true));
                spanItemList.add(new TextSpanHelper.SpanItem("提现",
                        DisplayUtils.spToPx(getContext(), 14.0F), Color.parseColor("#F8542F"), true));
                guessTipsText.setText(TextSpanHelper.buildSpannable(getContext(), tipsText, spanItemList));
                cgProgressBar.setMax(AdManager.getInstance().targetCount);
                cgProgressBar.setProgress(AdManager.getInstance().currentCount);
                progressAllText.setText("/" + AdManager.getInstance().targetCount);
                progressText.setText(AdManager.getInstance().currentCount + "");
                int percent = AdManager.getInstance().currentCount * 100 / AdManager.getInstance().targetCount;
                circleProgress.setProgress(percent);

            } catch (Exception e) {

            }


        }

    }


    /**
     * Counts completion events since the last page change or question load; reset on release,
     * selection, new question or a too-short play.
     */
    private int completionCount = 0;
    /**
     * The initial instance is replaced in onCreateView and cleared in onDestroyView.
     */
    private DialogCallback dialogCallback = new DialogCallback(this);

    private void submitAnswer(String answerId) {
        AppLogger.info(TAG, "submitAnswer onAnswerItemClick ");
        // Three guards in order: no question yet, a fast repeated tap, or a submit already in
        // flight.
        if (question == null) {
            return;
        }
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (submitting.get()) {
            return;
        }
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext());
        long local_used_time = 0;
        long agreement_time = 0;
        // Both times are sent in whole seconds. local_used_time is now minus the stored local
        // time, e.g. 90,500 ms gives 90. agreement_time is the agreement stamp minus that local
        // time. Each stays 0 when its stored value is absent.
        long localTime = helper.getLong("local_used_time", 0);
        if (localTime > 0) {
            long agreementTime = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getLong("agreement_time", 0);
            local_used_time = System.currentTimeMillis() - localTime;
            if (agreementTime > 0) {
                agreement_time = agreementTime - localTime;
            }
        }
        // 秒
        local_used_time = local_used_time / 1000;
        AppLogger.info(TAG, "loadData  local_used_time>>" + local_used_time);
        agreement_time = agreement_time / 1000;
        AppLogger.info(TAG, "loadData  agreement_time>>" + agreement_time);

        HashMap<String, String> params = new HashMap<>();
        params.put("question_id", question.getData().getQuestion_id() + "");
        // An invalid answer id falls back to the correct subject's id.
        if (StringUtils.isValid(answerId)) {
            params.put("answer_id", answerId + "");
        } else {
            params.put("answer_id", question.getData().getSubject_info().get_id() + "");
        }

        params.put("local_used_time", local_used_time + "");
        params.put("agreement_time", agreement_time + "");

        AppLogger.info(TAG, "question_id=" + question.getData().getQuestion_id() + "video=" + answerId);
        // The flag is set only after every guard has passed, right before the request.
        submitting.set(true);
        // Coin updates stay blocked until a DialogCallback method re-enables them.
        titleView.setCanUpdateCoin(false);
        String data = AppConfig.isEncrypt ? AesUtils.encrypt(new Gson().toJson(params)) : new Gson().toJson(params);
        Log.d("AesUtils", "submit encrypt=ConfigFromServer.is_encrypt" + AppConfig.isEncrypt);
        PostRequest postRequest = RetrofitHttpManager.post("https://api.example/game/submit_answer").params("business_data", data);
        postRequest.execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object o) {
                // 请求成功
                doSuccess((String) o);
            }

            @Override
            public void onError(ApiException e) {
                // 请求失败
                submitting.set(false);
                // A network failure clears the flag and shows the network-error dialog, whose
                // actions lead back through DialogCallback.
                DialogHelper.showAnswerExceptionDialog(getActivity(), "网络异常", dialogCallback);
            }

            private void doSuccess(String result) {

                if (forceVideoPending) {
                    forceVideoPending = false;

                }
                AppLogger.info(TAG, "submitAnswer=" + result);
                // Cleared before parsing, so a failure in the handler does not leave submits
                // blocked.
                submitting.set(false);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        String json = jsonData.toString();
                        AnswerEntity answer = new Gson().fromJson(json, AnswerEntity.class);

                        // Outside review mode the day icon and level text follow the answer reply,
                        // with the same icon_status logic as refreshQuestionView.
                        if (AppConfig.reviewing != 1) {
                            if (answer.getDay_icon() != null) {
                                lotteryText.setText(answer.getDay_icon().getBottom_desc());
                                if (answer.getDay_icon().getIcon_status() == 0) {
                                    dayRewardAnim.setVisibility(View.VISIBLE);
                                    dayRewardAnim.cancelAnimation();
                                    dayRewardAnim.setProgress(0);
                                } else {
                                    if (SpUtil.getBoolean("file_answer_data", "key_show_lottie_guide", true)) {
                                        guideItemView.setVisibility(View.VISIBLE);
                                        AnimatorSet as = new AnimatorSet();
                                        ObjectAnimator sx = ObjectAnimator.ofFloat(guideItemView, "scaleX", 1f, 1.15f, 1f);
                                        ObjectAnimator sy = ObjectAnimator.ofFloat(guideItemView, "scaleY", 1f, 1.15f, 1f);
                                        sx.setRepeatCount(ObjectAnimator.INFINITE);
                                        sy.setRepeatCount(ObjectAnimator.INFINITE);
                                        as.setDuration(500);
                                        as.setInterpolator(new DecelerateInterpolator());
                                        as.play(sx).with(sy);
                                        as.start();
                                        SpUtil.putBoolean("file_answer_data", "key_show_lottie_guide", false);
                                    }
                                    dayRewardAnim.setVisibility(View.VISIBLE);
                                    dayRewardAnim.setRepeatCount(ValueAnimator.INFINITE);
                                    dayRewardAnim.playAnimation();
                                }
                            }

                            gameLevelText.setText(answer.getGame_level() + "");
                        }
                        // The answer's level and question id are overwritten with those of the
                        // question being answered, so the dialogs and reports below use them.
                        if (question != null) {
                            answer.setGame_level(question.getData().getGame_level());
                            answer.setQuestion_id(question.getData().getQuestion_id());

                            if (AppConfig.reviewing == 1) {
                                if (answer.getIs_right() == 1) {
                                    String time = System.currentTimeMillis() - questionShowTime + "";
                                    GameReporter.reportAnswerRight(answer.getGame_level(), answer.getQuestion_id(), answer.getMusic_id(), time);
                                    DialogHelper.showAnswerMarketRightDialog(getContext(), answer, dialogCallback);
                                } else {
                                    DialogHelper.showAnswerMarketErrorDialog(getContext(), answer, dialogCallback);
                                }
                            } else {
                                if (answer.getIs_right() == 1) {
                                    AudioPlayer.getInstance().playRawResource(getContext(), R.raw.right);
                                    AdManager.getInstance().refreshUserInfo();
                                    HashMap<String, String> params = new HashMap<>();
                                    String time = System.currentTimeMillis() - questionShowTime + "";
                                    params.put("answerTime", time);
                                    params.put("musicId", answer.getMusic_id());
                                    TrackerReporter.reportEvent("b_show_dialog_right", params);
                                    GameReporter.reportAnswerRight(answer.getGame_level(), answer.getQuestion_id(), answer.getMusic_id(), time);
                                    // Dialog type 3 opens the withdraw dialog. Type 4 opens the
                                    // questionnaire if AppConfig.answerConf is non-empty and
                                    // key_question_flag is false, otherwise the withdraw guide.
                                    // Any other type updates combo and cash text, then opens the
                                    // right-answer dialog.
                                    if (answer.getDialog_info().getDialogType() == 3) {
                                        DialogHelper.showWithdrawDialog(getContext(), answer, dialogCallback);
                                    } else if (answer.getDialog_info().getDialogType() == 4) {
                                        JSONArray conf = AppConfig.answerConf;
                                        boolean questionFlag = SpUtil.getBoolean("file_user_data", "key_question_flag", false);
                                        if (conf != null && conf.length() > 0 && !questionFlag) {
                                            DialogHelper.showQuestionnaireDialog(getContext(), answer, dialogCallback, conf);
                                        } else {
                                            DialogHelper.showGuideWithdrawDialog(getContext(), answer, dialogCallback);
                                        }
                                    } else {
                                        showRightAnswerInfo(answer);
                                        DialogHelper.showAnswerRightDialog(getActivity(), answer, dialogCallback, 1);
                                    }
                                } else {// 答错
                                    // A wrong answer is reported with its time, plays the error
                                    // sound, hides the reward view and opens the error dialog.
                                    HashMap<String, String> params = new HashMap<>();
                                    String time = System.currentTimeMillis() - questionShowTime + "";
                                    params.put("answerTime", time);
                                    params.put("musicId", answer.getMusic_id());
                                    TrackerReporter.reportEvent("b_show_dialog_error", params);
                                    AudioPlayer.getInstance().playRawResource(getContext(), R.raw.error);
                                    hideRewardView();
                                    DialogHelper.showAnswerErrorDialog(getActivity(), answer, time, dialogCallback);

                                }
                            }

                        }

                    } else {
                        // A non-1 code shows the server message in the exception dialog.
                        DialogHelper.showAnswerExceptionDialog(getActivity(), jsonObject.optString("message"), dialogCallback);
                    }
                } catch (Exception e) {
                    AppLogger.info(TAG, "submitAnswer error:" + e.getMessage());
                    DialogHelper.showAnswerExceptionDialog(getActivity(), "数据异常", dialogCallback);
                }
            }
        });
    }

    private void showRightAnswerInfo(AnswerEntity answer) {
        // Combo digits and cash text come from the answer, so they change only on correct answers
        // with an ordinary dialog type.
        setCombo(answer.getContinuous_win());
        cashText.setText(answer.getDialog_info().getStrMessageInfo());
    }

    private void showRewardAnim() {
        // The reward view scales in. At the end of that animation the sound and coin animation
        // start, and the reward view hides 1 s later. The coin listener in bindViews finishes the
        // sequence.
        rewardView.setVisibility(View.VISIBLE);
        Animation animationShow = AnimationUtils.loadAnimation(getContext(), R.anim.scale_alpha_redview);
        rewardView.startAnimation(animationShow);
        animationShow.setAnimationListener(new Animation.AnimationListener() {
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
                        rewardView.setVisibility(View.GONE);
                    }
                }, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // For messageCode 6, the event counts only when the time since the question started covers
        // the clip: duration 15,000 ms and 16,200 ms elapsed with count 1 reports completion and
        // shows the guide. A shorter time resets the count and clears the guides.
        if (event.messageCode == 6) {
            completionCount++;
            long playTime = System.currentTimeMillis() - questionStartTime;

            AppLogger.info(TAG, "onMessageEvent complteionNum " + completionCount
                    + " isSubmit " + isSubmitted + " startPlayTime " + questionStartTime + " playTime " + playTime +
                    " " + currentVideoPlayer.getDuration());

            // A zero duration returns before the check, leaving the incremented count in place.
            if (currentVideoPlayer.getDuration() == 0) {
                return;
            }

            if (completionCount >= 1 && playTime >= currentVideoPlayer.getDuration()) {
                HashMap<String, String> params = new HashMap<>();

                if (question != null && question.getData().getMusic_id() != null) {
                    params.put("musicId", question.getData().getMusic_id());
                    params.put("game_level", question.getData().getGame_level() + "");
                    params.put("total_game_count", question.getData().getTotal_game_count() + "");
                }
                TrackerReporter.reportEvent("b_complete_play", params);
                showGuideHint(question.getData().getSubject_info());
            } else {
                completionCount = 0;
                clearGuideAnimations();
            }
        }
    }

    /**
     * Restarted on page change and on each question reply; compared with the clip duration in the
     * completion handler.
     */
    private long questionStartTime = 0;

    private void setProgressVisible(boolean isVisible) {
        // A no-op in review mode. Otherwise it only changes state when needed, swapping the red
        // background to match the panel.
        if (AppConfig.reviewing == 1) {
            return;
        }
        if (isVisible) {
            if (progressLeftView.getVisibility() == View.GONE) {
                progressLeftView.setVisibility(View.VISIBLE);
                guideRedLayout.setBackgroundResource(R.drawable.bg_right_red);
                redView.setBackgroundResource(0);
            }

        } else {
            if (progressLeftView.getVisibility() == View.VISIBLE) {
                progressLeftView.setVisibility(View.GONE);
                guideRedLayout.setBackgroundResource(0);
                redView.setBackgroundResource(R.drawable.bg_right_red);
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume, playback is left to setUserVisibleHint's delayed call and
        // loadQuestion's startVideo.
        if (!isFirstResume) {
            playVideo(0);
        }

        lazyLoad();

        refreshTitleView();

        isFirstResume = false;
        boolean barrageStatus = SpUtil.getBoolean("file_user_data", "key_barrage_status", true);
        // The barrage resumes only once a question has loaded and the saved switch is on.
        if (question != null && barrageStatus) {
            resumeBarrage();
        }


    }


    @Override
    public void lazyLoad() {

        // Dark status-bar icons are applied only while the fragment is the visible page.
        if (getUserVisibleHint()) {
            ImmersionBar.with(this)
                    .statusBarDarkFont(true)
                    .init();
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Until onCreateView makes a new one, dialogs opened from later callbacks receive a null
        // callback.
        dialogCallback = null;
        // Paired with addAccountListener in onCreateView.
        AdManager.getInstance().removeAccountListener(this);
    }


    private void hideViewsForMode() {
        // Only hides, so views hidden here stay hidden until something else shows them.
        if (AppConfig.reviewing == 1) {
            lianduiView.setVisibility(View.INVISIBLE);
            rewardView.setVisibility(View.INVISIBLE);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonRefreshMessageEvent event) {
        // Code 8 refreshes the lucky-list dialog only if it is already showing; code 9 always
        // fetches and opens it.
        switch (event.code) {
            case 8:
                if (DialogHelper.luckListDialog.isShowing()) {
                    showLuckyDayDialog();
                }
                break;
            case 9:
                showLuckyDayDialog();
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AnswerRefreshMessageEvent event) {

        // Code 1 requests the next question. Code 2, outside review mode, resets the reward
        // animation to its first frame while the day reward view is visible.
        if (event.code == 1) {
            loadQuestion("0", "0");
        } else if (event.code == 2) {
            if (AppConfig.reviewing == 1) {
                return;
            }
            if (dayRewardView != null && dayRewardView.getVisibility() == View.VISIBLE) {
                dayRewardAnim.setVisibility(View.VISIBLE);
                dayRewardAnim.setProgress(0);
            }
        }

    }

    private void showLuckyDayDialog() {
        // Fetches the lucky-day data and shows it in the lucky-list dialog; a parse failure is
        // only logged and no dialog opens.
        RetrofitHttpManager.post("https://api.example/reward/lucky_day_info").execute(new DataCallBack() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            protected void handleResponse(String result) {
                super.onSuccess(result);

                AppLogger.info("getLuckData", result);
                try {
                    LuckListEntry luckList = new Gson().fromJson(result, LuckListEntry.class);
                    DialogHelper.showLuckListDialog(getContext(), luckList);
                } catch (Exception e) {
                    AppLogger.info("getLuckData", e.getMessage());
                }
            }
        });
    }

    private void showForceScrollMsg() {
        // A no-op in review mode. The banner needs a force_video_scroll_msg with a non-empty msg;
        // the question must already be set.
        if (AppConfig.reviewing == 1) {
            return;
        }
        if (question.getData().getForce_video_scroll_msg() != null &&
                !TextUtils.isEmpty(question.getData().getForce_video_scroll_msg().getMsg())) {
            ImageLoader.load(scrollMsgIcon, question.getData().getForce_video_scroll_msg().getHead());
            scrollMsgText.setText(Html.fromHtml(question.getData().getForce_video_scroll_msg().getMsg()));
            // The Lottie burst plays only on API levels above N; the banner itself appears on all
            // versions.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                boomAnim.setVisibility(View.VISIBLE);
                boomAnim.setAnimation("boom.json");
                boomAnim.setImageAssetsFolder("images_boom/");
                boomAnim.playAnimation();
            }

            barrageLayout.setVisibility(View.VISIBLE);
            // The 2300 ms hide matches the scale timeline: 500 ms in, a 1300 ms hold after it
            // ends, then 500 ms out, 500 + 1300 + 500 = 2300.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boomAnim.setVisibility(View.GONE);
                    barrageLayout.setVisibility(View.GONE);
                    boomAnim.cancelAnimation();
                }
            }, 2300);
            barrageLayout.setVisibility(View.VISIBLE);
            ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(500);
            barrageLayout.setAnimation(scaleAnimation);
            scaleAnimation.start();
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ScaleAnimation scaleAnimation2 = new ScaleAnimation(1f, 0f, 1f, 0f,
                                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnimation2.setDuration(500);
                            barrageLayout.setAnimation(scaleAnimation2);
                            scaleAnimation2.start();
                            scaleAnimation2.setFillAfter(true);
                        }
                    }, 1300);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The background sound plays together with the banner.
            AudioPlayer.getBackgroundInstance().playRawResource(getActivity(), R.raw.boom_bg);
        }
    }

    @Override
    public String getPageName() {
        // Page name "p_answer", returned to BaseFragment.
        return "p_answer";
    }

    /**
     * 信息流广告加载回调
     */
    static class DrawAdListener implements UnionDrawVideoAd.UnionDrawVideoAdListener {
        /**
         * A random range picks the ad spacing. insertPosition starts at one spacing and advances
         * per rendered ad.
         */
        int insertRange = DrawAdLoader.getInsertRange();
        /**
         * Example: if randomOffset returns 3 and adInsertOffset is 1, the first rendered ad lands
         * at index 4.
         */
        int insertPosition = DrawAdLoader.randomOffset(insertRange);
        WeakReference<FastPlayVideoFragmentNew> ownerRef;

        public DrawAdListener(FastPlayVideoFragmentNew fragment) {
            ownerRef = new WeakReference<>(fragment);
        }

        @Override
        public void onError(int code, String message) {
            // Load errors are only logged; the loading flags set by the feed request were already
            // cleared by its success handler.
            if (ownerRef != null
                    && ownerRef.get() != null
                    ) {
                Log.e("DrawVideoActivity", code + " : " + message);
                AppLogger.info("fetchDrawFeedAd", "视频信息流广告加载失败,code :" + code + ", msg :" + message);
            }
        }

        /**
         * 在指定位置上插入广告数据
         *
         * @param insertPosition 插入位置
         * @param ad      广告数据
         */
        private void insertAd(int insertPosition, UnionDrawVideoAd ad) {
            // 插入到视频列表的指定位置
            if (ownerRef.get().videoList == null
                    ) {
                // The caller has checked that the fragment is still reachable; this only guards
                // against a null list.
                return;
            }
            // The target index may equal the size, which appends. With 10 items and offset 1,
            // position 9 inserts at 10, while position 10 is skipped.
            if ((ownerRef.get().adInsertOffset + insertPosition) <= ownerRef.get().videoList.size()) {
                AppLogger.info("fetchDrawFeedAd", "insertPosition:" + (ownerRef.get().adInsertOffset + insertPosition));
                ownerRef.get().videoList.add(ownerRef.get().adInsertOffset + insertPosition, new VideoItemEntity(null, VideoAdEntity.SHORT_VIDEO_AD_TYPE, ad));
            }
        }

        /**
         * Clears the loading flags, then attaches a listener to each ad; empty or null lists end
         * here.
         */
        @Override
        public void onLoad(List<UnionDrawVideoAd> adList) {
            if (ownerRef != null
                    && ownerRef.get() != null
                    ) {
                ownerRef.get().setLoadingState(false);
                AppLogger.debug("fetchDrawFeedAd", " list.size=" + adList.size());
                if (adList == null || adList.isEmpty()) {
                    AppLogger.debug("fetchDrawFeedAd", " ad is null!");
                    return;
                }
                for (int i = 0; i < adList.size(); i++) {
                    final UnionDrawVideoAd ad = adList.get(i);
                    // 设置广告的交互监听回调
                    ad.setInteractionListener(new UnionDrawVideoAd.InteractionListener() {
                        // Ads are inserted in render order. With a start of 3 and a random step of
                        // 2 (+1 = 3), ads go to indices 4 and then 7 in a list that has already
                        // grown by one.
                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            if (ownerRef.get() == null) {
                                return;
                            }
                            AppLogger.debug("fetchDrawFeedAd", "onRenderSuccess  ");
                            // 插入到视频列表的指定位置
                            insertAd(insertPosition, ad);
                            // 每个广告插入视频列表以后，下一个广告间隔 randomOffset(insertRange)+1。
                            insertPosition += (DrawAdLoader.randomOffset(insertRange) + 1);
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {

                        }

                        @Override
                        public void onAdShow(View view, int type) {

                        }

                        @Override
                        public void onAdClick(View view, int type) {

                        }

                    });

                }
            }
        }
    }

}
