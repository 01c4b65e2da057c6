/*
 * Reads the screen width in pixels from the context's display metrics.
 */
package rallabex.droid.widget;

import android.content.Context;

public class Utils {

    /** The screen width in pixels. */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
