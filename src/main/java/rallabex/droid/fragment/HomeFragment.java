/*
 * Home screen that fetches the banner list in the background, parses the JSON reply into Banner
 * objects and shows them in an auto-scrolling pager with a circle indicator. A progress dialog is
 * shown while the fetch runs. The fragment registers as the activity's back handler; back closes
 * an open search, otherwise it finishes the activity. The toolbar offers a search that opens
 * SearchDetailFragment and a button that toggles the right drawer. Swiping is locked here, but the
 * button still opens the drawer from code.
 */
package rallabex.droid.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import rallabex.droid.MainActivity;
import rallabex.droid.R;
import rallabex.droid.adapter.BannerAdapter;
import rallabex.droid.api.RallabexApi;
import rallabex.droid.listener.OnBackPressedListener;
import rallabex.droid.model.Banner;
import rallabex.droid.utils.autoScrollViewPager.AutoScrollViewPager;
import rallabex.droid.utils.circleIndicator.CircleIndicatorPager;
import rallabex.droid.utils.materialSearchView.MaterialSearchView;
import rallabex.droid.widget.CustomProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements OnBackPressedListener{
    /**
     * Gets its adapter only after the banners arrive, so it stays empty if the fetch fails.
     */
    private AutoScrollViewPager mViewPager;
    CircleIndicatorPager indicator;
    MaterialSearchView searchView;

    /**
     * Rebuilt from scratch on each successful fetch.
     */
    List<Banner> banner_images;
    private BannerAdapter bannerAdapter;

    private ImageView menu_img,search_toolbar;

    /**
     * Shown in onPreExecute and cancelled at the end of onPostExecute.
     */
    private CustomProgressDialog pd;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        mViewPager = v.findViewById(R.id.view_pager);
        // The page-change listener does nothing on selection.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }
        });
        menu_img = v.findViewById(R.id.menu_toolbar);
        search_toolbar = v.findViewById(R.id.search_toolbar);

        pd = new CustomProgressDialog(getContext());


        indicator = v.findViewById(R.id.circle_indicator_pager);
        // Visible from the start, but it is bound to the pager only when the banner count is not
        // exactly one.
        indicator.setVisibility(View.VISIBLE);

        // Takes over the single static back listener on MainActivity, replacing the one set by a
        // banner detail screen.
        MainActivity.setOnBackPressedListener(this);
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
        searchView = v.findViewById(R.id.search_view);
        searchView.setHint("Search Product");
        searchView.setHintTextColor(Color.parseColor("#504e4e"));
        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.custom_cursor);
        searchView.setEllipsize(true);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Replaces the home screen with results for the submitted text.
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
        // Locked closed stops the drawer from being opened by swiping; the menu button above still
        // opens it programmatically.
        MainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        search_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                searchView.showSearch();
            }
        });


        // Runs every time the view is created, so returning from a banner detail (which builds a
        // new HomeFragment) fetches the banners again.
        new fetchBanner().execute();
        return v;
    }
    /**
     * Non-static inner task, so it reaches the fragment's pager, indicator and dialog directly.
     */
    public class fetchBanner extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }
        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the main thread; null means the request threw inside RallabexApi.
            return RallabexApi.getBanner();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A fragment left before the banners arrived has no context for the adapter.
            if (result != null && getContext() != null) {

                try {
                    // The reply must be an object with a "status" string and, on success, a
                    // "result" array. A missing key throws JSONException, which is only printed,
                    // leaving the pager empty.
                    JSONObject jResponse = new JSONObject(result);
                    String response_status = jResponse.getString("status");
                    // The status is compared ignoring case; any value other than "success" leaves
                    // the pager empty with no message.
                    if(response_status.equalsIgnoreCase("success")){
                        JSONArray jResult = jResponse.getJSONArray("result");
                        banner_images = new ArrayList<>();
                        // Every element needs both "image" and "banner_link". One missing key ends
                        // the loop with an exception, so no adapter is set even for the banners
                        // already parsed.
                        for(int i=0;i<jResult.length();i++){
                            JSONObject jObject = jResult.getJSONObject(i);
                            Banner banner = new Banner();
                            banner.setImage(jObject.getString("image"));
                            banner.setLink(jObject.getString("banner_link"));
                            banner_images.add(banner);
                        }
                        bannerAdapter = new BannerAdapter(getContext(), banner_images);
                        mViewPager.setAdapter(bannerAdapter);

                        mViewPager.setCurrentItem(0);
                        mViewPager.setScrollFactor(9.0);
                        // Auto-scroll is started only after the adapter is set, so it always has
                        // pages to move through.
                        mViewPager.startAutoScroll();
                        // For example, three banners bind the indicator, and a single banner
                        // leaves it unbound. An empty list also binds it, because the test is only
                        // against one.
                        if(banner_images.size()!=1){
                            indicator.setViewPager(mViewPager);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached whether the result was null, not a success, unparsable or shown, so the
            // dialog is closed in each of those cases.
            if(pd.isShowing()){
                pd.cancel();
            }

        }
    }

    /**
     * Finishing the activity leaves the app from the home screen. Any exception is swallowed, for
     * example when getActivity() is null after the fragment is detached.
     */
    @Override
    public void doBack() {
        try {
            if (searchView.isSearchOpen()) {
                searchView.closeSearch();
            } else {
                getActivity().finish();
            }
        } catch (Exception e){

        }
    }






    /**
     * Android calls this only for fragments that have an options menu enabled; it inflates
     * main_menu and hands the search item to searchView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
        inflater.inflate(R.menu.main_menu,menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item's selection is consumed with no further action; other items return false
        // so other handlers can process them.
        if (item.getItemId() == R.id.action_search) {

            return true;
        } else {
            return false;
        }
    }
}
