package ads.loader;

import android.content.Context;

import com.callevex.video.home.play.entity.AnswerEntity;

import java.util.HashMap;

/**
 * The task reward dialog's reward button: plays a reward video and, once it has rewarded, claims
 * the task's ad reward (tasks/ad_reward with the entity's ad_reward_info).
 */
public class AnswerFlowHelper {

    public static void proceed(Context context, final AnswerEntity answerEntity, final String dialogType) {
        AdLoader.getInstance().loadAd(new AdLoader.AdCallback() {
            @Override
            public void onRewardResult(String adType, boolean isReward, int adRewardNum) {
                if (isReward) {
                    RewardApi.addAnswerAdReward(answerEntity, adRewardNum, null);
                }
            }

            @Override
            public void onAdShow(String adType) {
                HashMap<String, String> param = new HashMap<>();
                param.put("dialogType", dialogType);
                TrackerReporter.reportEvent("b_show_video", param);
            }

            @Override
            public void onAdClick(String adType) {
            }

            @Override
            public void onClosed(String adType) {
            }
        }, AdLoader.getRewardSlotId(), null);
    }
}
