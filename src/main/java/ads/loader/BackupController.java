package ads.loader;

import com.liquid.union.sdk.UnionRewardVideoAd;

import java.util.List;

/**
 * Takes over a load the primary source cannot serve: failures, placeholder payloads, backup
 * lists and the buffered SSP feed ad.
 */
public interface BackupController {

    void requestBackup(String source);

    void requestBackup(String payload, String extraInfo);

    void dispatchBackup(List<String> payloadList, UnionRewardVideoAd ad);

    void onExtraInfo(String extraInfo);

    void onLoaded();

    boolean isDisabled();

    void useSspForLoadFail();

    void resetBufferAd(String bufferKey, FeedAdWrapper feedAd);
}
