/*
 * Runs the app to look at it rather than to assert anything. An API address already set as the
 * server property is kept; otherwise a stub server on a free port serves stubs/data. The decor
 * view is drawn into one bitmap each frame while the main looper advances, so banner images can
 * load. The pager's page is read before and after three more seconds of looper time to show
 * whether the banners turn on their own.
 */
package rallabex.droid;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import rallabex.droid.api.RallabexApiCall;
import rallabex.stub.StubApiServer;

/**
 * The app's start here (README): starts the stub API server, points the app at it, launches
 * MainActivity under Robolectric, waits for the home screen, saves target/home.png and prints
 * what the screen shows. Not a test; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // An address given beforehand, for example with -D on the command line, wins over the
        // stub.
        if (System.getProperty(RallabexApiCall.SERVER_PROPERTY) == null) {
            System.setProperty(RallabexApiCall.SERVER_PROPERTY, new StubApiServer(0, Paths.get("stubs/data")).start());
        }
        System.out.println("API server: " + System.getProperty(RallabexApiCall.SERVER_PROPERTY));
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // has a size for the bitmap.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        View indicator = activity.findViewById(R.id.circle_indicator_pager);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Give the banners and their images a few seconds to arrive, drawing as a phone would.
        for (int i = 0; i < 150; i++) {
            decor.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            Thread.sleep(20);
        }
        int first = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass().getSimpleName());
        // A null adapter means no banners arrived and is reported as 0.
        System.out.println("Banners: " + (pager.getAdapter() == null ? 0 : pager.getAdapter().getCount())
                + ", dots: " + ((android.view.ViewGroup) indicator).getChildCount()
                + ", page " + first + " then " + pager.getCurrentItem() + " after 3 s");
        System.out.println("Drawer menus: " + (((android.widget.ExpandableListView) activity.findViewById(R.id.expandable_menu)).getExpandableListAdapter() == null ? 0
                : ((android.widget.ExpandableListView) activity.findViewById(R.id.expandable_menu)).getExpandableListAdapter().getGroupCount()));
        System.out.println("Screenshot: target/home.png");
    }
}
