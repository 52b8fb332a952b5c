/*
 * Tests the portrait and landscape video ad Activities with Robolectric's ShadowMediaPlayer, which
 * plays media registered per URL instead of fetching it. The checks cover playback start, the
 * countdown, close hidden and back ignored until the wait ends, the longer wait with Extra4, an
 * early completion, a playback error, taps and listener handling.
 */
package com.brarelix.house.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.brarelix.house.ads.HouseAds.VideoActivityLandscape;
import com.brarelix.house.ads.HouseAds.VideoActivityPotrait;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Map;

import unnamed.HouseVideoAdManager;

public class VideoTest extends AdTestSupport {

    /**
     * These URLs are never fetched; setUp registers a duration for each, which is all the shadow
     * player serves.
     */
    private static final String VIDEO = "http://127.0.0.1:8000/ad.mp4";
    private static final String SHORT_VIDEO = "http://127.0.0.1:8000/short.mp4";
    private static final String SLOW_VIDEO = "http://127.0.0.1:8000/slow.mp4";

    private ShadowMediaPlayer player;

    @Before
    public void setUp() {
        // Keeps the shadow of the most recently created player, so player refers to the latest ad
        // shown.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new MediaInfo(60_000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SHORT_VIDEO), new MediaInfo(2_000, 0));
        // MediaInfo takes the duration, then the preparation delay: this one is 60 s long and
        // takes 1 s to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SLOW_VIDEO), new MediaInfo(60_000, 1_000));
    }

    private Activity show(Class<? extends Activity> activity, String url, Boolean extended) {
        HouseVideoAdManager.getInstance().setListener(listener);
        return start(activity, url, extended);
    }

    private Activity ended() {
        Activity ad = show(VideoActivityPotrait.class, VIDEO, null);
        idle(6_000);
        return ad;
    }

    /** Checks that close is hidden and back does nothing, moves the clock by millis, checks that close shows. */
    private void waitsFor(Activity ad, long millis) {
        // For millis 6000: at 5900 close is hidden and back leaves the ad open, and at 6000 close
        // shows; events still holding only ON_SHOW proves back told nothing.
        idle(millis - 100);
        assertFalse(closeShows(ad));
        ad.onBackPressed();
        assertFalse(ad.isFinishing());
        idle(100);
        assertTrue(closeShows(ad));
        assertEquals(List.of("ON_SHOW"), events);
    }

    @Test
    public void playsAndCountsDownSixSecondsWithoutExtra4BeforeItMayClose() {
        Activity ad = show(VideoActivityPotrait.class, VIDEO, null);
        assertEquals(State.STARTED, player.getState());
        // The text reads 5 at once and 2 after 3 s, one step per second, while close waits a full
        // 6 s.
        assertEquals("5", ((TextView) view(ad, R.id.textCount)).getText().toString());
        assertFalse(HouseVideoAdManager.getInstance().hasListener());
        idle(3_000);
        assertEquals("2", ((TextView) view(ad, R.id.textCount)).getText().toString());
        waitsFor(ad, 3_000);
    }

    @Test
    public void longCountdownIsTwentySecondsInPortraitAndThirtyInLandscape() {
        // Map.of has no fixed order, so events is cleared at the top of each pass.
        for (Map.Entry<Class<? extends Activity>, Integer> wait : Map.<Class<? extends Activity>, Integer>of(
                VideoActivityPotrait.class, 20_000, VideoActivityLandscape.class, 30_000).entrySet()) {
            events.clear();
            waitsFor(show(wait.getKey(), VIDEO, true), wait.getValue());
        }
    }

    @Test
    public void videoShorterThanTheCountdownEndsTheWaitWhenItCompletes() {
        // The 2 s video ends well before the 30 s landscape wait, and close shows when it
        // completes, at 2 s.
        waitsFor(show(VideoActivityLandscape.class, SHORT_VIDEO, true), 2_000);
        assertEquals(State.PLAYBACK_COMPLETED, player.getState());
    }

    @Test
    public void playbackErrorReleasesThePlayerAndClosingWaitsForTheCountdown() {
        // The error is raised straight after start, with no clock moved, so the 1 s preparation
        // delay has not elapsed.
        Activity ad = show(VideoActivityPotrait.class, SLOW_VIDEO, null);
        // Released, the player no longer reaches onCompletion, which would end the wait at once.
        player.invokeErrorListener(1, 0);
        waitsFor(ad, 6_000);
    }

    @Test
    public void tappingTheVideoRecordsTheClickOpensTheLinkAndCloses() {
        Activity ad = show(VideoActivityLandscape.class, VIDEO, null);
        // No clock is moved, so the tap lands during the countdown.
        view(ad, R.id.surfaceView).performClick();
        assertEquals(List.of("VideoClick: Sale"), analytics());
        assertEquals("https://example.com/buy", opened(ad));
        assertClosed(ad);
    }

    @Test
    public void closeButtonAndBackCloseOnceTheCountdownEnds() {
        Activity ad = ended();
        view(ad, R.id.button_close).performClick();
        assertClosed(ad);
        ad = ended();
        ad.onBackPressed();
        assertClosed(ad);
    }

    @Test
    public void listenerIsTakenOnceAndOnlyAnAdEventListenerIsTold() {
        show(VideoActivityPotrait.class, VIDEO, null);
        Activity second = start(VideoActivityLandscape.class, VIDEO, null);
        HouseVideoAdManager.getInstance().setListener("not a listener");
        Activity third = start(VideoActivityPotrait.class, VIDEO, null);
        assertFalse(HouseVideoAdManager.getInstance().hasListener());
        // The first back falls within the countdown and is ignored; after 6 s of clock both ads
        // accept back, yet neither was told anything, leaving only the first ad's ON_SHOW.
        second.onBackPressed();
        idle(6_000);
        second.onBackPressed();
        third.onBackPressed();
        assertTrue(second.isFinishing() && third.isFinishing());
        assertEquals(List.of("ON_SHOW"), events);
    }
}
