/*
 * Runs one ad Activity by hand under Robolectric and prints what happens. main packs its arguments
 * into a system property and runs the show test through JUnitCore. show reads them back, registers
 * a printing listener with the image or video manager and starts the Activity with the extras. It
 * then waits for the image or the countdown, performs the chosen tap, and prints the analytics,
 * the opened URL and whether the Activity is finishing.
 */
package com.brarelix.house.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.brarelix.house.ads.Analistic.Stuff;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.AdEventListener;
import unnamed.HouseAdManager;
import unnamed.HouseVideoAdManager;

/**
 * Shows one ad the way an app does, with Robolectric standing in for the Android host and its
 * ShadowMediaPlayer for the device's video decoder, then taps it. Arguments: the Activity's name,
 * the label, the image or video URL, the click URL, the long countdown (true or false), the
 * video's length in ms, and what to tap (ad, close or back).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAd {

    public static void main(String[] args) {
        // JUnitCore passes no arguments to a test, so they travel joined by spaces; an argument
        // containing a space is split again by show and shifts every later one.
        System.setProperty("showad.args", String.join(" ", args));
        Result result = new JUnitCore().run(ShowAd.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        // Exit status is 0 when the test passed and 1 otherwise, after each failure's trace is
        // printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        String[] args = System.getProperty("showad.args").split(" ");
        // An Activity name starting with Video selects the video manager and the player setup.
        boolean video = args[0].startsWith("Video");
        Stuff.appContext = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        HouseAdManager manager = video ? HouseVideoAdManager.getInstance() : HouseAdManager.getInstance();
        // The cast gives the lambda a target type, since setListener takes Object.
        manager.setListener((AdEventListener) event -> System.out.println("event: " + event));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        if (video) {
            ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
            // The player serves the URL in args[2] as media lasting args[5] ms with no preparation
            // delay; a non-numeric length throws here.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(args[2]),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(args[5]), 0));
        }

        Intent intent = new Intent()
                .putExtra("Extra1", args[1]).putExtra("Extra2", args[2])
                .putExtra("Extra3", args[3]).putExtra("Extra4", Boolean.parseBoolean(args[4]));
        Activity activity = Robolectric.buildActivity(
                Class.forName("com.brarelix.house.ads.HouseAds." + args[0]).asSubclass(Activity.class),
                intent).setup().get();
        View close = activity.findViewById(R.id.button_close);
        View ad;
        if (video) {
            ad = activity.findViewById(R.id.surfaceView);
            TextView count = activity.findViewById(R.id.textCount);
            // At most 60 one-second steps, stopping once close shows; player[0] is the shadow of
            // the player the Activity created and must exist for the prints.
            for (int second = 1; !AdTestSupport.closeShows(activity) && second <= 60; second++) {
                System.out.println("countdown: " + count.getText() + ", player: " + player[0].getState());
                AdTestSupport.idle(1_000);
            }
            System.out.println("player: " + player[0].getState()
                    + ", countdown shows: " + (count.getVisibility() == View.VISIBLE));
        } else {
            Drawable drawable = AdTestSupport.awaitImage(activity);
            System.out.println(drawable == null ? "image: not loaded"
                    : "image: " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight());
            ad = activity.findViewById(R.id.image);
        }
        System.out.println("close shows: " + AdTestSupport.closeShows(activity));

        System.out.println("tap: " + args[6]);
        // Any value other than ad or close is taken as back.
        if (args[6].equals("ad")) ad.performClick();
        else if (args[6].equals("close")) close.performClick();
        else activity.onBackPressed();
        for (String event : AdTestSupport.analytics()) System.out.println("analytics: " + event);
        System.out.println("opened (ACTION_VIEW): " + AdTestSupport.opened(activity));
        System.out.println("finishing: " + activity.isFinishing());
    }
}
