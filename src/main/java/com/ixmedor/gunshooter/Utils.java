/*
 * Static counter that paces interstitials for every caller: starting from 1, the fifth call
 * returns true and resets it to 0, then every sixth call does.
 */
package com.ixmedor.gunshooter;

import base.BaseHelper;

public class Utils extends BaseHelper {

    private static int adCounter = 1;

    static boolean shouldShowAd()
    {
        boolean result = false;
        if (adCounter > 4)
        {
            result = true;
            adCounter = 0;
        }
        else
        {
            adCounter++;
        }
        return result;
    }

}
