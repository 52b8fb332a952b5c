/*
 * Shows a landscape image ad and reports ON_SHOW and ON_CLOSE to an optional AdEventListener taken
 * from the HouseAdManager singleton. onCreate takes that listener, sends ON_SHOW, reads the label,
 * image URL and click URL from the Intent, and loads the image with Picasso. Tapping the image
 * logs InterClick, opens the click URL and closes the ad. The close button and the back key only
 * close it, and each close path finishes the activity before sending ON_CLOSE.
 */
package com.brarelix.house.ads.HouseAds;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarelix.house.ads.Analistic.Stuff;
import com.brarelix.house.ads.R;
import com.squareup.picasso.Picasso;

import unnamed.HouseAdManager;
import unnamed.LinkOpener;
import unnamed.AnalyticsLogger;
import unnamed.AdEventListener;

public class InterstitialActivityLandscape extends AppCompatActivity {

    private AdEventListener listener;
    private String label, clickUrl;

    @Override
    public void onBackPressed() {
        finish();
        if (listener != null) listener.onAdEvent("ON_CLOSE");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.house_landscape_interstitial);

        // The manager is cleared whatever the type of the listener it holds, but only an
        // AdEventListener is kept; any other type means this ad sends no events.
        if (HouseAdManager.getInstance().hasListener()) {
            if (HouseAdManager.getInstance().getListener() instanceof AdEventListener)
                listener = (AdEventListener) HouseAdManager.getInstance().getListener();
            HouseAdManager.getInstance().clearListener();
        }

        if (listener != null) listener.onAdEvent("ON_SHOW");
        ImageView imageView = findViewById(R.id.image);
        ImageView button = findViewById(R.id.button_close);
        // A missing extra comes back as null.
        String url = getIntent().getStringExtra("Extra2");
        label = getIntent().getStringExtra("Extra1");
        clickUrl = getIntent().getStringExtra("Extra3");

        Picasso.get().load(url).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent(Stuff.appContext, "InterClick", label);
                LinkOpener.openLink(InterstitialActivityLandscape.this, clickUrl);
                finish();
                if (listener != null) listener.onAdEvent("ON_CLOSE");
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                if (listener != null) listener.onAdEvent("ON_CLOSE");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dropping the reference stops the destroyed activity from holding on to the caller's
        // listener.
        listener = null;
        super.onDestroy();
    }
}
