/*
 * Backs a list of news items with one row per NewsList, showing its date, thumbnail and short
 * description. Rows are recycled through a ViewHolder kept in the view's tag, so findViewById runs
 * only when a row is first inflated. Taps on the image, description and date are all forwarded to
 * the read more view. Its single handler opens either a detail fragment or a link fragment,
 * depending on whether the item has a link.
 */
package rallabex.droid.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import java.util.List;

import rallabex.droid.R;
import rallabex.droid.fragment.HomeFragment;
import rallabex.droid.fragment.NewsDetailFragment;
import rallabex.droid.fragment.NewsLinkFragment;
import rallabex.droid.model.NewsList;
import rallabex.droid.widget.Utils;

public class NewsListAdapter extends BaseAdapter{

    private Activity context;
    private LayoutInflater mLayoutInflater;
    private List<NewsList> al_newslist;

    public NewsListAdapter(Activity context, List<NewsList> al_newslist) {
        this.context = context;
        this.al_newslist = al_newslist;
        // getView uses this width to request square thumbnails of width by width pixels from
        // Glide.
        width = Utils.getDeviceWidth(context);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return al_newslist.size();
    }

    @Override
    public Object getItem(int position) {
        return al_newslist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.item_news_list, null);
            holder.date = view.findViewById(R.id.date_news);
            holder.image = view.findViewById(R.id.news_list_img);
            holder.description = view.findViewById(R.id.description_news);
            holder.youtube_icon=view.findViewById(R.id.youtube_icon);
            holder.read_more=view.findViewById(R.id.read_more);
            view.setTag(holder);
        } else {
            // A recycled row reuses its holder, so every view below is rebound to the current
            // item, including click listeners and icon visibility; otherwise it would keep the
            // previous item's state.
            holder = (ViewHolder) view.getTag();
        }

        final NewsList newsList = al_newslist.get(position);
        holder.date.setText(newsList.getDate());
        Glide.with(context)
                .load(newsList.getThumbnail())
                .override(width, width)
                .dontAnimate()
                .into(holder.image);

        holder.description.setText(newsList.getShort_desc());

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to read more so that all four tap targets share one navigation rule.
                holder.read_more.performClick();
            }
        });

        holder.description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.read_more.performClick();
            }
        });
        holder.date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.read_more.performClick();
            }
        });

        holder.read_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty link opens NewsDetailFragment and any other value opens
                // NewsLinkFragment; both replace frame_container under HomeFragment's class name
                // as tag, and neither is added to the back stack.
                if (newsList.getmLink().equals("")) {
                    NewsDetailFragment newsDetailFragment = NewsDetailFragment.newInstance(newsList);
                    ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, newsDetailFragment, HomeFragment.class.getName()).commit();
                }else {
                    NewsLinkFragment newsLinkFragment = NewsLinkFragment.newInstance(newsList);
                    ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, newsLinkFragment, HomeFragment.class.getName()).commit();
                }
            }
        });

        // Thumbnails that are not images belong to videos
        if ((newsList.getThumbnail().endsWith(".png") || newsList.getThumbnail().endsWith(".jpg")
                || newsList.getThumbnail().endsWith(".jpeg"))){
            // For example, a thumbnail ending in .jpeg hides the icon, while one with any other
            // ending shows it.
            holder.youtube_icon.setVisibility(View.GONE);
        }else {
            holder.youtube_icon.setVisibility(View.VISIBLE);
        }

        return view;
    }


    // Holds the views of one row
    private class ViewHolder {
        private TextView date,description,read_more;
        private ImageView image,youtube_icon;
    }

    /**
     * The field initializer runs before the constructor body, so this declaration does not reset
     * the device width assigned there back to 0.
     */
    int width=0;
}
