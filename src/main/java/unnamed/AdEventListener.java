package unnamed;

/** Implemented by the app: told "ON_SHOW" and "ON_CLOSE" by the ad Activities. */
public interface AdEventListener {
    void onAdEvent(String event);
}
