/*
 * Binds a list of authentication channels into a RecyclerView: each DisplayListModel becomes a
 * row, and a null entry becomes a loading spinner row. getItemViewType maps null to type -1 and
 * any other entry to type 2, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills the row from the model's connected flag, enabled flag, status string and credentials.
 * addLoadingItem and removeLoadingItem append and drop a trailing null in the shared displayList,
 * so one list drives both the data rows and the spinner. Taps on a row's status button and info
 * icon are passed to the AuthenticationListener given at construction.
 */
package app.feed.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.ColorRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

import com.cybenex.display.model.DisplayListModel;
import com.cybenex.util.Utilities;

import java.util.List;

import theme.ThemeUtils;
import androidx.core.graphics.drawable.DrawableCompat;

public class AuthenticationDisplayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list shared with the caller. When it is null, getItemCount reports no rows, and a
     * null element at the end marks the loading row.
     */
    public List<DisplayListModel> displayList;
    public AuthenticationListener listener;

    /**
     * Callbacks raised from a bound row: onAuthenticateClick comes from the status button, and
     * onDisplayInfoClick comes from the info icon along with the bound position.
     */
    public interface AuthenticationListener{
        void onAuthenticateClick(DisplayListModel channel);
        void onDisplayInfoClick(int position, DisplayListModel social_channel);
    }

    public AuthenticationDisplayAdapter(AuthenticationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        if(viewHolder != null) {
            try {
                // The holder's own view type, fixed by getItemViewType when the holder was
                // created, decides which cast below is valid; a type other than -1 or 2 binds
                // nothing.
                final int viewType = viewHolder.getItemViewType();
                switch (viewType) {
                    case -1:
                        ((AuthProgressViewHolder) viewHolder).progressBar.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        final DisplayListModel channel = displayList.get(position);

                        ((AuthDisplayViewHolder) viewHolder).container.setVisibility(View.VISIBLE);
                        ((AuthDisplayViewHolder) viewHolder).channelName.setVisibility(View.VISIBLE);
                        ((AuthDisplayViewHolder) viewHolder).channelName.setText(channel.getName());

                        // getConnected is a Boolean with three states: true tints the connected
                        // icon green, false tints it red, and null tints it grey.
                        if(channel.getConnected() != null && channel.getConnected()) {
                            tintImage(((AuthDisplayViewHolder) viewHolder).connectedIcon.getContext(), ((AuthDisplayViewHolder) viewHolder).connectedIcon, ((AuthDisplayViewHolder) viewHolder).statusButton.getContext().getResources().getColor(ColorRes.display_green));
                        }else if(channel.getConnected() != null && !channel.getConnected()){
                            tintImage(((AuthDisplayViewHolder) viewHolder).connectedIcon.getContext(), ((AuthDisplayViewHolder) viewHolder).connectedIcon, ((AuthDisplayViewHolder) viewHolder).statusButton.getContext().getResources().getColor(ColorRes.display_red));
                        }else{
                            tintImage(((AuthDisplayViewHolder) viewHolder).connectedIcon.getContext(), ((AuthDisplayViewHolder) viewHolder).connectedIcon, ((AuthDisplayViewHolder) viewHolder).statusButton.getContext().getResources().getColor(ColorRes.display_grey));
                        }

                        // A disabled channel always shows enable_authenticate. An enabled one
                        // shows logout only when status is AUTHENTICATED, connected is true and a
                        // username exists, and re_login only when status is NOT_AUTHENTICATED,
                        // connected is true and both username and password exist. Every other
                        // enabled case shows login; for example, AUTHENTICATED with connected null
                        // falls through to login.
                        if(channel.isEnabled()) {
                            ((AuthDisplayViewHolder) viewHolder).statusButton.setVisibility(View.VISIBLE);
                            if (channel.getStatus() != null && channel.getStatus().equals("VERIFY_AUTHENTICATION")) {
                                ((AuthDisplayViewHolder) viewHolder).statusButton.setText(viewHolder.itemView.getContext().getResources().getString(StringIds.login));
                            } else if (channel.getStatus() != null && channel.getStatus().equals("AUTHENTICATED") && channel.getConnected() != null && channel.getConnected()) {
                                if (!TextUtils.isEmpty(channel.getUsername())) {
                                    ((AuthDisplayViewHolder) viewHolder).statusButton.setText(viewHolder.itemView.getContext().getResources().getString(StringIds.logout));
                                }else{
                                    ((AuthDisplayViewHolder) viewHolder).statusButton.setText(viewHolder.itemView.getContext().getResources().getString(StringIds.login));
                                }
                            } else if (channel.getStatus() != null && channel.getStatus().equals("NOT_AUTHENTICATED") && channel.getConnected() != null && channel.getConnected()) {
                                if (!TextUtils.isEmpty(channel.getUsername()) && !TextUtils.isEmpty(channel.getPassword())) {
                                    ((AuthDisplayViewHolder) viewHolder).statusButton.setText(viewHolder.itemView.getContext().getResources().getString(StringIds.re_login));
                                }else{
                                    ((AuthDisplayViewHolder) viewHolder).statusButton.setText(viewHolder.itemView.getContext().getResources().getString(StringIds.login));
                                }
                            }else {
                                ((AuthDisplayViewHolder) viewHolder).statusButton.setText(viewHolder.itemView.getContext().getResources().getString(StringIds.login));
                            }
                        }else{
                            ((AuthDisplayViewHolder) viewHolder).statusButton.setText(viewHolder.itemView.getContext().getResources().getString(StringIds.enable_authenticate));
                        }

                        // The authenticated icon is blue for an enabled channel in
                        // VERIFY_AUTHENTICATION, and green for AUTHENTICATED whether enabled or
                        // not. Everything else is red, including a disabled channel in
                        // VERIFY_AUTHENTICATION or a null status; the constant-first equals calls
                        // tolerate that null.
                        if(channel.isEnabled() && "VERIFY_AUTHENTICATION".equals(channel.getStatus())){
                            tintImage(((AuthDisplayViewHolder) viewHolder).authenticatedIcon.getContext(), ((AuthDisplayViewHolder) viewHolder).authenticatedIcon, ((AuthDisplayViewHolder) viewHolder).statusButton.getContext().getResources().getColor(ColorRes.display_blue));
                        }else if(channel.isEnabled() && "VERIFY_AUTHENTICATION".equals(channel.getStatus())){
                            tintImage(((AuthDisplayViewHolder) viewHolder).authenticatedIcon.getContext(), ((AuthDisplayViewHolder) viewHolder).authenticatedIcon, ((AuthDisplayViewHolder) viewHolder).statusButton.getContext().getResources().getColor(ColorRes.display_blue));
                        }else if("AUTHENTICATED".equals(channel.getStatus())){
                            tintImage(((AuthDisplayViewHolder) viewHolder).authenticatedIcon.getContext(), ((AuthDisplayViewHolder) viewHolder).authenticatedIcon, ((AuthDisplayViewHolder) viewHolder).statusButton.getContext().getResources().getColor(ColorRes.display_green));
                        }else{
                            tintImage(((AuthDisplayViewHolder) viewHolder).authenticatedIcon.getContext(), ((AuthDisplayViewHolder) viewHolder).authenticatedIcon, ((AuthDisplayViewHolder) viewHolder).statusButton.getContext().getResources().getColor(ColorRes.display_red));
                        }

                            ((AuthDisplayViewHolder) viewHolder).statusButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reads the list at click time using the position captured at
                                    // bind time, so the listener gets whatever element then sits
                                    // at that index.
                                    listener.onAuthenticateClick(displayList.get(position));

                                }
                            });

                        ((AuthDisplayViewHolder) viewHolder).infoIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the same bound position alongside the element so the
                                // listener can refer back to the row.
                                listener.onDisplayInfoClick(position, displayList.get(position));

                            }
                        });

                        break;
                }
            }catch (Exception e){
                // Binding failures are ignored
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Stays null for any view type other than -1 or 2, or when inflation throws (the exception
        // is logged), and that null is what gets returned.
        RecyclerView.ViewHolder viewHolder = null;
        try {
            switch (viewType) {
                case -1:
                    view = inflater.inflate(LayoutIds.progress_item, parent, false);
                    viewHolder = new AuthProgressViewHolder(view);
                    break;
                case 2:
                    view = inflater.inflate(LayoutIds.authenticate_display_item,
                            parent, false);
                    viewHolder = new AuthDisplayViewHolder(view);
                    break;
            }
        }catch (Exception e){
            Utilities.Log(e);
        }
        return viewHolder;
    }

    @SuppressLint("RestrictedApi")
    public final void tintImage(Context context, ImageView iconImageView,@ColorInt int color) {
        // With no drawable set, the icon is left as it is. Otherwise the drawable is wrapped
        // through DrawableCompat so setTint applies across platform versions, and the wrapped
        // drawable is set back on the view so the tint shows.
        Drawable drawableMyImage = iconImageView.getDrawable();
        if(drawableMyImage != null) {
            Drawable wrapDrawable = DrawableCompat.wrap(drawableMyImage);
            DrawableCompat.setTint(wrapDrawable, color);
            iconImageView.setImageDrawable(wrapDrawable);
        }
    }

    /**
     * Removes the loading row only if the last element is null, so a second call, or a call on a
     * list with no spinner, does nothing. With five entries and a null at index 4, the null is
     * removed, size drops to 4, and notifyItemRemoved(4) reports the old index.
     */
    public void removeLoadingItem(){
        if (displayList == null || displayList.isEmpty())
            return;
        if (displayList.get(displayList.size()-1) == null) {
            displayList.remove(displayList.size() - 1);
            notifyItemRemoved(displayList.size());
        }
    }

    /**
     * Only swaps the reference; no notify call is made here.
     */
    public void setDisplayList(List<DisplayListModel> displayList) {
        this.displayList = displayList;
    }

    /**
     * Appends a null placeholder and reports its index: with four rows, the null lands at index 4
     * and notifyItemInserted(4) is sent. A null displayList throws NullPointerException, and two
     * calls add two spinner rows while removeLoadingItem drops one at a time.
     */
    public void addLoadingItem() throws NullPointerException, ArrayIndexOutOfBoundsException {
        displayList.add(null);
        notifyItemInserted(displayList.size()-1);
    }

    @Override
    public int getItemCount() {
        return displayList != null ? displayList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when rows are inserted or removed
        // before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView asks only for positions below getItemCount, so a null displayList never
        // reaches here. The values -1 and 2 must match the switch cases in onCreateViewHolder and
        // onBindViewHolder.
        return displayList.get(position) == null ? -1 : 2;
    }
    public class AuthProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public AuthProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(IdRes.progressBar);
            // Colors the spinner with the theme primary color unless ThemeUtils reports -1; in
            // that case the social_feed_username_color resource is used.
            if (ThemeUtils.getPrimaryColor(itemView.getContext()) != -1){
                progressBar.getIndeterminateDrawable().setColorFilter(ThemeUtils.getPrimaryColor(itemView.getContext()), PorterDuff.Mode.SRC_IN);
            }else {
                progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(ColorRes.social_feed_username_color), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public class AuthDisplayViewHolder extends RecyclerView.ViewHolder {

        public TextView channelName;
        public TextView statusButton;
        public ConstraintLayout container;
        public ImageView authenticatedIcon;
        public ImageView connectedIcon;
        public ImageView infoIcon;

        /**
         * Looks up every row view once, so onBindViewHolder can set them on each rebind without
         * further findViewById calls.
         */
        public AuthDisplayViewHolder(View view) {
            super(view);
            channelName = view.findViewById(IdRes.tvSocialChannel);
            statusButton = view.findViewById(IdRes.statusBtn);
            container = view.findViewById(IdRes.mainLay);
            authenticatedIcon = view.findViewById(IdRes.isAuthenticated);
            connectedIcon = view.findViewById(IdRes.isConnected);
            infoIcon = view.findViewById(IdRes.displayInfo);
        }
    }
}
