/*
 * Tests the share button on a news detail and on its photo screen. Every press passes through
 * TedPermission's storage request, writes the images into TEST under the shadow external storage,
 * and ends in a chooser that wraps an ACTION_SEND_MULTIPLE intent carrying content URIs. host()
 * registers TedPermission's provider and plants old.png. The folder is shared by all tests, so the
 * exact folder listings show that each share empties it before saving. share() grants the
 * permissions, or denies them and plays the user's refusal through. chooserStreams() polls until
 * the chooser starts. The other tests cover refusal, feeds whose images fail, and leaving during
 * the download.
 */
package rallabex.droid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;


public class ShareTest extends AppTestBase {
    /**
     * The order matters: the two denied results given to TedPermission match these entries by
     * position, and the toast text lists them in this order.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private Application app;
    private File folder;

    @Before
    public void host() throws Exception {
        // a phone creates the manifest's providers itself; Robolectric leaves that to its host
        Robolectric.setupContentProvider(TedPermissionProvider.class, "rallabex.droid.tedpermissionprovider");
        app = RuntimeEnvironment.getApplication();
        // one storage folder for all tests: FileProvider keeps the roots it found first
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/sdcard").toAbsolutePath());
        folder = new File(Environment.getExternalStorageDirectory(), "TEST");
        folder.mkdirs();
        // A one-byte stale file; its absence from the listings after a share shows the folder was
        // cleared first.
        Files.write(folder.toPath().resolve("old.png"), new byte[1]);
    }

    /** Presses share and answers TedPermission's request for the storage permissions. */
    private void share(MainActivity activity, boolean grant) {
        if (grant) {
            // The permissions are set before the click, yet TedPermission still starts its own
            // activity; creating that activity below lets it see the grant and continue.
            shadowOf(app).grantPermissions(STORAGE);
        } else {
            shadowOf(app).denyPermissions(STORAGE);
        }
        click(activity, R.id.share_image);
        // getNextStartedActivity removes the intent it returns, so the later checks see only
        // activities started after this one.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
        // Robolectric records started activities but doesn't launch them, so TedPermission's
        // activity is built by hand from the recorded intent.
        TedPermissionActivity ted = Robolectric.buildActivity(TedPermissionActivity.class, ask).create().get();
        if (!grant) {
            // the user refuses the system's request, then closes TedPermission's denied message
            ShadowActivity.PermissionsRequest request = shadowOf(ted).getLastRequestedPermission();
            ted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            shadowOf(app).clearNextStartedActivities(); // the system's permission request
        }
    }

    /** The chooser's content URIs, once it is started. */
    private ArrayList<Uri> chooserStreams() throws Exception {
        // A one-element array so the polling lambda can store the intent it finds.
        Intent[] chooser = new Intent[1];
        // The chooser starts only once the images are saved, so this waits rather than checking
        // once.
        waitUntil(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser holds the real ACTION_SEND_MULTIPLE intent in EXTRA_INTENT, and that intent
        // holds the URIs in EXTRA_STREAM.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void detailShareSendsEachImageOfTheItem() throws Exception {
        MainActivity activity = launch();
        NewsTest.openRow(activity, NewsTest.openNews(activity), 0);
        share(activity, true);
        ArrayList<Uri> streams = chooserStreams();
        String[] files = folder.list();
        // The listing's order depends on the file system, so it is sorted before comparing.
        Arrays.sort(files);
        assertArrayEquals(new String[]{"1_news1_a.png", "2_news1_b.png", "3_news1_c.png"}, files);
        assertEquals(3, streams.size());
        for (Uri uri : streams) {
            assertEquals("content", uri.getScheme());
            assertEquals("rallabex.droid.widget.GenericFileProvider", uri.getAuthority());
        }
        // The progress dialog shown during the download is closed by the time the chooser starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void photoShareSendsTheImageOnScreen() throws Exception {
        MainActivity activity = launch();
        NewsTest.openRow(activity, NewsTest.openNews(activity), 0);
        NewsTest.openDetailImage(activity, 2);
        share(activity, true);
        ArrayList<Uri> streams = chooserStreams();
        // Only the picture on screen (index 2) is saved, and files from earlier shares are gone.
        assertArrayEquals(new String[]{"1_news1_c.png"}, folder.list());
        assertEquals(1, streams.size());
        assertTrue(streams.get(0).getPath().endsWith("1_news1_c.png"));
    }

    @Test
    public void refusedPermissionsOrAFailedImageStartNoChooser() throws Exception {
        MainActivity activity = launch();
        NewsTest.openRow(activity, NewsTest.openNews(activity), 0);
        share(activity, false);
        // The expected text is "Permission Denied" followed by a line with the list's toString,
        // the two permission names in brackets.
        assertEquals("Permission Denied\n" + Arrays.asList(STORAGE), ShadowToast.getTextOfLatestToast());
        // Null means no chooser followed the refusal; share() already cleared the permission
        // request itself.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Each NewsTest feed is shown in a fresh activity and shared with the permissions granted.
        for (String item : new String[]{NewsTest.ITEM, NewsTest.NO_IMAGES}) {
            MainActivity second = launch();
            NewsTest.showNews(second, item);
            NewsTest.openRow(second, NewsTest.waitForRows(second), 0);
            share(second, true);
            // The test waits for the progress dialog to close, because no activity should ever
            // start to wait for.
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void leavingTheDetailWhileImagesDownloadStartsNoChooser() throws Exception {
        MainActivity activity = launch();
        NewsTest.openRow(activity, NewsTest.openNews(activity), 0);
        share(activity, true);
        Dialog progress = ShadowDialog.getLatestDialog();
        activity.onBackPressed(); // before the images have arrived
        // Once the dialog closes the download is over, and leaving first must have stopped the
        // chooser.
        waitUntil(() -> !progress.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
