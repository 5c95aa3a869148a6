/*
 * Shows a TopOn splash ad over the current activity, with a timed fallback if no ad is shown.
 * showSplashAd does its work on the UI thread: it adds a centered container sized by orientation,
 * schedules jumpToMainActivity after outTime plus 1000 ms, then shows a cached ad or loads one
 * through the Pangle request info. The listener callbacks, the timer and jumpToMainActivity share
 * the static fields: showing an ad cancels the timer, a load error cancels it and jumps at once,
 * and dismissal jumps.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.toutiao.TTATRequestInfo;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;

import java.util.HashMap;
import java.util.Map;

/*
 * 应用打开广告
 * */
public class SplashAd {

    private static LinearLayout linearLayout;
    private static FrameLayout adContainer;
    private static Activity mActivity;
    private static ATSplashAd splashAd;
    private static int screenWidth;
    private static int screenHeight;
    private static String TopOnPlacementId = "YOUR_TOPON_PLACEMENT_ID";

    /**
     * Used twice: as the load timeout passed to ATSplashAd and as the base of the fallback delay,
     * so 4000 gives a 5000 ms fallback.
     */
    private static int outTime = 4000;// 时间
    /**
     * Set by onAdShow or by the first jumpToMainActivity call; it only chooses which message
     * jumpToMainActivity logs.
     */
    static  boolean hasHandleJump = false;
    private static String TAG = "app_TopOnAd_SplashAd";

    public static void showSplashAd(final Activity activity){

        if(activity == null){return;}

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored first because the listener callbacks and jumpToMainActivity read
                // mActivity rather than the parameter.
                mActivity = activity;

                // 配置广告容器
                newBannerContainer(activity);

                // 配置 handler，超时后跳转
                runnable = new Runnable() {
                    public void run() {
                        jumpToMainActivity(); //失败就跳过
                        // Removing the callback after it has run keeps the handler clear if
                        // runnable is later replaced.
                        handler.removeCallbacks(runnable);
                    }
                };
                handler.postDelayed(runnable, (outTime +1000) ); // 比广告加载超时多等 1000 毫秒

                // 加载广告
                ATMediationRequestInfo mediationRequestInfo = new TTATRequestInfo("YOUR_PANGLE_APP_ID", "YOUR_PANGLE_SLOT_ID", false);
                mediationRequestInfo.setAdSourceId("YOUR_AD_SOURCE_ID"); // 穿山甲网络

                // The callbacks read the splashAd field, which is assigned here before loadAd or
                // show can trigger them.
                splashAd = new ATSplashAd(activity, TopOnPlacementId, mediationRequestInfo, new ATSplashAdListener() {
                    @Override
                    public void onAdLoaded() { // 请求成功显示广告
                        Log.e(TAG,"onAdLoaded");
                        // The container is created GONE and is made visible only once there is an
                        // ad to draw into it.
                        adContainer.setVisibility(View.VISIBLE);
                        splashAd.show(mActivity, adContainer);
                    }

                    @Override
                    public void onNoAdError(AdError adError) { // 请求失败
                        Log.e(TAG,"onNoAdError:" + adError.getFullErrorInfo());
                        // Cancelling first keeps the fallback timer from running
                        // jumpToMainActivity a second time.
                        handler.removeCallbacks(runnable);// 去掉定时器进行跳转
                        jumpToMainActivity();
                    }

                    @Override
                    public void onAdShow(ATAdInfo entity) {
                        Log.e(TAG,"onAdShow" + entity);
                        hasHandleJump = true;
                        // A shown ad cancels the fallback, so only onAdDismiss then clears the
                        // container.
                        handler.removeCallbacks(runnable);
                    }

                    @Override
                    public void onAdClick(ATAdInfo entity) {
                        Log.e(TAG,"onAdClick" + entity);
                    }

                    @Override
                    public void onAdDismiss(ATAdInfo entity) {
                        Log.e(TAG,"onAdDismiss" + entity);
                        jumpToMainActivity();
                    }
                }, outTime );

                // Passes the container size computed in newBannerContainer, so the ad is requested
                // at the size it will occupy.
                Map<String, Object> localExtra = new HashMap<>();
                localExtra.put("key_width", screenWidth); // 宽
                localExtra.put("key_height", screenHeight); // 高
                splashAd.setLocalExtra(localExtra);

                // A cached ad is shown at once in the FrameLayout, as a freshly loaded one is, so
                // that closing it clears it.
                if (splashAd.isAdReady()) {
                    Log.i(TAG, "SplashAd is ready to show.");
                    adContainer.setVisibility(View.VISIBLE);
                    splashAd.show(activity, adContainer);
                } else {
                    Log.i(TAG, "SplashAd isn't ready to show, start to request." + screenWidth + "  " + screenHeight );
                    splashAd.loadAd();
                }
                ATSplashAd.checkSplashDefaultConfigList(activity, TopOnPlacementId, null);
            }
        });
    }

    /**
     * Posts to the main looper, whichever thread first initializes this class.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable runnable;

    /**
     * Sizes the ad and locks rotation to the current axis with the sensor variant. For example, a
     * 2400x1080 landscape screen gives 2160x1080 (90% width), and a 1080x2400 portrait screen
     * gives 1080x2040 (85% height). An undefined orientation is treated as portrait.
     */
    private static void newBannerContainer(Activity activity) { // 添加广告容器
        linearLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams linLayoutParam =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        adContainer = new FrameLayout(activity);

        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            screenWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.9);
            screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT){
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            screenHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.85);

        }else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            screenHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.85);
        }

        adContainer.setVisibility(View.GONE);
        // The same fill-parent params serve both the container inside the LinearLayout and the
        // LinearLayout inside the content view.
        adContainer.setLayoutParams(linLayoutParam);
        linearLayout.addView(adContainer);
        linearLayout.setGravity(Gravity.CENTER);
        // addContentView layers the container above the activity's existing content instead of
        // replacing it.
        activity.addContentView(linearLayout, linLayoutParam);
    }


    public static void jumpToMainActivity() { // 跳转方法
        if(hasHandleJump){
            Log.e(TAG,"关闭广告");
        }else {
            hasHandleJump = true;
            Log.e(TAG,"显示失败");
        }
        // The local copy is taken so a null check and the posted Runnable see the same activity;
        // it returns if showSplashAd never stored one.
        final Activity activity = mActivity;
        if(activity == null){return;}
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the ad views are removed; linearLayout and adContainer stay attached to the
                // activity's content.
                adContainer.removeAllViews();
            }
        });
    }

}
