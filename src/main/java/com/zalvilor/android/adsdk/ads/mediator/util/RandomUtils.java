/*
 * Draws random integers in a half-open range from one shared Random.
 */
package com.zalvilor.android.adsdk.ads.mediator.util;

import java.util.Random;

public class RandomUtils {

    private static final String TAG = "RandomUtils";

    private static final Random RANDOM = new Random();

    /**
     * Throws when start is negative or above end, and returns start when they are equal. Otherwise
     * end is excluded, so (2, 5) yields 2, 3 or 4.
     */
    public static int nextInt(int startNum, int endNum) {
        if(startNum < 0 || startNum > endNum){
            throw new IllegalArgumentException("参数必须是大于0，且开始数 < 结束数");
        }
        if (startNum == endNum) {
            return startNum;
        }
        return startNum + RANDOM.nextInt(endNum - startNum);
    }

}
