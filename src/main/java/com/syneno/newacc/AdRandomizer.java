/*
 * Holds the shared tap counter and its 7-to-8 bounds for ad pacing, and draws a random integer
 * from min to max inclusive.
 */
package com.syneno.newacc;

import android.util.Log;

import java.util.Random;

public class AdRandomizer {
    public static int counter = 0;
    public static boolean enabled = true;
    public static int maxCount = 8;
    public static int minCount = 7;

    public static int randomBetween(int min, int max) {
        int randomNum = new Random().nextInt((max - min) + 1) + min;
        Log.d(" random value", "" + randomNum);
        return randomNum;
    }
}
