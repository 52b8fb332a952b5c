package com.brarelix.house.ads.Analistic;

import android.content.Context;

/** Holds the application Context that the app sets before it shows an ad. */
public class Stuff {
    public static Context appContext;
}
