/*
 * Shows the page a Banner links to inside an AdvancedWebView, with the same toolbar search and
 * drawer button as the home screen. The Banner comes in through the fragment arguments set by
 * newInstance and is read back in onCreateView. The fragment registers itself as the activity's
 * back handler, so back first closes an open search and otherwise swaps a fresh HomeFragment into
 * frame_container. A submitted search replaces this screen with a SearchDetailFragment.
 */
package rallabex.droid.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import im.delight.android.webview.AdvancedWebView;

import rallabex.droid.MainActivity;
import rallabex.droid.R;
import rallabex.droid.listener.OnBackPressedListener;
import rallabex.droid.model.Banner;
import rallabex.droid.utils.materialSearchView.MaterialSearchView;

public class BannerDetailFragment extends Fragment implements OnBackPressedListener, AdvancedWebView.Listener {
    private Banner banner;
    private AdvancedWebView webview_banner;
    private ImageView search_toolbar,menu_img,title_toolbar;
    private MaterialSearchView searchView;

    /**
     * The Banner is stored as a Serializable under the key "banner", which onCreateView reads
     * back; a fragment made with the bare constructor has no arguments and onCreateView would fail
     * on them.
     */
    public static BannerDetailFragment newInstance(Banner banner) {
        BannerDetailFragment fragment = new BannerDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("banner", banner);
        fragment.setArguments(bundle);

        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_banner_detail, container, false);
        // MainActivity holds a single static back listener, so whichever screen creates its view
        // last receives back presses; HomeFragment registers itself the same way.
        MainActivity.setOnBackPressedListener(this);
        banner = (Banner) getArguments().getSerializable("banner");
        webview_banner = v.findViewById(R.id.webview_banner);
        search_toolbar = v.findViewById(R.id.search_toolbar);
        title_toolbar = v.findViewById(R.id.title_toolbar_img);
        // Tapping the title image behaves exactly like pressing back.
        title_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doBack();
            }
        });
        // The drawer is static on MainActivity and shared by every screen; HomeFragment locks it
        // closed, so this screen must unlock it again.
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
                // Replaces this screen with the results for the submitted text, tagged with
                // HomeFragment's class name.
                Fragment fragment = SearchDetailFragment.newInstance(query);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, fragment,HomeFragment.class.getName()).commit();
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
        search_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                searchView.showSearch();
            }
        });
        menu_img = v.findViewById(R.id.menu_toolbar);
        menu_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the drawer that opens from the right edge.
                if (MainActivity.drawer.isDrawerOpen(Gravity.RIGHT)) {
                    MainActivity.drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    MainActivity.drawer.openDrawer(Gravity.RIGHT);
                }
            }
        });

        // This fragment receives the page callbacks below; geolocation and mixed content are
        // switched off, while cookies, including third-party ones, are accepted.
        webview_banner.setListener(getActivity(), this);
        webview_banner.setGeolocationEnabled(false);
        webview_banner.setMixedContentAllowed(false);
        webview_banner.setCookiesEnabled(true);
        webview_banner.setThirdPartyCookiesEnabled(true);
        webview_banner.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });


        // Added before loadUrl so the header is in place when the banner page is requested.
        webview_banner.addHttpHeader("X-Requested-With", "");
        webview_banner.loadUrl(banner.getLink());

        return v;
    }

    @Override
    public void doBack() {
        // Back works in two steps: an open search overlay is closed first, and only a back with no
        // search open leaves. A new HomeFragment is created, so the banners are fetched again.
        if(searchView.isSearchOpen()){
            searchView.closeSearch();
        }else {
            Fragment fragment = new HomeFragment();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment).commit();
        }
    }



    /**
     * Page events are received but ignored, so loading, errors, downloads and external links give
     * no feedback on screen.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }
}
