/*
 * Tests the portrait and landscape interstitial Activities against a small PNG loaded from a
 * temporary file. The checks are that the image appears at its real size, ON_SHOW reaches the
 * listener, the close button shows, a tap records analytics and opens the click URL, and close and
 * back finish at once. show registers the listener, starts the ad and waits for Picasso before
 * each check.
 */
package com.brarelix.house.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.brarelix.house.ads.HouseAds.InterstitialActivityLandscape;
import com.brarelix.house.ads.HouseAds.InterstitialActivityPotrait;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import unnamed.HouseAdManager;

public class InterstitialTest extends AdTestSupport {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final List<Class<? extends Activity>> BOTH =
            List.of(InterstitialActivityPotrait.class, InterstitialActivityLandscape.class);

    private String imageUrl;

    @Before
    public void setUp() throws Exception {
        // Picasso takes its Context from this provider, so it must be registered before any ad
        // loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        File png = folder.newFile("ad.png");
        // An 8 by 5 RGB image, all black, given as a file: URI so no network is needed; the size
        // checks below rely on these numbers.
        ImageIO.write(new BufferedImage(8, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        imageUrl = png.toURI().toString();
    }

    private Activity show(Class<? extends Activity> activity) throws InterruptedException {
        // Set before every start, because the Activity clears the slot as it takes the listener,
        // as the hasListener check shows.
        HouseAdManager.getInstance().setListener(listener);
        Activity ad = start(activity, imageUrl, null);
        awaitImage(ad);
        return ad;
    }

    @Test
    public void showsTheImageAndTellsTheListenerOnShowInBothOrientations() throws Exception {
        for (Class<? extends Activity> activity : BOTH) {
            events.clear();
            Activity ad = show(activity);
            Drawable drawable = ((ImageView) view(ad, R.id.image)).getDrawable();
            assertNotNull(activity.getSimpleName(), drawable);
            assertEquals(8, drawable.getIntrinsicWidth());
            assertEquals(5, drawable.getIntrinsicHeight());
            assertEquals(List.of("ON_SHOW"), events);
            assertFalse(HouseAdManager.getInstance().hasListener());
            assertTrue(closeShows(ad));
        }
    }

    @Test
    public void tappingTheImageRecordsTheClickOpensTheLinkAndCloses() throws Exception {
        for (Class<? extends Activity> activity : BOTH) {
            ShadowLog.clear();
            Activity ad = show(activity);
            view(ad, R.id.image).performClick();
            // The Extra1 label is logged with the click, and the URL opened is the Extra3 click
            // URL, not the image URL.
            assertEquals(List.of("InterClick: Sale"), analytics());
            assertEquals("https://example.com/buy", opened(ad));
            assertClosed(ad);
        }
    }

    @Test
    public void closeButtonAndBackDismissAtOnce() throws Exception {
        for (Class<? extends Activity> activity : BOTH) {
            Activity ad = show(activity);
            view(ad, R.id.button_close).performClick();
            assertClosed(ad);
            // assertClosed has already cleared events, so the second ad of the iteration starts
            // from an empty list.
            ad = show(activity);
            ad.onBackPressed();
            assertNull(opened(ad));
            assertClosed(ad);
        }
    }

    @Test
    public void listenerIsTakenOnceAndOnlyAnAdEventListenerIsTold() throws Exception {
        // Only this first ad gets the listener; second starts with an empty slot, and third takes
        // a String, which clears the slot but is never told anything. Closing both therefore adds
        // no ON_CLOSE, and events holds only the first ad's ON_SHOW.
        show(InterstitialActivityPotrait.class);
        Activity second = start(InterstitialActivityLandscape.class, imageUrl, null);
        HouseAdManager.getInstance().setListener("not a listener");
        Activity third = start(InterstitialActivityPotrait.class, imageUrl, null);
        assertFalse(HouseAdManager.getInstance().hasListener());
        view(second, R.id.button_close).performClick();
        third.onBackPressed();
        assertTrue(second.isFinishing() && third.isFinishing());
        assertEquals(List.of("ON_SHOW"), events);
    }
}
