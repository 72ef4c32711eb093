/*
 * Lists categories as rows whose radio button mirrors each category's own selected flag. A row tap
 * flips that flag on the Category object, rebinds the row and reports the category to
 * CategoryListener. Other rows are not cleared, so several categories can be selected at once. The
 * list arrives through setCategories, which must run before the adapter is asked for its count.
 */
package app.recognition;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.content.new_models.Category;
import com.cybenex.util.Utilities;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import ui.support.DebouncedClickListener;

import java.util.List;

import theme.ThemeUtils;
import androidx.core.widget.CompoundButtonCompat;

/* Adapter showing categories as radio buttons in a list. */

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    public CategoryListener listener;
    public List<Category> categories;

    public CategoryAdapter(CategoryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {

        try {
            holder.getParentLayout().setVisibility(View.VISIBLE);
            holder.getTitleView().setVisibility(View.VISIBLE);
            holder.getTitleView().setText(categories.get(position).getName());

            // The radio button is made unclickable and loses any checked listener before its state
            // is set from the model, so only the row click changes selection and setChecked fires
            // no callback.
            holder.getRadioButton().setClickable(false);
            holder.getRadioButton().setOnCheckedChangeListener(null);


            if (categories.get(position).isSelected())
                holder.getRadioButton().setChecked(true);
            else
                holder.getRadioButton().setChecked(false);

            holder.itemView.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag, so a selected category becomes unselected and the reverse.
                    // notifyItemChanged rebinds the row to show it, and the listener, if set, then
                    // gets the category holding its new flag.
                    categories.get(position).setSelected(!categories.get(position).isSelected());
                    notifyItemChanged(position);

                    if (listener != null) {
                        listener.onCategorySelected(position, categories.get(position));
                    }
                }
            }));
        } catch (Exception Ex) {
            Utilities.Log(Ex);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are never shared between rows.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = mLayoutInflater.inflate(LayoutIds.item_category, parent, false);
        CategoryViewHolder viewHolder = new CategoryViewHolder(rowView);

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if setCategories has not been called yet.
        return categories.size();
    }

    public void setCategories(List<Category> categories) {
        // Stores the reference without notifying, so a list replaced while shown needs a notify
        // call from the caller.
        this.categories = categories;
    }

    public interface CategoryListener {
        void onCategorySelected(int position, Category category);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RelativeLayout parentLayout;
        public RadioButton radioButton;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(IdRes.tvSocialChannel);
            parentLayout = itemView.findViewById(IdRes.rlParentSocialChannelInner);
            radioButton = itemView.findViewById(IdRes.rbAnswer);

            // Both states get the same button color, so the tint does not change when the radio
            // button is checked.
            final ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_checked}  // checked
                },
                new int[]{

                    ThemeUtils.getButtonColor(itemView.getContext()),
                    ThemeUtils.getButtonColor(itemView.getContext())
                }
            );

            CompoundButtonCompat.setButtonTintList(radioButton, colorStateList);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public RelativeLayout getParentLayout() {
            return parentLayout;
        }

        public RadioButton getRadioButton() {
            return radioButton;
        }
    }
}
