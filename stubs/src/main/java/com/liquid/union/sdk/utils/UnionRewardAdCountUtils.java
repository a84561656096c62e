// Stand-in for the Liquid Union SDK counter of reward ads handed out in this process.
package com.liquid.union.sdk.utils;

public class UnionRewardAdCountUtils {

    private static int rewardAdCount;

    public static void addRewardAdCount() {
        rewardAdCount++;
    }

    public static int getRewardAdCount() {
        return rewardAdCount;
    }
}
