/*
 * Plays a video ad on a SurfaceView behind a countdown, and reports its lifecycle to an optional
 * AdEventListener taken from the HouseVideoAdManager singleton. onCreate takes the listener, sends
 * ON_SHOW, reads the label, video URL, click URL and extended flag from the Intent, starts
 * asynchronous MediaPlayer preparation and starts a one-second CountDownTimer. Whichever comes
 * first, the timer finishing or the video completing, calls showEndState, which sets completed and
 * swaps the countdown for the close button; until then, back presses are ignored. Tapping the
 * video logs VideoClick, opens the click URL and closes the ad. onDestroy cancels the timer and
 * releases the player.
 */
package com.brarelix.house.ads.HouseAds;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarelix.house.ads.Analistic.Stuff;
import com.brarelix.house.ads.R;

import java.io.IOException;

import unnamed.LinkOpener;
import unnamed.AnalyticsLogger;
import unnamed.DebugLogger;
import unnamed.AdEventListener;
import unnamed.HouseVideoAdManager;

public class VideoActivityLandscape extends AppCompatActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private String label, videoUrl, clickUrl;
    private boolean extended, completed = false;
    private long durationMs;

    private ImageView closeButton;
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private TextView countView;
    private AdEventListener listener;

    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.house_video_potrait);

        // The manager is cleared whatever the type of the listener it holds, but only an
        // AdEventListener is kept, so any other type means no events are sent.
        if (HouseVideoAdManager.getInstance().hasListener()) {
            if (HouseVideoAdManager.getInstance().getListener() instanceof AdEventListener)
                listener = (AdEventListener) HouseVideoAdManager.getInstance().getListener();
            HouseVideoAdManager.getInstance().clearListener();
        }

        if (listener != null) listener.onAdEvent("ON_SHOW");

        label = getIntent().getStringExtra("Extra1");
        videoUrl = getIntent().getStringExtra("Extra2");
        clickUrl = getIntent().getStringExtra("Extra3");
        // When Extra4 is absent, the default of false selects the short countdown.
        extended = getIntent().getBooleanExtra("Extra4", false);

        surfaceView = findViewById(R.id.surfaceView);
        countView = findViewById(R.id.textCount);
        closeButton = findViewById(R.id.button_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onAdEvent("ON_CLOSE");
                finish();
            }
        });

        completed = false;

        // Preparation starts here and runs independently of the countdown that starts below.
        setupViews();

        // The close button stays hidden until the countdown or the video ends
        closeButton.setVisibility(View.GONE);
        countView.setVisibility(View.VISIBLE);

        // The countdown length sets how long the close button stays hidden: 30 000 ms when
        // extended, otherwise 6 000 ms.
        if (extended)
            durationMs = 30 * 1000;  // 30 sec
        else durationMs = 6 * 1000;

        countDownTimer = new CountDownTimer(durationMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 5 400 ms left shows 5.
                countView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // If the timer ends first, the ad becomes closable while playback may still be
                // running.
                showEndState();
            }
        };

        countDownTimer.start();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until showEndState sets completed, so it cannot skip the countdown.
        if (completed) {
            finish();
            if (listener != null) listener.onAdEvent("ON_CLOSE");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onFinish from touching views after destruction.
        if (countDownTimer != null) countDownTimer.cancel();
        releasePlayer();
        listener = null;
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Once playback starts, the prepared and error listeners are detached, so later errors no
        // longer reach onError.
        if (!mediaPlayer.isPlaying()) mediaPlayer.start();
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnPreparedListener(null);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When the video ends early, it makes the ad closable, and the timer is cancelled so its
        // onFinish does not run again.
        showEndState();
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // releasePlayer detaches the completion listener before this returns false, so
        // onCompletion does not follow and only the countdown leads to the end state.
        releasePlayer();
        return false;
    }

    void preparePlayer() {
        // Releasing any earlier player first keeps at most one MediaPlayer in the field.
        releasePlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(videoUrl);
            mediaPlayer.setOnCompletionListener(this);
            // prepareAsync returns at once; onPrepared or onError follows later.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setupViews() {
        preparePlayer();
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The surface may appear before or after preparation finishes, so the display is
                // attached whenever it is created; the null check covers a player that onError has
                // released.
                if (mediaPlayer != null)
                    mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                DebugLogger.log("Surface destroyed");
                if (mediaPlayer != null) {
                    try {
                        // The display is detached as the surface goes away, and any exception is
                        // logged to analytics rather than thrown.
                        mediaPlayer.setDisplay(null);
                        if (mediaPlayer.isPlaying())
                            mediaPlayer.pause();
                    } catch (Exception e) {
                        AnalyticsLogger.logException(Stuff.appContext, e);
                    }
                }
            }
        });
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent(Stuff.appContext, "VideoClick", label);
                LinkOpener.openLink(VideoActivityLandscape.this, clickUrl);
                finish();
                if (listener != null) listener.onAdEvent("ON_CLOSE");
            }
        });
    }

    private void showEndState() {
        // Both the timer and onCompletion can call this, and running it twice gives the same
        // result.
        completed = true;
        countView.setText("0");
        countView.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
    }

    void releasePlayer() {
        if (mediaPlayer != null) {
            // Listeners are cleared before release, and nulling the field makes later null checks
            // skip the released player.
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
