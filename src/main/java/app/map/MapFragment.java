/*
 * Shows one location's picture, name and address. newInstance puts the id and label in the
 * arguments, and the view-model factory also receives them. onViewCreated sets the toolbar,
 * observes the loading, error and location LiveData, and asks the view model to load only when it
 * holds no location yet.
 */
package app.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.R;

import app.base.BaseFragment2;
import app.upload.LoadingState2;
import imaging.ImageLoader;
import locations.LocationDetailViewModel;
import locations.LocationDetailViewModelFactory;
import theme.ThemeUtils;

/**
 * A location that a profile attribute names (by its id): its map picture, name and address, loaded
 * through LocationDetailViewModel (GET location/{id}). The label titles the screen, else the name.
 */
public class MapFragment extends BaseFragment2<LocationDetailViewModel> {

    /**
     * Both keys are read back with requireArguments in onViewCreated, so a fragment made without
     * this factory throws there.
     */
    public static MapFragment newInstance(int locationId, String label) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putInt("extra_location_id", locationId);
        args.putString("extra_label", label);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_map;
    }

    @Override
    public Class<LocationDetailViewModel> getViewModelClass() {
        return LocationDetailViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new LocationDetailViewModelFactory(requireActivity().getApplication(), requireActivity(), getArguments());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String label = requireArguments().getString("extra_label");
        // When the label is empty or null, the location observer below sets the title to the
        // location name once it arrives.
        ThemeUtils.setupToolbar(requireActivity(), toolbar, label, true);
        ImageView image = view.findViewById(R.id.iv_location);
        TextView name = view.findViewById(R.id.txt_location_name);
        TextView address = view.findViewById(R.id.txt_address);
        // States other than LOADING and LOADING_COMPLETED leave the loading indicator unchanged.
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), state -> {
            if (state == LoadingState2.LOADING) {
                showLoading();
            } else if (state == LoadingState2.LOADING_COMPLETED) {
                hideLoading();
            }
        });
        viewModel.getError().observe(getViewLifecycleOwner(), error -> {
            // The indicator is hidden here as well, rather than waiting for a LOADING_COMPLETED
            // state.
            hideLoading();
            showError(error);
        });
        viewModel.getLocation().observe(getViewLifecycleOwner(), location -> {
            if (TextUtils.isEmpty(label)) {
                ThemeUtils.setupToolbar(requireActivity(), toolbar, location.getName(), true);
            }
            name.setText(location.getName());
            address.setText(location.getAddress());
            // An empty address hides its row, but the name row stays visible even when the name is
            // empty.
            address.setVisibility(TextUtils.isEmpty(location.getAddress()) ? View.GONE : View.VISIBLE);
            image.setVisibility(TextUtils.isEmpty(location.getImageUrl()) ? View.GONE : View.VISIBLE);
            ImageLoader.getInstance().loadImage(image, location.getImageUrl());
        });
        // A location already in the view model reaches the observer above when it becomes active,
        // so no second request is made.
        if (viewModel.getLocation().getValue() == null) {
            viewModel.loadLocation(requireArguments().getInt("extra_location_id"));
        }
    }
}
