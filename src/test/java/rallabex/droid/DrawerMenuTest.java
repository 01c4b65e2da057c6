/*
 * Drives the side drawer as a user would. It toggles it from the toolbar, expands menu groups,
 * opens child pages and the news entry, and checks the back stack. Row taps convert packed
 * positions to flat list positions and then to visible child indexes. A last test builds the
 * adapter directly from hand-made headers to check which arrow each header shows.
 */
package rallabex.droid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rallabex.droid.adapter.ExpandableListAdapter;
import rallabex.droid.fragment.HomeFragment;
import rallabex.droid.fragment.MenuDetailFragment;
import rallabex.droid.fragment.NewsListFragment;
import rallabex.droid.model.ChildModel;
import rallabex.droid.model.ExpandedMenuModel;

public class DrawerMenuTest extends AppTestBase {

    static ExpandableListView menus(MainActivity activity) throws Exception {
        ExpandableListView list = activity.findViewById(R.id.expandable_menu);
        // The menus come from the server, so the adapter appears only after that fetch returns.
        waitUntil(() -> list.getExpandableListAdapter() != null);
        return list;
    }

    /** Taps the row at this packed position, as a finger on the drawer would. */
    static void tap(MainActivity activity, ExpandableListView list, long packedPosition) {
        // Drawing first lays out the rows, so getChildAt finds them.
        frames(activity, 3);
        int flat = list.getFlatListPosition(packedPosition);
        // The flat position counts from the top of the data, while getChildAt counts only visible
        // rows, hence the subtraction of the first visible position.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        // About one second of frames lets the drawer close and the chosen screen appear.
        frames(activity, 60);
    }

    @Test
    public void menuButtonTogglesDrawerWithServerMenusAndNewsEntryOpensNewsList() throws Exception {
        MainActivity activity = launch();
        ExpandableListView list = menus(activity);
        click(activity, R.id.menu_toolbar);
        frames(activity, 60);
        assertTrue(MainActivity.drawer.isDrawerOpen(Gravity.RIGHT));
        // The stub data gives three groups, the last being the news entry.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("About Us", ((TextView) list.getChildAt(1).findViewById(R.id.submenu_header)).getText().toString());

        // Expanding group 0 puts its children at flat positions 1 and 2, so child 1, Wall Tiles,
        // sits at visible index 2.
        tap(activity, list, ExpandableListView.getPackedPositionForGroup(0));
        assertTrue(list.isGroupExpanded(0));
        assertEquals("Wall Tiles", ((TextView) list.getChildAt(2).findViewById(R.id.submenu)).getText().toString());
        ImageView arrow = list.getChildAt(0).findViewById(R.id.iconimage);
        // The expanded header shows the down arrow, read back from the resource its drawable came
        // from.
        assertEquals(R.drawable.ic_down_arrow, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        click(activity, R.id.menu_toolbar);
        frames(activity, 60);
        assertFalse(MainActivity.drawer.isDrawerOpen(Gravity.RIGHT));

        click(activity, R.id.menu_toolbar);
        // The drawer is reopened before tapping group 2, the news entry, which must also close the
        // drawer.
        tap(activity, list, ExpandableListView.getPackedPositionForGroup(2));
        assertTrue(screen(activity) instanceof NewsListFragment);
        assertFalse(MainActivity.drawer.isDrawerOpen(Gravity.RIGHT));
    }

    @Test
    public void childOpensItsPageWithSiblingsAndSiblingGoesOnBackStack() throws Exception {
        MainActivity activity = launch();
        ExpandableListView list = menus(activity);
        tap(activity, list, ExpandableListView.getPackedPositionForGroup(0));
        // Child 1 of group 0 is Wall Tiles, so its page path is /products/wall-tiles under the
        // stub server.
        tap(activity, list, ExpandableListView.getPackedPositionForChild(0, 1));
        assertTrue(screen(activity) instanceof MenuDetailFragment);
        WebView web = activity.findViewById(R.id.webview_menu);
        assertEquals(base + "/products/wall-tiles", shadowOf(web).getLastLoadedUrl());

        RecyclerView siblings = activity.findViewById(R.id.recycle_menu_list);
        frames(activity, 3);
        // The detail page lists the three siblings of the tapped child, and the third opens
        // Outdoor Tiles as a new back stack entry.
        assertEquals(3, siblings.getAdapter().getItemCount());
        siblings.getChildAt(2).performClick();
        assertTrue(screen(activity) instanceof MenuDetailFragment);
        assertEquals(base + "/products/outdoor-tiles", shadowOf((WebView) activity.findViewById(R.id.webview_menu)).getLastLoadedUrl());

        // The first back returns to the earlier sibling page and the second to home, proving each
        // page was added to the back stack.
        activity.onBackPressed();
        assertTrue(screen(activity) instanceof MenuDetailFragment);
        assertEquals(base + "/products/wall-tiles", shadowOf((WebView) activity.findViewById(R.id.webview_menu)).getLastLoadedUrl());
        activity.onBackPressed();
        assertTrue(screen(activity) instanceof HomeFragment);
    }

    @Test
    public void headersShowTheArrowOnlyWhenNotSpecialWithChildren() throws Exception {
        MainActivity activity = launch();
        // Four headers cover a special one with a child, null children, an empty list and two
        // children.
        ExpandedMenuModel special = header("1", Arrays.asList(child()));
        ExpandedMenuModel none = header("0", null);
        ExpandedMenuModel empty = header("0", new ArrayList<ChildModel>());
        ExpandedMenuModel two = header("0", Arrays.asList(child(), child()));
        List<ExpandedMenuModel> headers = Arrays.asList(special, none, empty, two);
        HashMap<ExpandedMenuModel, List<ChildModel>> children = new HashMap<>();
        for (ExpandedMenuModel header : headers) {
            // Headers with null children get no map entry, as when a menu has no children key.
            if (header.getChildren() != null) {
                children.put(header, header.getChildren());
            }
        }
        ExpandableListAdapter adapter = new ExpandableListAdapter(activity, headers, children, null);
        int[] visibility = new int[4];
        int[] count = new int[4];
        for (int i = 0; i < 4; i++) {
            // Null convertView makes the adapter build a fresh row each time, so each index is
            // checked on its own view.
            visibility[i] = adapter.getGroupView(i, false, null, null).findViewById(R.id.iconimage).getVisibility();
            count[i] = adapter.getChildrenCount(i);
        }
        // Only the special header and the one with null children hide the arrow; an empty child
        // list still shows it.
        assertArrayEquals(new int[]{View.GONE, View.GONE, View.VISIBLE, View.VISIBLE}, visibility);
        // A null child list counts as zero children, like an empty one.
        assertArrayEquals(new int[]{1, 0, 0, 2}, count);

        // a child row bound after another header turns no arrow but its own header's down
        ImageView open = adapter.getGroupView(3, true, null, null).findViewById(R.id.iconimage);
        // This row is kept alongside the expanded header's row, so a later child bind can be seen
        // not to change it.
        ImageView shut = adapter.getGroupView(2, false, null, null).findViewById(R.id.iconimage);
        adapter.getChildView(3, 0, false, null, null);
        assertEquals(R.drawable.ic_down_arrow, shadowOf(open.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.right_aerrow, shadowOf(shut.getDrawable()).getCreatedFromResId());
    }

    private static ExpandedMenuModel header(String special, List<ChildModel> children) {
        ExpandedMenuModel header = new ExpandedMenuModel();
        header.setIconName("header");
        header.setIs_special(special);
        header.setChildren(children);
        return header;
    }

    private static ChildModel child() {
        ChildModel child = new ChildModel();
        child.setTitle("child");
        return child;
    }
}
