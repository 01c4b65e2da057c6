/*
 * Opens the search page for the keyword passed to newInstance. onCreateView reads the keyword from
 * the arguments, registers this fragment as MainActivity's Back listener, unlocks the shared
 * drawer, and wires the toolbar, the search bar and the drawer button. It then loads SEARCH_URL
 * plus the encoded keyword through siteUrl. A new query submitted from the bar replaces this
 * screen with another SearchDetailFragment, so only one search screen sits in frame_container at a
 * time. doBack is reached from the system Back press and from the toolbar title.
 */
package rallabex.droid.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import rallabex.droid.MainActivity;
import rallabex.droid.R;
import rallabex.droid.api.RallabexApiCall;
import rallabex.droid.listener.OnBackPressedListener;
import rallabex.droid.utils.materialSearchView.MaterialSearchView;

/**
 * Shows the maker's product search for a keyword in a web view, under the shared toolbar, search
 * view and right-side drawer. Back closes an open search first, otherwise it gives a fresh
 * HomeFragment.
 */
public class SearchDetailFragment extends Fragment implements OnBackPressedListener {

    /** The product search page of the maker's site; the keyword follows, URL-encoded. */
    private static final String SEARCH_URL = RallabexApiCall.SITE + "/search?keyword=";

    private WebView webview_search;
    private ImageView search_toolbar, menu_img, title_toolbar;
    private MaterialSearchView searchView;

    public static SearchDetailFragment newInstance(String keyword) {
        SearchDetailFragment fragment = new SearchDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_detail, container, false);
        // Becomes the Back target as soon as its view is built, replacing whichever screen
        // registered before.
        MainActivity.setOnBackPressedListener(this);
        String keyword = getArguments().getString("keyword");
        webview_search = v.findViewById(R.id.webview_search);
        search_toolbar = v.findViewById(R.id.search_toolbar);
        title_toolbar = v.findViewById(R.id.title_toolbar_img);
        title_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title acts as Back does: it closes an open search, or else goes home.
                doBack();
            }
        });
        MainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        searchView = v.findViewById(R.id.search_view);
        searchView.setHint("Search Product");
        searchView.setHintTextColor(Color.parseColor("#504e4e"));
        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.custom_cursor);
        searchView.setEllipsize(true);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A fresh instance for the new query, tagged with HomeFragment's class name and
                // not added to the back stack.
                Fragment fragment = SearchDetailFragment.newInstance(query);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, fragment, HomeFragment.class.getName()).commit();
                // Returning false makes MaterialSearchView close the bar after this replacement.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // The bar is already marked open when this runs, so the inner showSearch returns
                // at its first check.
                searchView.showSearch(true);
            }

            @Override
            public void onSearchViewClosed() {
            }
        });
        search_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the bar with a fade-in and the keyboard.
                searchView.showSearch();
            }
        });
        menu_img = v.findViewById(R.id.menu_toolbar);
        menu_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.drawer.isDrawerOpen(Gravity.RIGHT)) {
                    MainActivity.drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    MainActivity.drawer.openDrawer(Gravity.RIGHT);
                }
            }
        });

        webview_search.getSettings().setJavaScriptEnabled(true);
        webview_search.setWebViewClient(new WebViewClient());
        // URLEncoder turns "red shoes" into "red+shoes", so the page receives the keyword as one
        // query value.
        try {
            // The same site address as the API, so the server setting moves the search too.
            webview_search.loadUrl(RallabexApiCall.siteUrl(SEARCH_URL + URLEncoder.encode(keyword, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this branch only satisfies
            // the checked exception.
            throw new IllegalStateException(e);
        }
        return v;
    }

    @Override
    public void doBack() {
        // Closing an open search uses up the whole Back press; only a second press leaves the
        // screen.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            // The home screen always comes back as a new instance in frame_container.
            Fragment fragment = new HomeFragment();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment).commit();
        }
    }
}
