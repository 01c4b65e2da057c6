/*
 * Supplies the pages of a ViewPager from a list of Banner items, one page per banner. Each page is
 * inflated from item_banner_new, and Glide loads the banner's image into it. A tap on the image
 * opens a BannerDetailFragment, but only when the banner's link is non-empty. Pages are keyed by
 * their own root view, so isViewFromObject compares identity and destroyItem removes that same
 * view from the container.
 */
package rallabex.droid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.List;

import rallabex.droid.R;
import rallabex.droid.fragment.BannerDetailFragment;
import rallabex.droid.model.Banner;

public class BannerAdapter extends PagerAdapter {
    // Context object
    private Context context;
    // List of banners
    private List<Banner>banner_images;
    // Layout Inflater
    LayoutInflater mLayoutInflater;
    /**
     * Reassigned on every instantiateItem call, so it refers only to the image view of the most
     * recently created page, not the one currently shown.
     */
    private ImageView banner_img;

    // Viewpager Constructor
    public BannerAdapter(Context context, List<Banner> images){
        this.context = context;
        this.banner_images=images;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return banner_images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        View itemView = mLayoutInflater.inflate(R.layout.item_banner_new, container, false);

        final Banner banner=banner_images.get(position);

        banner_img=itemView.findViewById(R.id.banner_img);
        if(banner_images.size()>0) {
            Glide.with(context)
                    .load(banner.getImage())
                    .into(banner_img);
        }

        banner_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!banner.getLink().equalsIgnoreCase("")){
                    // The fragment replaces whatever is in frame_container and the transaction
                    // goes on the back stack, so Back returns to the pager; the context must be an
                    // AppCompatActivity for the cast to succeed.
                    BannerDetailFragment bannerDetailFragment = BannerDetailFragment.newInstance(banner);
                    ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, bannerDetailFragment).addToBackStack(null).commit();
                }
            }
        });

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
