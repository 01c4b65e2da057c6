/*
 * Checks the home screen and its banner pager against the stub server. It covers banners paging on
 * their own, failed or error banner fetches, screens left before their fetch answers, and a banner
 * opening its link in a web view. Each test asserts that the progress dialog ends up closed,
 * whether the data arrived, failed or was dropped.
 */
package rallabex.droid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rallabex.droid.api.RallabexApiCall;
import rallabex.droid.fragment.BannerDetailFragment;
import rallabex.droid.fragment.HomeFragment;
import rallabex.droid.fragment.NewsListFragment;
import rallabex.droid.utils.autoScrollViewPager.AutoScrollViewPager;
import rallabex.droid.widget.CustomProgressDialog;

public class HomeTest extends AppTestBase {

    /**
     * The latest dialog must be the spinner and must have been dismissed.
     */
    private static void assertProgressClosed() {
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startShowsHomeWithPagingBannersAndBackFinishes() throws Exception {
        MainActivity activity = launch();
        assertTrue(screen(activity) instanceof HomeFragment);
        // MainActivity.drawer is static and must be this activity's own drawer layout.
        assertSame(activity.findViewById(R.id.drawer_layout), MainActivity.drawer);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        // One indicator dot is built per banner.
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.circle_indicator_pager)).getChildCount());
        assertProgressClosed();

        // pages by itself, and wraps from the last banner to the first
        int[] pages = new int[3];
        for (int i = 0; i < 3; i++) {
            // Advancing the looper by exactly one auto-scroll interval moves the pager one page at
            // a time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AutoScrollViewPager.INTERVAL));
            pages[i] = pager.getCurrentItem();
        }
        // Starting at page 0, the three steps reach 1, then 2, then wrap back to 0.
        assertArrayEquals(new int[]{1, 2, 0}, pages);

        // Back on the home screen finishes the activity instead of popping a fragment.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannersThatFailLeaveThePagerEmptyAndCloseTheDialog() throws Exception {
        // Two failure paths are tried: a port with no listener, and a stub that answers with an
        // error status and an empty result.
        for (String server : new String[]{serverDown(), stubWith("banners.json", "{\"status\":\"error\",\"result\":[]}")}) {
            System.setProperty(RallabexApiCall.SERVER_PROPERTY, server);
            MainActivity activity = launch();
            assertProgressClosed();
            // On failure no adapter is ever set, and the dialog is still closed.
            assertNull(((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter());
        }
    }

    @Test
    public void screensLeftBeforeTheirDataArrivesDropItAndCloseTheDialog() throws Exception {
        List<Runnable> fetches = new ArrayList<>();
        // AsyncTask work is queued in a list instead of run, so each fetch answers only when the
        // test runs it.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add); // the server answers only when told
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // home, then the news list, are left while they wait
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new NewsListFragment()).commit();
        // The home fetch stays queued while the news list replaces home; back then shows home
        // again.
        idle();
        activity.onBackPressed();
        assertTrue(screen(activity) instanceof HomeFragment);
        // Runs every queued fetch only after both screens were left. Their answers must be dropped
        // without errors, while the home now on screen still gets its three banners.
        fetches.forEach(Runnable::run);
        idle();
        // Every dialog ever shown, not only the latest, must be closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void bannerWithLinkOpensItAndBackGivesFreshHome() throws Exception {
        MainActivity activity = launch();
        Fragment home = screen(activity);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Waiting for two pages means banners 0 and 1 are both attached.
        waitUntil(() -> pager.getChildCount() >= 2);
        // the pager holds banner 0 and banner 1 (whose link is empty) in that order
        pager.getChildAt(1).findViewById(R.id.banner_img).performClick();
        // Tapping a banner with an empty link must leave the same home fragment in place.
        assertSame(home, screen(activity));

        // Banner 0 has a link, which opens a banner detail page loading that path under the stub
        // server.
        pager.getChildAt(0).findViewById(R.id.banner_img).performClick();
        assertTrue(screen(activity) instanceof BannerDetailFragment);
        WebView web = activity.findViewById(R.id.webview_banner);
        assertEquals(base + "/collections/marble", shadowOf(web).getLastLoadedUrl());
        // The page is loaded with an empty X-Requested-With header.
        assertEquals("", shadowOf(web).getLastAdditionalHttpHeaders().get("X-Requested-With"));
        // The web view refuses mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        activity.onBackPressed();
        Fragment back = screen(activity);
        assertTrue(back instanceof HomeFragment);
        // Back builds a new home fragment instead of reusing the earlier instance.
        assertNotSame(home, back);
    }
}
