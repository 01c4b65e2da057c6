/*
 * Pages through a list of image strings in a ViewPager, one page per entry. Each page is inflated
 * from item_banner, and Glide fills its SquareImageView. Each page is keyed by its own root view,
 * which instantiateItem adds to the container and destroyItem removes again.
 */
package rallabex.droid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.List;

import rallabex.droid.R;
import rallabex.droid.widget.SquareImageView;

public class NewsPhotosAdapter extends PagerAdapter {
    // Context object
    private Context context;
    private List<String> images;
    // Layout Inflater
    LayoutInflater mLayoutInflater;
    /**
     * Overwritten by each instantiateItem call, so it holds only the image view of the latest page
     * built.
     */
    private SquareImageView banner_img;

    // Viewpager Constructor
    public NewsPhotosAdapter(Context context, List<String> images){
        this.context = context;
        this.images=images;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = mLayoutInflater.inflate(R.layout.item_banner, container, false);

        banner_img=itemView.findViewById(R.id.banner_img);

        if(images.size()>0) {
            Glide.with(context)
                    .load(images.get(position))
                    .into(banner_img);
        }

        container.addView(itemView);

        return itemView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
