package unnamed;

/** Holds the listener that the next video ad takes. */
public class HouseVideoAdManager extends HouseAdManager {

    private static final HouseVideoAdManager instance = new HouseVideoAdManager();

    public static HouseVideoAdManager getInstance() {
        return instance;
    }
}
