/*
 * Tests the news list and everything it opens, driving it from the drawer's news entry. It covers
 * row content, link or detail pages, social buttons with web fallbacks, the photo pager with
 * arrows and dots, malformed server items and the search box. Helpers scroll rows into view before
 * reading them, and showNews points the app at a one-file stub server for tests that need
 * particular items.
 */
package rallabex.droid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import rallabex.droid.api.RallabexApiCall;
import rallabex.droid.fragment.HomeFragment;
import rallabex.droid.fragment.NewsDetailFragment;
import rallabex.droid.fragment.NewsLinkFragment;
import rallabex.droid.fragment.NewsListFragment;
import rallabex.droid.fragment.NewsphotoFragment;
import rallabex.droid.utils.materialSearchView.MaterialSearchView;

public class NewsTest extends AppTestBase {

    /** Opens the news list from the drawer's news entry and waits for its rows. */
    static ListView openNews(MainActivity activity) throws Exception {
        // Group 2 of the drawer is the news entry.
        ExpandableListView menus = DrawerMenuTest.menus(activity);
        DrawerMenuTest.tap(activity, menus, ExpandableListView.getPackedPositionForGroup(2));
        return waitForRows(activity);
    }

    static ListView waitForRows(MainActivity activity) throws Exception {
        assertTrue(screen(activity) instanceof NewsListFragment);
        ListView list = activity.findViewById(R.id.news_list);
        // Rows exist only once the news fetch has set the adapter.
        waitUntil(() -> list.getAdapter() != null);
        // Drawing lays out the rows so getChildAt finds them.
        frames(activity, 3);
        return list;
    }

    /** The row's view, scrolled into sight. */
    static View row(MainActivity activity, ListView list, int row) {
        // Scrolling to the row makes it a visible child; its index among children is its position
        // minus the first visible one.
        list.setSelection(row);
        frames(activity, 3);
        return list.getChildAt(row - list.getFirstVisiblePosition());
    }

    /** Opens a news item as a tap on its row's image does. */
    static void openRow(MainActivity activity, ListView list, int row) {
        // The tap goes on the row's image, the view that opens the item.
        row(activity, list, row).findViewById(R.id.news_list_img).performClick();
        idle();
    }

    static void openDetailImage(MainActivity activity, int image) {
        // Drawing lays out the image grid before its child is tapped.
        frames(activity, 3);
        ((RecyclerView) activity.findViewById(R.id.recycle_image_news)).getChildAt(image).performClick();
        idle();
    }

    private static int dotResource(LinearLayout dots, int i) {
        // Returns the resource the dot's drawable was created from, which tells the selected dot
        // from the others.
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsRowsAndOpensDetailOrLinkWithBackToList() throws Exception {
        MainActivity activity = launch();
        ListView list = openNews(activity);
        // The stub data has three news items.
        assertEquals(3, list.getAdapter().getCount());
        View first = row(activity, list, 0);
        // The first row shows its formatted creation date and its short description.
        assertEquals("20 November 2026", ((TextView) first.findViewById(R.id.date_news)).getText().toString());
        assertEquals("Our new showroom is open with over 400 tiles on display.",
                ((TextView) first.findViewById(R.id.description_news)).getText().toString());
        // the video icon only where the thumbnail is no .png/.jpg/.jpeg image
        int[] icons = new int[3];
        for (int i = 0; i < 3; i++) {
            icons[i] = row(activity, list, i).findViewById(R.id.youtube_icon).getVisibility();
        }
        // Only the third item's thumbnail is not a .png, .jpg or .jpeg image, so only it shows the
        // video icon.
        assertArrayEquals(new int[]{View.GONE, View.GONE, View.VISIBLE}, icons);

        // Item 2 has a link, so it opens the link screen instead of the detail screen.
        openRow(activity, list, 2);
        assertTrue(screen(activity) instanceof NewsLinkFragment);
        assertEquals(base + "/news/factory-tour", shadowOf((WebView) activity.findViewById(R.id.webview_news)).getLastLoadedUrl());
        activity.onBackPressed();
        // Back rebuilds the list, so the test waits for its rows again.
        list = waitForRows(activity);

        // Item 0 has no link and opens the detail screen.
        openRow(activity, list, 0);
        assertTrue(screen(activity) instanceof NewsDetailFragment);
        activity.onBackPressed();
        waitForRows(activity);
        // The list sits directly above home on the back stack.
        activity.onBackPressed();
        assertTrue(screen(activity) instanceof HomeFragment);
    }

    @Test
    public void detailShowsItemAndSocialButtonsFallBackToWebPages() throws Exception {
        MainActivity activity = launch();
        openRow(activity, openNews(activity), 0);
        // The detail page shows item 0's title and description.
        assertEquals("New showroom opens", ((TextView) activity.findViewById(R.id.news_heading)).getText().toString());
        assertEquals("Our new showroom is open with over 400 tiles on display.",
                ((TextView) activity.findViewById(R.id.description_news)).getText().toString());
        // The full description is given to the web view as HTML data, not as a URL.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.webview_news)).getLastLoadDataWithBaseURL().data.contains("new showroom"));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recycle_image_news)).getAdapter().getItemCount());

        click(activity, R.id.twitter_detail);
        // With unchecked activities, the first tap starts the app's own scheme URI.
        assertEquals(Uri.parse("twitter://user/exampletiles"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        // without the app, the web page opens; YouTube has no fallback and does nothing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Once activities must resolve, only this web intent is given a resolver, so the app URI
        // fails and the button falls back to the web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampletiles"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        click(activity, R.id.twitter_detail);
        assertEquals(web.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        click(activity, R.id.youtube_detail);
        // The YouTube button has no fallback, so nothing starts.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The toolbar title image goes straight to home from any depth.
        click(activity, R.id.title_toolbar_img);
        assertTrue(screen(activity) instanceof HomeFragment);
    }

    @Test
    public void photosOpenAtTappedImageWithArrowsAndOneDotPerImage() throws Exception {
        MainActivity activity = launch();
        openRow(activity, openNews(activity), 0);
        // Image 1 of three is tapped, so the pager must open on page 1.
        openDetailImage(activity, 1);
        assertTrue(screen(activity) instanceof NewsphotoFragment);
        ViewPager pager = activity.findViewById(R.id.view_pager_photo);
        LinearLayout dots = activity.findViewById(R.id.viewPagerCountDots_photo);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, dots.getChildCount());
        // The selected dot uses nonselecteditem_dot; the others use nonselect_dot.
        assertEquals(R.drawable.nonselecteditem_dot, dotResource(dots, 1));

        click(activity, R.id.right_arrow_photo);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.nonselecteditem_dot, dotResource(dots, 2));
        // After moving right, the selected dot moves to index 2 and dot 1 goes back to the
        // unselected drawable.
        assertEquals(R.drawable.nonselect_dot, dotResource(dots, 1));
        click(activity, R.id.left_arrow_photo);
        assertEquals(1, pager.getCurrentItem());
        // A touch-down on a dot, with no click, jumps the pager to that dot's page.
        dots.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(0, pager.getCurrentItem());

        // Back from the photos returns to the detail page, and tapping image 0 reopens the photos.
        activity.onBackPressed();
        assertTrue(screen(activity) instanceof NewsDetailFragment);
        openDetailImage(activity, 0);
        click(activity, R.id.title_toolbar_img);
        assertTrue(screen(activity) instanceof HomeFragment);
    }

    @Test
    public void oneImageItemShowsNoArrowsOrDots() throws Exception {
        MainActivity activity = launch();
        openRow(activity, openNews(activity), 1);
        openDetailImage(activity, 0);
        // Item 1 has only one image, so arrows and dots are left out.
        assertEquals(View.GONE, activity.findViewById(R.id.left_arrow_photo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.right_arrow_photo).getVisibility());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.viewPagerCountDots_photo)).getChildCount());
    }

    /** A news item without link whose one image the server lacks. */
    static final String ITEM = "{\"id\":\"1\",\"title\":\"t\",\"short_desc\":\"s\",\"desc\":\"d\",\"type\":\"news\","
            + "\"thumbnail\":\"x.png\",\"status\":\"1\",\"link\":\"\",\"created_date\":\"2026-01-01 10:00:00\","
            + "\"images\":[{\"images\":\"https://www.tileapp.example/test_folder/mobileapp/images/missing.png\"}]}";

    /**
     * The greedy pattern deletes from ,"images" through the last ], which closes the images array,
     * leaving the item without an images key.
     */
    static final String NO_IMAGES = ITEM.replaceFirst(",\"images\".*]", "");

    /** Shows the news list of a server with only these news (and no menus). */
    static void showNews(MainActivity activity, String... items) throws Exception {
        // The new server is set only after launch, so home used the normal stub and only this news
        // list uses the new one.
        System.setProperty(RallabexApiCall.SERVER_PROPERTY,
                stubWith("news.json", "{\"status\":\"success\",\"result\":[" + String.join(",", items) + "]}"));
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new NewsListFragment()).commit();
        // Waits for the news fetch to end, whatever its result, by watching the latest dialog.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newsItemMissingAKeyDropsTheWholeList() throws Exception {
        MainActivity activity = launch();
        // The second item lacks most keys, including link.
        showNews(activity, ITEM, "{\"id\":\"2\",\"title\":\"no link key\"}");
        // One bad item drops all items, so the list gets no adapter at all.
        assertNull(((ListView) activity.findViewById(R.id.news_list)).getAdapter());
    }

    @Test
    public void newsItemWithoutImagesIsListedAndOpensWithoutImageGrid() throws Exception {
        MainActivity activity = launch();
        // An item without the images key is still listed and opens.
        showNews(activity, NO_IMAGES);
        ListView list = waitForRows(activity);
        assertEquals(1, list.getAdapter().getCount());
        openRow(activity, list, 0);
        assertTrue(screen(activity) instanceof NewsDetailFragment);
        // The detail page sets no adapter on the image grid when the item has no images.
        assertNull(((RecyclerView) activity.findViewById(R.id.recycle_image_news)).getAdapter());
    }

    @Test
    public void backWithSearchOpenOnlyClosesIt() throws Exception {
        MainActivity activity = launch();
        openNews(activity);
        click(activity, R.id.search_toolbar);
        MaterialSearchView search = activity.findViewById(R.id.search_view);
        assertTrue(search.isSearchOpen());
        // The first back only closes the search box and leaves the list showing.
        activity.onBackPressed();
        assertFalse(search.isSearchOpen());
        assertTrue(screen(activity) instanceof NewsListFragment);
        // The second back pops the list and returns home.
        activity.onBackPressed();
        assertTrue(screen(activity) instanceof HomeFragment);
    }
}
