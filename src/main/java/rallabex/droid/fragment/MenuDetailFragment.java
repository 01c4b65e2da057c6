/*
 * Builds a detail screen from its arguments. newInstance puts the child, its header and fromList
 * into a Bundle, and onCreateView reads them back, registers the fragment as MainActivity's Back
 * listener, unlocks the drawer, loads the child's link and lists the header's children. The
 * toolbar buttons and the search bar's submit all end in fragment replacements in frame_container.
 * doBack chooses between closing the search, popping the back stack and going home. The fragment
 * must be created through newInstance, because onCreateView reads its arguments unconditionally.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rallabex.droid.MainActivity;
import rallabex.droid.R;
import rallabex.droid.adapter.MenuListDetailAdapter;
import rallabex.droid.listener.OnBackPressedListener;
import rallabex.droid.model.ChildModel;
import rallabex.droid.model.ExpandedMenuModel;
import rallabex.droid.utils.materialSearchView.MaterialSearchView;

/**
 * Shows a drawer menu child's page in a web view, and under it the other children of its header.
 * Back closes an open search first; then a screen opened from that list (fromList) returns to the
 * one before it, and one opened from the drawer gives a fresh HomeFragment.
 */
public class MenuDetailFragment extends Fragment implements OnBackPressedListener {

    private ChildModel childModel;
    private ExpandedMenuModel expandedMenuModel;
    private boolean fromList;
    private WebView webview_menu;
    private RecyclerView recycle_menu_list;
    private ImageView menu_img, title_toolbar, search_toolbar;
    private MaterialSearchView searchView;

    public static MenuDetailFragment newInstance(ChildModel childModel, ExpandedMenuModel expandedMenuModel, boolean fromList) {
        MenuDetailFragment fragment = new MenuDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("child", childModel);
        arguments.putSerializable("header", expandedMenuModel);
        arguments.putBoolean("fromList", fromList);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_menu_detail, container, false);
        // Registered on every view creation, so whichever screen built its view last receives
        // Back.
        MainActivity.setOnBackPressedListener(this);
        childModel = (ChildModel) getArguments().getSerializable("child");
        expandedMenuModel = (ExpandedMenuModel) getArguments().getSerializable("header");
        fromList = getArguments().getBoolean("fromList");

        webview_menu = v.findViewById(R.id.webview_menu);
        recycle_menu_list = v.findViewById(R.id.recycle_menu_list);
        menu_img = v.findViewById(R.id.menu_toolbar);
        title_toolbar = v.findViewById(R.id.title_toolbar_img);
        search_toolbar = v.findViewById(R.id.search_toolbar);
        // The shared static drawer is unlocked here so it can be swiped open on this screen.
        MainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        searchView = v.findViewById(R.id.search_view);
        searchView.setHint("Search Product");
        searchView.setHintTextColor(Color.parseColor("#504e4e"));
        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.custom_cursor);
        searchView.setEllipsize(true);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String keyword) {
                // The search result replaces this screen without a back stack entry, so Back from
                // it goes through SearchDetailFragment.doBack to a fresh HomeFragment.
                SearchDetailFragment searchDetailFragment = SearchDetailFragment.newInstance(keyword);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, searchDetailFragment, HomeFragment.class.getName())
                        .commit();
                // Returning false tells MaterialSearchView the submit was not handled, so it
                // closes the bar and clears its text.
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
                // showSearch sets its open flag before calling this listener, so this call finds
                // the bar open and returns at once instead of recursing.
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
        title_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title always leads home.
                fromList = false;
                // fromList stays cleared: if the search was open, doBack only closes it, and the
                // next Back then goes home instead of popping.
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
                if (MainActivity.drawer.isDrawerOpen(Gravity.RIGHT)) {
                    MainActivity.drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    MainActivity.drawer.openDrawer(Gravity.RIGHT);
                }
            }
        });

        // JavaScript is on for the loaded page; a WebViewClient keeps followed links inside this
        // view instead of handing them to a browser.
        webview_menu.getSettings().setJavaScriptEnabled(true);
        webview_menu.setWebViewClient(new WebViewClient());
        webview_menu.loadUrl(childModel.getLink());

        recycle_menu_list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Lists all children of the same header, the one shown included.
        recycle_menu_list.setAdapter(new MenuListDetailAdapter(getActivity(), expandedMenuModel.getChildren(), expandedMenuModel));
        return v;
    }

    @Override
    public void doBack() {
        // Order matters: an open search is closed first, and nothing else happens on that press.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else if (fromList) {
            // popBackStack undoes the last transaction added to the back stack, returning to the
            // screen before it; it runs asynchronously.
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            // A new HomeFragment each time, not a restored one.
            HomeFragment homeFragment = new HomeFragment();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, homeFragment)
                    .commit();
        }
    }
}
