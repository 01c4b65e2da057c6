/*
 * Shows the web page a news item links to, inside the app. newInstance stores the NewsList in the
 * arguments, and onCreateView loads its link into a WebView with JavaScript enabled, keeps later
 * link taps in that WebView, and unlocks MainActivity's drawer. The toolbar matches the detail
 * screen: search submits to SearchDetailFragment, the menu toggles the right drawer, and both the
 * back and title images leave through doBack. doBack is also registered as the activity's
 * back-press handler. The home flag picks whether leaving returns to the news list or the home
 * screen.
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

import rallabex.droid.MainActivity;
import rallabex.droid.R;
import rallabex.droid.listener.OnBackPressedListener;
import rallabex.droid.model.NewsList;
import rallabex.droid.utils.materialSearchView.MaterialSearchView;

public class NewsLinkFragment extends Fragment implements OnBackPressedListener {

    private ImageView title_toolbar, search_toolbar, back_toolbar, menu_img;
    /**
     * True sends doBack to NewsListFragment. The title image sets it to false so that doBack goes
     * to HomeFragment, and nothing here resets it.
     */
    private boolean home = true;
    private MaterialSearchView searchView;
    private WebView webview_news;
    private NewsList newsList;

    /**
     * Uses the same "news" key that onCreateView reads, so both sides must agree. NewsList must be
     * Serializable.
     */
    public static NewsLinkFragment newInstance(NewsList newsList) {
        NewsLinkFragment fragment = new NewsLinkFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("news", newsList);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news_detail_link, container, false);
        // Registers this fragment with MainActivity as its back-press listener, so doBack handles
        // back presses on this screen.
        MainActivity.setOnBackPressedListener(this);


        webview_news = view.findViewById(R.id.webview_news);
        title_toolbar = view.findViewById(R.id.title_toolbar_img);
        // Unlocks the shared drawer so it can be opened while this page is shown.
        MainActivity.drawer
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        searchView = view.findViewById(R.id.search_view);
        searchView.setHint("Search Product");
        searchView.setHintTextColor(Color.parseColor("#504e4e"));
        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.custom_cursor);
        searchView.setEllipsize(true);

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query replaces this page with SearchDetailFragment in
                // frame_container, under HomeFragment's class name as the tag.
                SearchDetailFragment fragment = SearchDetailFragment.newInstance(query);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, HomeFragment.class.getName()).commit();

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
                searchView.showSearch(true);
            }

            @Override
            public void onSearchViewClosed() {

            }
        });


        search_toolbar = view.findViewById(R.id.search_toolbar);
        search_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.showSearch();
            }
        });

        // Clears home before calling doBack so that leaving goes to HomeFragment. If search is
        // open, the first press only closes it, and the flag stays false.
        title_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home = false;
                doBack();
            }
        });

        menu_img = view.findViewById(R.id.menu_toolbar);
        back_toolbar = view.findViewById(R.id.back_toolbar);
        back_toolbar.setVisibility(View.VISIBLE);
        back_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });
        // Toggles the right-edge drawer from its current open state.
        menu_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.drawer.isDrawerOpen(Gravity.RIGHT)) {
                    MainActivity.drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    MainActivity.drawer.openDrawer(Gravity.RIGHT);
                }
            }
        });
        // Needs the "news" argument from newInstance. getmLink supplies the URL that is loaded
        // directly.
        newsList = (NewsList) getArguments().getSerializable("news");
        webview_news.getSettings().setJavaScriptEnabled(true);
        webview_news.loadUrl(newsList.getmLink());

        // Link taps inside the page are loaded into this same WebView rather than handed to an
        // outside browser. The client is set after the first loadUrl call.
        webview_news.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        return view;
    }

    /**
     * When search is open, a back press only closes it. Otherwise it replaces frame_container with
     * a new NewsListFragment or HomeFragment, chosen by home, and adds no back-stack entry.
     */
    @Override
    public void doBack() {
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            if (home) {
                NewsListFragment fragment = new NewsListFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
            } else {
                HomeFragment fragment = new HomeFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
            }
        }
    }


}
