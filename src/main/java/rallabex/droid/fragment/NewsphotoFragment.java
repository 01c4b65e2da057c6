/*
 * Shows the images of one NewsList item in a ViewPager, starting at a given index, with arrow
 * buttons, a row of tappable dots tracking the current page, and a share action. newInstance
 * stores the item and start index in the arguments; onCreateView reads them back, builds a
 * NewsPhotosAdapter over getImages and creates the dots only when there is more than one image.
 * Sharing asks for storage permissions through TedPermission. On grant, permissionlistener empties
 * a TEST folder on external storage, downloads the current image there through
 * ImageDownloadManager and offers every file in that folder to a share chooser. The home flag
 * decides whether doBack goes to HomeFragment or back to the item's NewsDetailFragment.
 */
package rallabex.droid.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rallabex.droid.MainActivity;
import rallabex.droid.R;
import rallabex.droid.adapter.NewsPhotosAdapter;
import rallabex.droid.listener.OnBackPressedListener;
import rallabex.droid.model.NewsList;
import rallabex.droid.utils.materialSearchView.MaterialSearchView;
import rallabex.droid.widget.CustomProgressDialog;
import rallabex.droid.widget.ImageDownloadManager;

public class NewsphotoFragment extends Fragment implements OnBackPressedListener {

    private ViewPager mViewPager;
    private ImageView menu_img, title_toolbar, search_toolbar;
    private ImageView left_arrow, right_arrow;
    /**
     * Holds one dot per page at the same index as the page. It stays null when only one image
     * exists, because setPageViewIndicator is then skipped.
     */
    private ImageView[] dots;
    private int dotsCount;
    private LinearLayout pager_indicator;
    private NewsList newsList;
    private NewsPhotosAdapter newsPhotosAdapter;
    private MaterialSearchView searchView;
    private CustomProgressDialog pd;
    /**
     * Set only by the title image; it sends doBack to the home screen instead of the item's detail
     * page.
     */
    private boolean home = false;
    /**
     * Start page taken from the arguments; setPageViewIndicator reads it to pick the first
     * highlighted dot. The arrows do not update it.
     */
    int mCurrentPos = 0;

    /**
     * The item travels as a Serializable in the arguments bundle, and pos is an index into its
     * getImages list. The keys image and currentPos must match those read in onCreateView.
     */
    public static NewsphotoFragment newInstance(NewsList newsList, int pos) {
        NewsphotoFragment newsphotoFragment = new NewsphotoFragment();
        Bundle b = new Bundle();
        b.putSerializable("image", newsList);
        b.putInt("currentPos", pos);
        newsphotoFragment.setArguments(b);
        return newsphotoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_newsphoto, container, false);
        mViewPager = v.findViewById(R.id.view_pager_photo);
        left_arrow = v.findViewById(R.id.left_arrow_photo);
        right_arrow = v.findViewById(R.id.right_arrow_photo);
        pager_indicator = v.findViewById(R.id.viewPagerCountDots_photo);
        MainActivity.setOnBackPressedListener(this);
        // Assumes the fragment was built through newInstance; otherwise getArguments is null and
        // this line throws.
        newsList = (NewsList) getArguments().getSerializable("image");
        mCurrentPos = getArguments().getInt("currentPos");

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

        ImageView share_image = v.findViewById(R.id.share_image);
        share_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for both storage permissions on every tap; the outcome goes to
                // permissionlistener, and the library shows the denied message when they are
                // refused.
                TedPermission.create()
                        .setPermissionListener(permissionlistener)
                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .check();

            }
        });

        search_toolbar = v.findViewById(R.id.search_toolbar);
        search_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.showSearch();
            }
        });

        MainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        title_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before doBack so it takes the home branch; the fragment is replaced right
                // after, so the flag is never reset.
                home = true;
                doBack();
            }
        });
        ImageView back_toolbar = v.findViewById(R.id.back_toolbar);
        back_toolbar.setVisibility(View.VISIBLE);
        back_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes straight to the detail page of the same item without closing an open
                // search, unlike doBack.
                NewsDetailFragment newsDetailFragment = NewsDetailFragment.newInstance(newsList);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, newsDetailFragment, HomeFragment.class.getName())
                        .commit();
            }
        });
        menu_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.drawer.isDrawerOpen(Gravity.RIGHT)) {
                    MainActivity.drawer.closeDrawer(Gravity.RIGHT);
                }
                else {
                    MainActivity.drawer.openDrawer(Gravity.RIGHT);
                }

            }
        });

        left_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the field; on page 0 the pager simply stays at 0.
                int mCurrentPos = mViewPager.getCurrentItem();
                if (mCurrentPos > 0) {
                    mViewPager.setCurrentItem(mCurrentPos - 1);
                } else if (mCurrentPos == 0) {
                    mViewPager.setCurrentItem(mCurrentPos);
                }
            }
        });
        right_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps an index past the last page, so tapping this on the last image
                // leaves it there.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });

        // Precondition: the item must carry an image list, since getImages is dereferenced here
        // and below.
        newsPhotosAdapter = new NewsPhotosAdapter(getContext(), newsList.getImages());
        mViewPager.setAdapter(newsPhotosAdapter);
        // Set before the page listener is added, so this first selection fires no onPageSelected;
        // setPageViewIndicator highlights the start dot itself.
        mViewPager.setCurrentItem(mCurrentPos);

        // With a single image the arrows are hidden and no dots are built, so dotsCount stays 0.
        if(newsList.getImages().size() == 1) {
            left_arrow.setVisibility(View.GONE);
            right_arrow.setVisibility(View.GONE);

        }
        else {
            setPageViewIndicator();
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // All dots are reset, then the selected one is highlighted. Example: with three
                // images, selecting page 2 leaves dots 0 and 1 plain and marks dot 2.
                for (int j = 0; j < dotsCount; j++) {
                    dots[j].setImageDrawable(getResources().getDrawable(R.drawable.nonselect_dot));
                }
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        return v;
    }

    /**
     * Created with the fragment, before any view exists; it reads pd and mViewPager only when a
     * grant arrives, by which point onCreateView has set them.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            pd.show();
            // The folder is emptied first so that listing it after the download yields only the
            // new image. Only direct children are deleted, and a missing folder is skipped because
            // isDirectory is then false.
            String fileDeletePath = Environment.getExternalStorageDirectory() + "/TEST/";
            File fileDelete = new File(fileDeletePath);
            if (fileDelete.isDirectory()) {
                String[] children = fileDelete.list();
                for (int i = 0; i < children.length; i++) {
                    new File(fileDelete, children[i]).delete();
                }
            }
            ArrayList<String> images = new ArrayList<>();
            // Only the page currently on screen is shared.
            images.add(newsList.getImages().get(mViewPager.getCurrentItem()));

            final String path = Environment.getExternalStorageDirectory() + "/TEST/";

            ImageDownloadManager.getInstance(getActivity()).addTask(
                    new ImageDownloadManager.ImageDownloadTask(
                            this,
                            ImageDownloadManager.Task.DOWNLOAD,
                            images,
                            path,
                            new ImageDownloadManager.Callback() {
                                @Override
                                public void onSuccess(ImageDownloadManager.ImageDownloadTask task) {
                                    // The dialog is dismissed before the activity check, so it
                                    // closes even when the screen is gone.
                                    pd.cancel();
                                    // The user may have left this screen while the image downloaded.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    File file = new File(path);
                                    File[] listFile = file.listFiles();
                                    ArrayList<Uri> uris = new ArrayList<>();
                                    // Each file becomes a content URI through FileProvider. The
                                    // authority, the package name plus this suffix, must match a
                                    // provider declared by the app, or getUriForFile throws
                                    // IllegalArgumentException.
                                    for (File value : listFile) {

                                        Uri uri = FileProvider.getUriForFile(getActivity(),
                                                getActivity().getPackageName() + ".widget.GenericFileProvider", value);
                                        uris.add(uri);
                                    }

                                    // SEND_MULTIPLE with a wildcard type lets any share target
                                    // accept the URI list, and the chooser lets the user pick one.
                                    final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                    intent.setType("*/*");
                                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                                    startActivity(Intent.createChooser(intent, "Share Images"));
                                }

                                @Override
                                public void onFailure(ImageDownloadManager.ImageSaveFailureReason reason) {
                                    // A failed download is only logged; the user sees the dialog
                                    // close with no message.
                                    pd.cancel();
                                    Log.d("ImageDownloadManager", "Image save fail news " + reason);
                                }
                            }
                    )
            );
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            // The toast lists the names of the permissions that were refused.
            Toast.makeText(getActivity(), "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
        }

    };


    /**
     * Builds one dot per adapter page and highlights the one for mCurrentPos. Example: four images
     * starting at index 2 give four dots with dot 2 marked. mCurrentPos must be below the page
     * count, or the final line goes out of bounds.
     */
    private void setPageViewIndicator() {
        dotsCount = newsPhotosAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(getContext());
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselect_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // setMargins takes pixels, so the gap between dots varies with screen density.
            params.setMargins(4, 0, 4, 0);
            // Copied into a final local so each touch listener keeps its own page index.
            final int presentPosition = i;
            dots[presentPosition].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mViewPager.setCurrentItem(presentPosition);
                    // Returning true consumes the touch, so a tap jumps straight to that dot's
                    // page.
                    return true;
                }
            });

            pager_indicator.addView(dots[i], params);
        }

        dots[mCurrentPos].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

    }

    @Override
    public void doBack() {
        // Order matters: an open search is closed first, then the home flag chooses between
        // HomeFragment and the item's detail page.
        if(searchView.isSearchOpen()){
            searchView.closeSearch();
        }
        else if(home){
            HomeFragment homeFragment = new HomeFragment();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, homeFragment)
                    .commit();
        }
        else {
            NewsDetailFragment newsDetailFragment = NewsDetailFragment.newInstance(newsList);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, newsDetailFragment, HomeFragment.class.getName())
                    .commit();
        }
    }

}
