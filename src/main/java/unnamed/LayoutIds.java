package unnamed;

import com.brarelix.house.ads.R;

public class LayoutIds {
    public static final int house_interstitial_potrait = R.layout.house_interstitial_potrait;
    public static final int house_landscape_interstitial = R.layout.house_landscape_interstitial;
    public static final int house_video_potrait = R.layout.house_video_potrait;
}
