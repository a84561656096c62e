package ads.loader;

import com.callevex.video.lottery.LotteryInfoEntity;

import java.util.List;

/**
 * Slot list of the lucky-draw wheel (reward/lucky_draw_info), fetched once by LotteryDialog and
 * shared by every later dialog of the process.
 */
public class LotteryData {
    public static List<LotteryInfoEntity> infoList;
}
