/*
 * Base for Robolectric UI tests. Each test is pointed at a local stub API server through a system
 * property, and the main looper is driven by hand, by idling, polling or drawing frames, so that
 * asynchronous fetches, fragment transactions and animations finish before assertions. Subclasses
 * use launch() first, then screen(), click() and frames() to move through the app.
 */
package rallabex.droid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import rallabex.droid.api.RallabexApiCall;
import rallabex.stub.StubApiServer;

/** Starts the app as its users do, against the stub API server, and waits as a phone would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one stub server serves every test in the JVM instead of one per test.
     */
    private static String stubUrl;
    protected String base;

    @Before
    public void pointAtStub() throws IOException {
        if (stubUrl == null) {
            stubUrl = new StubApiServer(0, Paths.get("stubs/data")).start();
        }
        // The property is reset before every test, because some tests point it at other servers
        // and would otherwise leak into later ones.
        base = stubUrl;
        System.setProperty(RallabexApiCall.SERVER_PROPERTY, base);
    }

    /** A stub server whose data folder holds only this file (its images are all missing). */
    protected static String stubWith(String file, String json) throws IOException {
        // A fresh temporary folder holds only this file, so every other endpoint of this server
        // has no data.
        Path dir = Files.createTempDirectory("stub");
        Files.write(dir.resolve(file), json.getBytes(StandardCharsets.UTF_8));
        return new StubApiServer(0, dir).start();
    }

    /** An address where no server answers. */
    public static String serverDown() throws IOException {
        // Port 0 gets a free port; the socket closes on return, leaving that port with no
        // listener, so connections are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Launches MainActivity and waits until the home screen's banner fetch has ended. */
    protected static MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Assumes the home screen has shown a dialog during its fetch; the latest dialog closing
        // marks that the fetch ended.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    protected static Fragment screen(FragmentActivity activity) {
        // Idling first lets pending fragment transactions commit before the container is read.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (a few seconds at most). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 250 rounds with a 20 ms sleep each give about five seconds for background threads to
        // answer before the test fails.
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            // The real sleep lets worker threads, such as the stub server's replies, make progress
            // between looper idles.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Draws n frames, so that layouts and the drawer move. */
    protected static void frames(Activity activity, int n) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view, so it must already be laid out with a nonzero
        // size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < n; i++) {
            decor.draw(new Canvas(bitmap));
            // Each frame advances the looper clock by 16 ms, so 60 frames give about one second of
            // animation time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }
}
