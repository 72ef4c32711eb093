/*
 * Bottom sheet that lists social channels by name in a plain text list, bolds the selected row,
 * and reports taps to the FeedLoadListener. Its own SocialChannelListViewModel, built from the
 * sheet's arguments, loads the channels once the view is created, and each result replaces the
 * whole list. A tap on a private channel the user has not joined asks the listener to join and
 * leaves the sheet open. Any other tap records the selection, tells the listener and closes the
 * sheet.
 */
package channels;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.socialfeed.viewmodels.SocialChannelListViewModel;
import com.cybenex.socialfeed.viewmodels.SocialChannelListViewModelFactory;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.bottomsheet.BottomSheetBinding;
import loading.FeedLoadListener;

/**
 * Bottom sheet listing the social channels (loaded by SocialChannelListViewModel) under its title,
 * in the common sheet layout (BottomSheetBinding). Tapping a channel picks it for the feed; a
 * private channel the user is not a member of is joined first.
 */
public class ChannelSheetFragment extends BottomSheetDialogFragment {

    public final ArrayList<SocialChannelModel> channels = new ArrayList<>();
    public FeedLoadListener callback;
    /**
     * Index into channels of the bold row; -1 means no row is bold.
     */
    public int selectedPosition = -1;
    public RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public static ChannelSheetFragment newInstance(Bundle args) {
        ChannelSheetFragment fragment = new ChannelSheetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(FeedLoadListener callback) {
        this.callback = callback;
    }

    public List<SocialChannelModel> getChannels() {
        return channels;
    }

    /**
     * May be called before the view exists. The adapter is null then, and the value takes effect
     * on the first bind.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        BottomSheetBinding binding = BottomSheetBinding.inflate(inflater, container, false);
        binding.title.setText(com.cybenex.R.string.select_channel);
        RecyclerView list = binding.options;
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // The padding is in raw pixels, not dp.
                row.setPadding(48, 32, 48, 32);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                TextView row = (TextView) holder.itemView;
                row.setText(channels.get(position).getName());
                row.setTypeface(null, position == selectedPosition ? Typeface.BOLD : Typeface.NORMAL);
                // The position is read at tap time rather than captured at bind, so it follows
                // later changes to the list. It is -1 while the row is being removed, which
                // onChannelClick ignores.
                row.setOnClickListener(v -> onChannelClick(holder.getAdapterPosition()));
            }

            @Override
            public int getItemCount() {
                return channels.size();
            }
        };
        list.setAdapter(adapter);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SocialChannelListViewModel viewModel = new ViewModelProvider(this, new SocialChannelListViewModelFactory(
                requireActivity().getApplication(), getActivity(), getArguments())).get(SocialChannelListViewModel.class);
        // A null result or null data leaves the list empty rather than keeping the old channels.
        viewModel.getChannelListResult().observe(getViewLifecycleOwner(), result -> {
            channels.clear();
            if (result != null && result.getData() != null) {
                channels.addAll(result.getData());
            }
            adapter.notifyDataSetChanged();
        });
        viewModel.loadChannels(new HashMap<>());
    }

    public void onChannelClick(int position) {
        // With no listener set, taps do nothing and the sheet stays open.
        if (callback == null || position < 0) {
            return;
        }
        SocialChannelModel channel = channels.get(position);
        // getIsMember may return null; Boolean.TRUE.equals counts that as not a member, so such a
        // private channel goes to the join path.
        if (channel.isPrivate() && !Boolean.TRUE.equals(channel.getIsMember())) {
            // The sheet stays open and the selection is unchanged, leaving what happens after
            // joining to the listener.
            callback.onJoinChannel(position, channel);
        } else {
            selectedPosition = position;
            callback.onChannelSelected(position, channel);
            dismiss();
        }
    }
}
