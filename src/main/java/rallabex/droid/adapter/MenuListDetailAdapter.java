/*
 * Lists the ChildModel entries of one menu section in a RecyclerView, showing each child's title
 * in an item_menu_list row. Tapping a row replaces the content of frame_container with a
 * MenuDetailFragment built from that child and the section's ExpandedMenuModel. The change goes on
 * the back stack, so Back returns to this list.
 */
package rallabex.droid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import rallabex.droid.R;
import rallabex.droid.fragment.MenuDetailFragment;
import rallabex.droid.model.ChildModel;
import rallabex.droid.model.ExpandedMenuModel;

public class MenuListDetailAdapter  extends RecyclerView.Adapter<MenuListDetailAdapter.ViewHolder> {

    private Context context;
    List<ChildModel> al_child;
    ExpandedMenuModel expandedMenuModel;

    public MenuListDetailAdapter(Context context,List<ChildModel> al_child,ExpandedMenuModel expandedMenuModel){
        this.context=context;
        this.al_child=al_child;
        this.expandedMenuModel=expandedMenuModel;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed only so the row's layout parameters are resolved against it.
        View view= LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_menu_list,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final ChildModel childModel=al_child.get(position);
        holder.title_list_detail.setText(childModel.getTitle());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host context must be an AppCompatActivity, since the click casts it to reach
                // the support fragment manager.
                MenuDetailFragment menuDetailFragment = MenuDetailFragment.newInstance(childModel, expandedMenuModel, true);
                ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, menuDetailFragment).addToBackStack(null).commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return al_child.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView title_list_detail;
        public ViewHolder(View itemView) {
            super(itemView);
            title_list_detail=itemView.findViewById(R.id.title_list);
        }
    }
}
