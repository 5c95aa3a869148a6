/*
 * Launches the app's launcher activity under Robolectric and checks, through the views SplashAd
 * adds over the content, how the splash ad is sized, shown and removed. The ad SDK here is the
 * stub, whose loads succeed only while a network is connected and whose shown ad is dismissed
 * after a posted delay. So most tests drive the main looper by hand: idle() runs the posted load,
 * and idleFor() moves the clock past the dismissal. The tests also cover having no network, an ad
 * cached before launch, a null activity, and class loading on a thread without a Looper.
 */
package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.network.toutiao.TTATRequestInfo;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the app from its launcher intent, as the device does (setup() runs the main looper). */
    private Activity start() throws Exception {
        // hasHandleJump is static, so a value left by an earlier launch in the same class loader
        // would otherwise carry over into this one.
        SplashAd.hasHandleJump = false;
        // The activity is resolved from the manifest's launcher entry, so the test follows
        // whichever activity the app really starts with; setup() then takes it through create,
        // start and resume.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    private void noNetwork() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The FrameLayout inside the LinearLayout that SplashAd adds over the content. */
    private static FrameLayout adFrame(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view's first child is the container SplashAd adds, and that container's
        // first child is the ad frame.
        return (FrameLayout) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /**
     * Sizes are compared against the layout params the ad view was added with, in pixels, and
     * exactly one ad view must be present.
     */
    private static void assertAdSized(FrameLayout frame, int width, int height) {
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(1, frame.getChildCount());
        ViewGroup.LayoutParams ad = frame.getChildAt(0).getLayoutParams();
        assertEquals(width, ad.width);
        assertEquals(height, ad.height);
    }

    @Test
    public void startShowsLoadedAdSizedToPortraitScreen() throws Exception {
        FrameLayout frame = adFrame(start());
        // Runs the stub's posted load callback but no delayed task, so the ad is shown and not yet
        // dismissed.
        shadowOf(getMainLooper()).idle();
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // On a 1080 by 1920 screen this expects an ad of 1080 by 1632, since 1920 times 0.85 is
        // 1632.
        assertAdSized(frame, screen.widthPixels, (int) (screen.heightPixels * 0.85));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeAdKeepsNinetyPercentOfWidth() throws Exception {
        FrameLayout frame = adFrame(start());
        shadowOf(getMainLooper()).idle();
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // On a 1920 by 1080 screen this expects 1728 by 1080: width times 0.9, full height.
        assertAdSized(frame, (int) (screen.widthPixels * 0.9), screen.heightPixels);
    }

    @Test
    public void noNetworkGoesStraightOnWithTimerCancelled() throws Exception {
        noNetwork();
        FrameLayout frame = adFrame(start());
        shadowOf(getMainLooper()).idle();
        assertEquals(0, frame.getChildCount());
        // Duration.ZERO means nothing is left queued on the main looper, so no pending timer
        // survived the failed load.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void dismissedAdLeavesNoAdView() throws Exception {
        FrameLayout frame = adFrame(start());
        // Five seconds is past the stub's 3000 ms display time, so its onAdDismiss runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, frame.getChildCount());
    }

    @Test
    public void cachedAdShowsAtOnceInFrameAndIsClearedOnDismiss() throws Exception {
        // Every call on this listener returns null, so the loaded callback is ignored.
        ATSplashAdListener ignored = (ATSplashAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ATSplashAdListener.class}, (proxy, method, args) -> null);
        // The stub keeps ready placements in a static set shared by all ATSplashAd objects, so
        // this load leaves an ad ready for SplashAd, provided it uses the same placement id.
        new ATSplashAd(app, "YOUR_TOPON_PLACEMENT_ID", new TTATRequestInfo("app", "slot", false), ignored, 4000).loadAd();
        shadowOf(getMainLooper()).idle();
        noNetwork(); // a new request would now fail
        FrameLayout frame = adFrame(start());
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // Checked without idling, so the cached ad must have been added during the launch itself.
        assertAdSized(frame, screen.widthPixels, (int) (screen.heightPixels * 0.85));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, frame.getChildCount());
    }

    @Test
    public void nullActivityDoesNothing() {
        SplashAd.showSplashAd(null); // would throw on the missing activity
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void loadsFirstOnThreadWithoutLooper() throws Exception {
        // SplashAd's bytecode is defined again in a fresh loader so its static initialization runs
        // anew, this time on a new thread that has no Looper.
        byte[] code = getClass().getResourceAsStream("SplashAd.class").readAllBytes();
        ClassLoader fresh = new ClassLoader(getClass().getClassLoader()) {{ defineClass(null, code, 0, code.length); }};
        FutureTask<?> load = new FutureTask<>(() -> Class.forName(SplashAd.class.getName(), true, fresh));
        new Thread(load).start();
        // Any exception from that initialization comes back through get() and fails the test.
        load.get();
    }
}
