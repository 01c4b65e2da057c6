/*
 * Shows a scrolling list of news items fetched from the server. onCreateView wires the toolbar,
 * the search view and the drawer button, then starts fetchNews. Its background step calls
 * RallabexApi.getNews, and its UI step parses the JSON into NewsList objects and binds them to the
 * ListView through a NewsListAdapter. The progress dialog pd is shown in onPreExecute and
 * cancelled at the end of onPostExecute, so both steps share it. Back handling first closes an
 * open search and otherwise replaces the screen with HomeFragment.
 */
package rallabex.droid.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rallabex.droid.MainActivity;
import rallabex.droid.R;
import rallabex.droid.adapter.NewsListAdapter;
import rallabex.droid.api.RallabexApi;
import rallabex.droid.listener.OnBackPressedListener;
import rallabex.droid.model.NewsList;
import rallabex.droid.utils.materialSearchView.MaterialSearchView;
import rallabex.droid.widget.CustomProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends Fragment implements OnBackPressedListener {

    private ListView news_list;
    private  NewsListAdapter newsListAdapter;
    /**
     * Rebuilt from scratch on each successful fetch and handed whole to the adapter.
     */
    private List<NewsList> al_newsList;
    private FrameLayout facebook_footer,linkedin_footer, twitter_footer, youtube_footer, instagram_footer;
    private ImageView menu_img,title_toolbar,search_toolbar;
    private MaterialSearchView searchView;
    /**
     * Shared with fetchNews; it must exist before the task starts, because onPreExecute shows it.
     */
    private CustomProgressDialog pd;
    private LinearLayout news_layout;


    public NewsListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_news_list, container, false);
        news_list = v.findViewById(R.id.news_list);
        news_layout = v.findViewById(R.id.news_layout);
        // Registers this fragment so MainActivity can route back presses to doBack.
        MainActivity.setOnBackPressedListener(this);
        pd = new CustomProgressDialog(getContext());
        menu_img = v.findViewById(R.id.menu_toolbar);
        title_toolbar = v.findViewById(R.id.title_toolbar_img);
        searchView = v.findViewById(R.id.search_view);
        searchView.setHint("Search Product");
        searchView.setHintTextColor(Color.parseColor("#504e4e"));
        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.custom_cursor);
        searchView.setEllipsize(true);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String keyword) {
                // Submitting a query replaces the whole content frame with results for that
                // keyword. The transaction is tagged with HomeFragment's class name, not
                // SearchDetailFragment's.
                SearchDetailFragment searchDetailFragment = SearchDetailFragment.newInstance(keyword);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, searchDetailFragment, HomeFragment.class.getName())
                        .commit();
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
        // Lets the drawer be swiped open on this screen.
        MainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        search_toolbar = v.findViewById(R.id.search_toolbar);
        search_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.showSearch();
            }
        });
        // Tapping the title image behaves exactly like a back press.
        title_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doBack();
            }
        });
        ImageView back_toolbar = v.findViewById(R.id.back_toolbar);
        back_toolbar.setVisibility(View.VISIBLE);
        back_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doBack();
            }
        });
        menu_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer sits at the right edge, so this toggles it open or closed from that
                // side.
                if (MainActivity.drawer.isDrawerOpen(Gravity.RIGHT)) {
                    MainActivity.drawer.closeDrawer(Gravity.RIGHT);
                }
                else {
                    MainActivity.drawer.openDrawer(Gravity.RIGHT);
                }

            }
        });

        // Runs once per view creation, so the list is fetched again each time this screen is
        // rebuilt.
        new fetchNews().execute();
        return v;
    }


    @Override
    public void doBack() {
        // An open search is closed first; only a second back press leaves the screen.
        if(searchView.isSearchOpen()) {
            searchView.closeSearch();
        }
        else {
            HomeFragment homeFragment = new HomeFragment();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, homeFragment)
                    .commit();
        }
    }

    public class fetchNews extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(Void... strings) {
            // Runs off the main thread and returns the raw JSON text, or null, which onPostExecute
            // checks for.
            return RallabexApi.getNews();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("news", String.valueOf(s));
            // A null response, or a screen left before the news arrived, skips parsing, but the
            // dialog below is still dismissed.
            if(s != null && getActivity() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // A missing status key throws JSONException, which is caught below. A status
                    // other than success binds nothing and shows no message.
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        al_newsList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Every key read below is required: one missing key throws and
                            // abandons the whole list, because the adapter is set only after the
                            // loop finishes.
                            JSONObject itemobj = jsonArray.getJSONObject(i);
                            NewsList newsList = new NewsList();
                            newsList.setId(itemobj.getString("id"));
                            newsList.setTitle(itemobj.getString("title"));
                            newsList.setShort_desc(itemobj.getString("short_desc"));
                            newsList.setDesc(itemobj.getString("desc"));
                            newsList.setType(itemobj.getString("type"));
                            newsList.setThumbnail(itemobj.getString("thumbnail"));
                            newsList.setStatus(itemobj.getString("status"));
                            newsList.setmLink(itemobj.getString("link"));
                            // The date text goes from the pattern yyyy-MM-dd HH:mm:ss to day, full
                            // month name and year; it becomes null if it cannot be parsed.
                            newsList.setDate(parseDateToddMMyyyy(itemobj.getString("created_date")));
                            // optJSONArray returns null when the key is absent or not an array, so
                            // such items get no image list set at all.
                            if(itemobj.optJSONArray("images") != null) {
                                JSONArray imageJSONArray = itemobj.getJSONArray("images");

                                List<String> urlList = new ArrayList<>();
                                for(int j=0;j<imageJSONArray.length();j++){
                                    JSONObject imageJSONObject = imageJSONArray.getJSONObject(j);
                                    // Each element is an object whose images key holds one URL
                                    // string.
                                    urlList.add(imageJSONObject.getString("images"));
                                }

                                newsList.setImages(urlList);
                            }
                            al_newsList.add(newsList);
                        }
                        newsListAdapter = new NewsListAdapter(getActivity(), al_newsList);
                        news_list.setAdapter(newsListAdapter);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached on every outcome, including null, error or departed screen, so the dialog
            // never stays up.
            if(pd.isShowing()){
                pd.cancel();
            }
        }
    }

    /**
     * Reformats a server timestamp for display, returning null instead of throwing when the text
     * does not match the input pattern. DateFormat.parse reads from the start of the string and
     * ignores trailing text. The month name follows the device's default locale.
     */
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd MMMM yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        String str = null;

        try {
            str = outputFormat.format(inputFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
}
