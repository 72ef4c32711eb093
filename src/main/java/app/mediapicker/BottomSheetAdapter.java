/*
 * Adapter that feeds a RecyclerView with BottomSheetItem entries and reports taps by each item's
 * string key. Every row uses one of two holder types, a black-tinted list row or a plain grid
 * cell, and the type is chosen for the whole list by the mode field, never per position.
 * onCreateViewHolder inflates the layout for the number that getItemViewType returns, and
 * onBindViewHolder casts the holder back to the matching class, so those two methods must agree on
 * 1 meaning list and 0 meaning grid. A tap reaches the ItemClickListener given to setListener;
 * with no listener set, taps are ignored.
 */
package app.mediapicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.IdRes;
import app.helpers.LayoutIds;

import java.util.ArrayList;

public class BottomSheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * The caller's list is stored as given, and getItemCount and every bind read it directly.
     */
    private ArrayList<BottomSheetItem> items;


    private Context context;


    private MediaPicker.ViewMode mode;


    private ItemClickListener listener;

    public BottomSheetAdapter(Context context,ArrayList<BottomSheetItem> items) {
        this.items = items;
        this.context = context;

    }



    @Override
    public int getItemCount()
    {
        return items.size();
    }

    // View type 1 is the list row, 0 the grid cell
    @Override
    public int getItemViewType(int position) {

        // LIST gives 1; any other value, including the null the field holds until assigned, gives
        // 0, so rows use the grid layout.
        if(mode == MediaPicker.ViewMode.LIST)
            return 1;
        else return 0;
    }

    @Override
    public void onBindViewHolder (@NonNull RecyclerView.ViewHolder holder,int position)
    {
        if(holder != null) {
            if (holder.getItemViewType() == 1) {

                ListViewHolder listViewHolder = (ListViewHolder) holder;
                listViewHolder.title.setText(items.get(position).getTitle());
                listViewHolder.icon.setImageResource(items.get(position).getIconRes());
                // SRC_IN keeps the icon's shape but paints it solid black; only list rows get this
                // tint, and grid icons keep their own colours.
                listViewHolder.icon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

                listViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The key is read from items when the tap happens, at the position this
                        // row was bound to.
                        if(listener!=null)
                            listener.onItemClick(items.get(position).getKey());

                    }
                });


            }
            else
            {
                GridViewHolder gridViewHolder = (GridViewHolder) holder;
                gridViewHolder.title.setText("" + items.get(position).getTitle());
                gridViewHolder.icon.setImageResource(items.get(position).getIconRes());

                gridViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(listener!=null)
                            listener.onItemClick(items.get(position).getKey());

                    }
                });

            }
        }

    }

    public static class ListViewHolder extends RecyclerView.ViewHolder
    {
        private TextView title;

        private ConstraintLayout container;

        private ImageView icon;

        public ListViewHolder (View itemView)
        {
            super(itemView);
            title = itemView.findViewById(IdRes.tvTitle);
            container = itemView.findViewById(IdRes.clParent);
            icon = itemView.findViewById(IdRes.ivIcon);
        }
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder
    {
        private TextView title;

        private ImageView icon;

        public GridViewHolder (View itemView)
        {
            super(itemView);
            title = itemView.findViewById(IdRes.tvTitle);
            icon = itemView.findViewById(IdRes.icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (@NonNull ViewGroup parent,int viewType)
    {
        try
        {
            if (viewType == 1)
            {
                // attachToRoot is false because the RecyclerView adds the view itself; the parent
                // is still passed so the root's layout params are resolved against it.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_bottom_sheet_list, parent, false);
                return new ListViewHolder(itemView);
            }
            else
            {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_bottom_sheet, parent, false);
                return new GridViewHolder(itemView);
            }
        }
        catch (Exception e)
        {
            // Any failure is printed, then rethrown wrapped in a RuntimeException, so it still
            // reaches the RecyclerView's caller.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void setListener(ItemClickListener listener)
    {
        this.listener = listener;
    }


    public interface ItemClickListener
    {
        void onItemClick(String key);
    }

}
