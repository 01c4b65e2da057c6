/*
 * Shows one news item in full. onCreateView reads the serialized NewsList that newInstance put in
 * the arguments, fills the header image, heading, short text and date, renders the HTML body in a
 * WebView, and lists the item's images in a two-column grid when it has any. The share button
 * first asks for storage permissions; once they are granted, permissionlistener empties a folder
 * on external storage, has ImageDownloadManager download the item's images into it, and offers the
 * saved files to other apps. Toolbar buttons open the search view, toggle MainActivity's
 * right-hand drawer, or leave through doBack, where the home flag picks the news list or the home
 * screen.
 */
package rallabex.droid.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rallabex.droid.MainActivity;
import rallabex.droid.R;
import rallabex.droid.adapter.NewsImageAdapter;
import rallabex.droid.listener.OnBackPressedListener;
import rallabex.droid.model.NewsList;
import rallabex.droid.utils.materialSearchView.MaterialSearchView;
import rallabex.droid.widget.CustomProgressDialog;
import rallabex.droid.widget.ImageDownloadManager;

public class NewsDetailFragment extends Fragment implements OnBackPressedListener {

    private FrameLayout youtube_detail, facebook_detail, twitter_detail, instagram_detail, linkedin_detail;
    /**
     * True sends doBack to NewsListFragment. Only the title image sets it to false, which sends
     * doBack to HomeFragment, and nothing here sets it back to true.
     */
    private boolean home = true;
    private TextView title, date, news_heading;
    private ImageView news_list_img;
    /**
     * Assigned near the end of onCreateView. permissionlistener reads its images later, so sharing
     * depends on the view having been created.
     */
    private NewsList newsList;
    private RecyclerView recycle_image_news;
    private WebView webview_news;
    private ImageView title_toolbar, search_toolbar, back_toolbar, menu_img;
    ImageView mShareIv;
    private MaterialSearchView searchView;
    /**
     * Shown when permissions are granted and cancelled in both download callbacks, so it stays up
     * for the whole download.
     */
    private CustomProgressDialog pd;

    /**
     * Stores the item under the key "news" so it survives fragment recreation. onCreateView reads
     * the same key, so the two must stay in step, and NewsList must be Serializable.
     */
    public static NewsDetailFragment newInstance(NewsList newsList) {
        NewsDetailFragment newsDetailFragment = new NewsDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("news", newsList);
        newsDetailFragment.setArguments(arguments);
        return newsDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);
        // Registers this fragment with MainActivity as its back-press listener, so the back
        // handling in doBack applies while this screen is shown.
        MainActivity.setOnBackPressedListener(this);

        news_list_img = view.findViewById(R.id.news_list_img);
        title = view.findViewById(R.id.description_news);
        date = view.findViewById(R.id.date_news);
        recycle_image_news = view.findViewById(R.id.recycle_image_news);
        webview_news = view.findViewById(R.id.webview_news);
        news_heading = view.findViewById(R.id.news_heading);
        title_toolbar = view.findViewById(R.id.title_toolbar_img);


        facebook_detail = view.findViewById(R.id.facebook_detail);
        twitter_detail = view.findViewById(R.id.twitter_detail);
        instagram_detail = view.findViewById(R.id.instagram_detail);
        linkedin_detail = view.findViewById(R.id.linkedin_detail);
        youtube_detail = view.findViewById(R.id.youtube_detail);
        pd = new CustomProgressDialog(getContext());

        mShareIv = view.findViewById(R.id.share_image);

        mShareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both storage permissions must be granted before
                // permissionlistener.onPermissionGranted runs. On refusal onPermissionDenied shows
                // a toast, and the denied message points the user to the system settings.
                TedPermission.create()
                        .setPermissionListener(permissionlistener)
                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .check();
            }
        });

        facebook_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tries the native app's URI scheme first. startActivity throws
                    // ActivityNotFoundException when no installed app handles it, and the catch
                    // then opens the public web page in a browser instead.
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/ExampleTilesLimited"));
                    startActivity(facebookIntent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleTilesLimited/"));
                    startActivity(intent);

                }
            }
        });

        twitter_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses the same app-first, browser-fallback order as the button above.
                    Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user/exampletiles"));
                    startActivity(twitterIntent);
                } catch (ActivityNotFoundException e) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampletiles"));
                    startActivity(i);
                }
            }
        });

        instagram_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both attempts here are web URLs. The first uses the "_u" path form, and the
                    // second is only used when the first finds no handler.
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/example.tiles/"));
                    startActivity(instagramIntent);
                } catch (ActivityNotFoundException e) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example.tiles/"));
                    startActivity(i);
                }
            }
        });

        linkedin_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses the same app-first, browser-fallback order as the other social buttons.
                    Intent intentLinkedin = new Intent(Intent.ACTION_VIEW, Uri.parse("linkedin://example-tiles-ltd"));
                    startActivity(intentLinkedin);
                } catch (ActivityNotFoundException e) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://in.linkedin.com/company/example-tiles-ltd"));
                    startActivity(i);
                }
            }
        });

        youtube_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // There is a single web URL with no fallback. When no activity can handle it,
                    // the empty catch means the tap does nothing.
                    Intent intentYoutube = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
                    startActivity(intentYoutube);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        // Two columns.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recycle_image_news.setLayoutManager(staggeredGridLayoutManager);
        recycle_image_news.setNestedScrollingEnabled(false);


        searchView = view.findViewById(R.id.search_view);
        searchView.setHint("Search Product");
        searchView.setHintTextColor(Color.parseColor("#504e4e"));
        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.custom_cursor);
        searchView.setEllipsize(true);

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // A submitted query replaces this screen in frame_container with
                // SearchDetailFragment. The transaction is tagged with HomeFragment's class name,
                // not the search fragment's.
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
                searchView.showSearch();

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
        // open, this press only closes the search, but the flag stays false and the next back
        // press goes home.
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
        // Toggles the right-edge drawer held statically by MainActivity. It reads the drawer's
        // open state first, so each tap flips it.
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


        // The fragment needs the "news" argument set by newInstance. A fragment built without
        // arguments gets null from getArguments and fails here.
        newsList = (NewsList) getArguments().getSerializable("news");
        Glide.with(getContext()).load(newsList.getThumbnail()).into(news_list_img);
        title.setText(newsList.getShort_desc());
        date.setText(newsList.getDate());
        news_heading.setText(newsList.getTitle());
        webview_news.getSettings().setJavaScriptEnabled(true);
        // The description is treated as an HTML string with an empty base URL. JavaScript is
        // enabled on the line before, so scripts in the body run.
        webview_news.loadDataWithBaseURL("", newsList.getDesc(), "text/html", "UTF-8", null);
        // The grid gets an adapter only when the image list is non-null. The adapter receives the
        // whole NewsList, not just the images.
        if (newsList.getImages() != null) {
            NewsImageAdapter newsImageAdapter = new NewsImageAdapter(getContext(), newsList);
            recycle_image_news.setAdapter(newsImageAdapter);
        }
        return view;
    }


    /**
     * Built when the fragment is constructed. Inside it, "this" (as passed to ImageDownloadTask)
     * is the PermissionListener, not the fragment.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {

            pd.show();
            // The folder is emptied before downloading, so the share list built later from
            // listFiles holds only this item's images and nothing left from an earlier share. Only
            // direct children are deleted.
            final String path = Environment.getExternalStorageDirectory() + "/TEST/";
            File dir = new File(path);
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }

            // Queues a DOWNLOAD task for the item's image list into the same folder. The callback
            // runs when the manager reports success or failure.
            ImageDownloadManager.getInstance(getActivity()).addTask(
                    new ImageDownloadManager.ImageDownloadTask(this, ImageDownloadManager.Task.DOWNLOAD, newsList.getImages(),
                            path, new ImageDownloadManager.Callback() {
                        @Override public void onSuccess(ImageDownloadManager.ImageDownloadTask task) {
                            pd.cancel();
                            // The user may have left this screen while the images downloaded.
                            if (getActivity() == null) {
                                return;
                            }
                            // Every file in the folder becomes a content URI through FileProvider.
                            // The authority is the package name plus
                            // ".widget.GenericFileProvider", so a package p uses authority
                            // p.widget.GenericFileProvider, which must match a provider the app
                            // declares.
                            File file = new File(path);
                            File[] files = file.listFiles();
                            ArrayList<Uri> uriList = new ArrayList<>();
                            for(File f : files){
                                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".widget.GenericFileProvider", f);
                                uriList.add(uri);
                            }
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            intent.setType("*/*");
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                            startActivity(Intent.createChooser(intent, "Share Images"));
                        }
                        // On failure the dialog is closed and the reason is only logged; the user
                        // sees no message.
                        @Override public void onFailure(ImageDownloadManager.ImageSaveFailureReason failureReason) {
                            pd.cancel();
                            Log.d("ImageDownloadManager", "Image save fail news " + failureReason);
                        }
                    }));
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            // The toast lists the names of the refused permissions.
            Toast.makeText(getActivity(), "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * When search is open, a back press only closes it. Otherwise the press replaces
     * frame_container with a new NewsListFragment or HomeFragment, chosen by home. No back-stack
     * entry is added, and getActivity must be non-null at that point.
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
