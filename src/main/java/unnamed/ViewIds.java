package unnamed;

import com.brarelix.house.ads.R;

public class ViewIds {
    public static final int image = R.id.image;
    public static final int button_close = R.id.button_close;
    public static final int surfaceView = R.id.surfaceView;
    public static final int textCount = R.id.textCount;
}
