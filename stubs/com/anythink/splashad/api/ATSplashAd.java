/*
 * Stand-in for the TopOn ad SDK's splash ad. No ad service is reached: with a network connection
 * a load succeeds, and the ad is a plain placeholder view with the word "AD".
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.AdError;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ATSplashAd {

    private static final String TAG = "ATSplashAd";
    private static final long DISPLAY_MILLIS = 3000;
    // Placements that hold a loaded ad not shown yet, across ATSplashAd objects.
    private static final Set<String> readyPlacements = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementId;
    private final ATMediationRequestInfo requestInfo;
    private final ATSplashAdListener listener;
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * fetchAdTimeout is ignored here, so a load never times out, whereas the TopOn SDK limits the
     * fetch to that many milliseconds.
     */
    public ATSplashAd(Context context, String placementId, ATMediationRequestInfo requestInfo,
                      ATSplashAdListener listener, int fetchAdTimeout) {
        this.context = context;
        this.placementId = placementId;
        this.requestInfo = requestInfo;
        this.listener = listener;
    }

    /**
     * Unboxing throws NullPointerException in this stub when either size key is missing.
     */
    public void setLocalExtra(Map<String, Object> localExtra) {
        width = (Integer) localExtra.get("key_width");
        height = (Integer) localExtra.get("key_height");
    }

    public void loadAd() {
        handler.post(() -> {
            ConnectivityManager connectivity =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                readyPlacements.add(placementId);
                listener.onAdLoaded();
            } else {
                listener.onNoAdError(new AdError("4001", "no network connection"));
            }
        });
    }

    public boolean isAdReady() {
        return readyPlacements.contains(placementId);
    }

    public void show(Activity activity, ViewGroup container) {
        if (!readyPlacements.remove(placementId)) {
            Log.w(TAG, "show: no ad ready for " + placementId);
            return;
        }
        ATAdInfo adInfo = new ATAdInfo(placementId, requestInfo);
        TextView adView = new TextView(activity);
        adView.setText("AD");
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(Color.rgb(25, 90, 170));
        adView.setGravity(Gravity.CENTER);
        adView.setOnClickListener(view -> listener.onAdClick(adInfo));
        container.addView(adView, new ViewGroup.LayoutParams(width, height));
        listener.onAdShow(adInfo);
        handler.postDelayed(() -> listener.onAdDismiss(adInfo), DISPLAY_MILLIS);
    }

    public static void checkSplashDefaultConfigList(Context context, String placementId, Map<String, Object> localExtra) {
        Log.i(TAG, "checkSplashDefaultConfigList: " + placementId
                + (readyPlacements.contains(placementId) ? " has an ad ready" : " has no ad ready"));
    }
}
