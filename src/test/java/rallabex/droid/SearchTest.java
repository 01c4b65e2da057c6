/*
 * Checks the search bar from both ends. In a launched MainActivity, the toolbar's search button
 * opens the bar, and back closes only the bar. A submitted word shows SearchDetailFragment, whose
 * web view loads the search page with the word form-encoded. A second test drives a
 * MaterialSearchView on its own and records the order of its listener callbacks across opening,
 * blank, handled and unhandled submits, and closing. submit() is the shared path: it types into
 * the bar's field and fires the keyboard's search action, then calls idle() before the caller
 * asserts.
 */
package rallabex.droid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import rallabex.droid.fragment.HomeFragment;
import rallabex.droid.fragment.SearchDetailFragment;
import rallabex.droid.utils.materialSearchView.MaterialSearchView;

public class SearchTest extends AppTestBase {

    /** Types the word into the open search bar and presses the keyboard's search key. */
    private static void submit(MaterialSearchView search, String word) {
        // The text field is taken as the view's first child; the cast fails if anything else sits
        // at index 0.
        EditText text = (EditText) search.getChildAt(0);
        text.setText(word);
        // Firing IME_ACTION_SEARCH is what leads to onQueryTextSubmit, as the recorded "submit
        // oak" in the second test shows.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    @Test
    public void searchButtonOpensBarAndSubmittedWordOpensResults() throws Exception {
        MainActivity activity = launch();
        click(activity, R.id.search_toolbar);
        MaterialSearchView search = activity.findViewById(R.id.search_view);
        assertTrue(search.isSearchOpen());
        assertEquals(View.VISIBLE, search.getVisibility());
        // With the bar open, back closes only the bar; isFinishing staying false shows the
        // activity itself did not go back.
        activity.onBackPressed();
        assertFalse(search.isSearchOpen());
        assertFalse(activity.isFinishing());

        click(activity, R.id.search_toolbar);
        submit(search, "blue tiles");
        assertTrue(screen(activity) instanceof SearchDetailFragment);
        // The space is form-encoded as "+": "blue tiles" becomes keyword=blue+tiles.
        assertEquals(base + "/search?keyword=blue+tiles", shadowOf((WebView) activity.findViewById(R.id.webview_search)).getLastLoadedUrl());

        click(activity, R.id.search_toolbar);
        submit((MaterialSearchView) activity.findViewById(R.id.search_view), "marble");
        assertEquals(base + "/search?keyword=marble", shadowOf((WebView) activity.findViewById(R.id.webview_search)).getLastLoadedUrl());
        // A single back returns home, so the second search left no first results screen beneath
        // it.
        activity.onBackPressed();
        assertTrue(screen(activity) instanceof HomeFragment);
    }

    @Test
    public void searchViewOpensClosesAndSubmitsOnce() {
        // Built outside any activity, with no menu item yet; it starts GONE, as checked below.
        MaterialSearchView search = new MaterialSearchView(RuntimeEnvironment.getApplication());
        List<String> calls = new ArrayList<>();
        // A one-element array lets the anonymous listener read a value the test changes later.
        boolean[] handled = {true};
        search.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                calls.add("shown");
                // The expected list holds one "shown", so showing a bar that is already open fires
                // no second onSearchViewShown.
                search.showSearch(true); // as the screens do: no second call
            }

            @Override
            public void onSearchViewClosed() {
                calls.add("closed");
            }
        });
        search.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                calls.add("submit " + query);
                return handled[0];
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                calls.add("change " + newText);
                return false;
            }
        });
        assertEquals(View.GONE, search.getVisibility());
        RoboMenuItem item = new RoboMenuItem();
        search.setMenuItem(item);
        // Clicking the menu item opens the bar and records "shown"; the showSearch() that follows
        // finds it open and records nothing.
        item.click();
        search.showSearch();
        // A blank query records only its change ("change" plus two spaces) and no submit.
        submit(search, "  ");
        submit(search, "oak");      // handled: the bar stays open
        handled[0] = false;
        // Because the listener returns false, the bar closes and clears its text, which records
        // "change " with empty text and then "closed".
        submit(search, "slate");    // not handled: the bar closes and clears
        assertFalse(search.isSearchOpen());
        assertEquals(View.GONE, search.getVisibility());
        // Closing an already closed bar adds no second "closed" to the list.
        search.closeSearch();
        assertEquals(List.of("shown", "change   ", "change oak", "submit oak", "change slate", "submit slate", "change ", "closed"), calls);
    }
}
