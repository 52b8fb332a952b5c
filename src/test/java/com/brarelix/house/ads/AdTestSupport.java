/*
 * Base for the Robolectric ad tests: a test sets the application Context, registers listener with
 * a manager, and starts an ad Activity through start with its extras. It then moves the main
 * looper's clock and checks views, the recorded events, the analytics log and started Intents.
 * assertClosed checks and clears events, so one test can show several ads in turn.
 */
package com.brarelix.house.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brarelix.house.ads.Analistic.Stuff;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdEventListener;
import unnamed.AnalyticsLogger;

/** Starts ads as an app does and records what the registered listener is told. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestSupport {

    protected final List<String> events = new ArrayList<>();
    /**
     * Appends each event string in the order told; each test method gets a fresh list, since JUnit
     * builds a new instance per test.
     */
    protected final AdEventListener listener = events::add;

    @Before
    public void setUpApp() {
        Stuff.appContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Extra1 is the label, Extra2 the media URL and Extra3 the click URL; a null extended leaves
     * Extra4 out, and setup() takes the Activity through create, start and resume.
     */
    protected static Activity start(Class<? extends Activity> activity, String url, Boolean extended) {
        Intent intent = new Intent().putExtra("Extra1", "Sale").putExtra("Extra2", url)
                .putExtra("Extra3", "https://example.com/buy");
        if (extended != null) intent.putExtra("Extra4", extended);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Checks that the ad finished and that its listener was told ON_SHOW, then ON_CLOSE. */
    protected void assertClosed(Activity ad) {
        assertTrue(ad.isFinishing());
        assertEquals(List.of("ON_SHOW", "ON_CLOSE"), events);
        events.clear();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Moves the clock until Picasso has set the ad's image, for a few seconds at most. */
    protected static Drawable awaitImage(Activity activity) throws InterruptedException {
        ImageView image = (ImageView) view(activity, R.id.image);
        // At most 200 rounds of 25 ms real sleep plus 100 ms of looper time, so about 5 s of wall
        // time and 20 s of clock; returns null if nothing loaded.
        for (int i = 0; image.getDrawable() == null && i < 200; i++) {
            Thread.sleep(25);
            idle(100);
        }
        return image.getDrawable();
    }

    protected static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    protected static boolean closeShows(Activity activity) {
        return view(activity, R.id.button_close).getVisibility() == View.VISIBLE;
    }

    protected static List<String> analytics() {
        List<String> logged = new ArrayList<>();
        // Collects only the messages, in AnalyticsLogger's "event: label" form, for example
        // InterClick: Sale.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AnalyticsLogger.TAG)) logged.add(item.msg);
        return logged;
    }

    /** The URL that the activity opened with ACTION_VIEW, or null. */
    protected static String opened(Activity activity) {
        // getNextStartedActivity removes the Intent it returns, so a second call sees the next
        // started Activity, or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getDataString() : null;
    }
}
