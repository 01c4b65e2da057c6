/*
 * Shows every image of a single NewsList item as a RecyclerView row, loading each one with Glide
 * into the news_images view. The item count is the size of that item's image list. A tap opens a
 * NewsphotoFragment that receives the whole NewsList together with the tapped position. That
 * fragment replaces frame_container, and the change goes on the back stack.
 */
package rallabex.droid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import rallabex.droid.R;
import rallabex.droid.fragment.NewsphotoFragment;
import rallabex.droid.model.NewsList;

public class NewsImageAdapter extends RecyclerView.Adapter<NewsImageAdapter.ViewHolder> {

    private Context context;
    private NewsList newsList;

    public NewsImageAdapter(Context context, NewsList newsList){
        this.context=context;
        this.newsList=newsList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view= LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_news_image,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        Glide.with(context)
                .load(newsList.getImages().get(position))
                .into(holder.news_images);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound; for example, tapping the third
                // image passes the NewsList and index 2.
                NewsphotoFragment newsphotoFragment = NewsphotoFragment.newInstance(newsList, position);
                ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, newsphotoFragment).addToBackStack(null).commit();
            }
        });

    }

    @Override
    public int getItemCount() {
        return newsList.getImages().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView news_images;
        public ViewHolder(View itemView) {
            super(itemView);
            news_images=itemView.findViewById(R.id.news_images);
        }
    }

}
