/*
 * Sets up the single-activity shell. onCreate shows HomeFragment in frame_container on a fresh
 * start, wires the drawer's expandable list, and starts fetchMenu, whose parsed headers become the
 * list's adapter on the main thread. A click on a special header opens the news list, and a click
 * on a child opens MenuDetailFragment for that child with fromList false. The drawer and the Back
 * listener are static, so fragments reach them without a reference to the activity. The detail and
 * search screens register themselves as the listener when their views are built, and onBackPressed
 * forwards to whichever did so last.
 */
package rallabex.droid;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rallabex.droid.adapter.ExpandableListAdapter;
import rallabex.droid.api.RallabexApi;
import rallabex.droid.fragment.HomeFragment;
import rallabex.droid.fragment.MenuDetailFragment;
import rallabex.droid.fragment.NewsListFragment;
import rallabex.droid.listener.OnBackPressedListener;
import rallabex.droid.model.ChildModel;
import rallabex.droid.model.ExpandedMenuModel;

/**
 * The app's one activity: every screen is a fragment in frame_container, and the right-side
 * drawer lists the menus from the menus API. The system Back press goes to the screen that
 * registered last through setOnBackPressedListener.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Public and static so the fragments can open, close and unlock it; it is reassigned in every
     * onCreate, so it points at the latest activity's drawer.
     */
    public static DrawerLayout drawer;
    /**
     * Holds the screen that registered last; while it is set, onBackPressed never reaches the
     * default Back handling.
     */
    private static OnBackPressedListener onBackPressedListener;
    private ExpandableListView expandableMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer = findViewById(R.id.drawer_layout);
        expandableMenu = findViewById(R.id.expandable_menu);

        expandableMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ExpandedMenuModel header = (ExpandedMenuModel) parent.getExpandableListAdapter().getGroup(groupPosition);
                // A special header is one of the app's own screens: the news list.
                if (header.getIs_special().equals("1")) {
                    drawer.closeDrawer(Gravity.RIGHT);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, new NewsListFragment()).commit();
                    // Returning true consumes the click, so a special header opens its screen
                    // without expanding; returning false lets the list expand or collapse the
                    // group as usual.
                    return true;
                }
                return false;
            }
        });
        expandableMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ExpandedMenuModel header = (ExpandedMenuModel) parent.getExpandableListAdapter().getGroup(groupPosition);
                drawer.closeDrawer(Gravity.RIGHT);
                // childPosition indexes the header's own children list, the same list fetchMenu
                // stored in the map; fromList false makes Back from that screen give a fresh
                // HomeFragment.
                MenuDetailFragment menuDetailFragment = MenuDetailFragment.newInstance(header.getChildren().get(childPosition), header, false);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, menuDetailFragment).commit();
                return true;
            }
        });

        // On recreation the fragment manager restores the screen that was showing, so HomeFragment
        // is added only on a fresh start; the menu, by contrast, is fetched again in every
        // onCreate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, new HomeFragment()).commit();
        }
        new fetchMenu().execute();
    }

    public static void setOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null) {
            onBackPressedListener.doBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fetches the menus off the main thread and parses them on it. A null result, a status other
     * than "success" or a malformed entry leaves the drawer empty.
     */
    public class fetchMenu extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // Runs on a worker thread; a null return makes onPostExecute stop without touching the
            // drawer.
            return RallabexApi.getMenu();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            try {
                // Expected shape: {"status":"success","result":[{"name":...,"is_special":...,
                // "children":[{"title":...,"link":...}]}]}; "children" may be absent.
                JSONObject jResponse = new JSONObject(result);
                if (jResponse.getString("status").equalsIgnoreCase("success")) {
                    JSONArray jResult = jResponse.getJSONArray("result");
                    List<ExpandedMenuModel> headers = new ArrayList<>();
                    HashMap<ExpandedMenuModel, List<ChildModel>> children = new HashMap<>();
                    // The adapter is set only after the whole array parses, so one entry missing
                    // "name", "is_special", "title" or "link" throws before it and no header is
                    // shown, not just that one. For example, three headers where the second lacks
                    // "is_special" leave the drawer empty.
                    for (int i = 0; i < jResult.length(); i++) {
                        JSONObject jHeader = jResult.getJSONObject(i);
                        ExpandedMenuModel header = new ExpandedMenuModel();
                        header.setIconName(jHeader.getString("name"));
                        header.setIs_special(jHeader.getString("is_special"));
                        JSONArray jChildren = jHeader.optJSONArray("children");
                        if (jChildren != null) {
                            List<ChildModel> childList = new ArrayList<>();
                            for (int j = 0; j < jChildren.length(); j++) {
                                JSONObject jChild = jChildren.getJSONObject(j);
                                ChildModel child = new ChildModel();
                                child.setTitle(jChild.getString("title"));
                                child.setLink(jChild.getString("link"));
                                childList.add(child);
                            }
                            header.setChildren(childList);
                            // Headers without children are added to the list but get no map entry.
                            // ExpandedMenuModel defines no equals or hashCode, so the map matches
                            // each key only by the same object.
                            children.put(header, childList);
                        }
                        headers.add(header);
                    }
                    expandableMenu.setAdapter(new ExpandableListAdapter(MainActivity.this, headers, children, expandableMenu));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
