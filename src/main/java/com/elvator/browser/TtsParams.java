/*
 * Builds and caches the speech-parameter prefix that callers put before text they send to the
 * speech engine. It is assembled from eight PrefStore values, and clearParams drops the cache so
 * that the next getParams reads them again.
 */
package com.elvator.browser;

import android.annotation.SuppressLint;

import com.elvator.common.PrefStore;
import com.elvator.common.TouchFormActivity;

@SuppressLint({"DefaultLocale"})
public final class TtsParams {
    private static String params = null;

    public static String getParams() {
        if (params == null) {
            int speed = PrefStore.getInstance().get("IvTTSSPEEDValue_b", Integer.valueOf(6));
            // In evaluation mode the stored speed is ignored and 6 is used.
            if (TouchFormActivity.mStaticIsEvaluation) {
                speed = 6;
            }
            // With every stored value at its default this gives
            // "[s6][v8][t5][n0][e0][m3][f1][h0]".
            params = String.format("[s%d][v%d][t%d][n%d][e%d][m%d][f%d][h%d]", speed, PrefStore.getInstance().get("IvTTSVOLUMEValue_b", 8), PrefStore.getInstance().get("IvTTSPITCHValue_b", 5), PrefStore.getInstance().get("IvTTSREADDIGIT_b", 0), PrefStore.getInstance().get("IvTTSVEMODE_b", 0), PrefStore.getInstance().get("IvTTSROLEValue_b", 3), PrefStore.getInstance().get("IvTTSSPEAKSTYLE_b", 1), PrefStore.getInstance().get("IvTTSREADWORD_b", 0));
        }
        return params;
    }

    public static void clearParams() {
        params = null;
    }
}
