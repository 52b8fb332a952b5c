/*
 * Keeps one shared listener slot typed as Object, which callers set and later read, test and
 * clear; nothing here checks the stored object's type, and null counts as no listener.
 */
package unnamed;

/** Holds the listener that the next interstitial takes. */
public class HouseAdManager {

    private static final HouseAdManager instance = new HouseAdManager();

    private Object listener;

    protected HouseAdManager() {
    }

    public static HouseAdManager getInstance() {
        return instance;
    }

    public void setListener(Object listener) {
        this.listener = listener;
    }

    public boolean hasListener() {
        return listener != null;
    }

    public Object getListener() {
        return listener;
    }

    public void clearListener() {
        listener = null;
    }
}
