/*
 * Starts an ACTION_VIEW Intent from the given Activity for the URL, parsed with Uri.parse.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class LinkOpener {
    /** Opens url in a browser. */
    public static void openLink(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
