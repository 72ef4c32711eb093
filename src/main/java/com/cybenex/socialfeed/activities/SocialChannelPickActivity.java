/*
 * Lists the channels loaded through SocialChannelListViewModel, asked for from offset 0 with
 * canPost true, in a single-choice list, and checks the one whose id matches the channel passed
 * in. launch puts the current channel into the intent under "extra_social_channel"; tapping a row
 * returns that row's channel as RESULT_OK with request code 102 and finishes. The channels list
 * and the adapter are filled together in the same order, so one position indexes both.
 */
package com.cybenex.socialfeed.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.socialfeed.viewmodels.SocialChannelListViewModel;
import com.cybenex.socialfeed.viewmodels.SocialChannelListViewModelFactory;

import java.util.ArrayList;
import java.util.HashMap;

import com.cybenex.R;

/**
 * Picks the channel a post goes to: the channels the user may post in, the current one checked.
 * The chosen channel goes back as "extra_social_channel" with request code 102.
 */
public class SocialChannelPickActivity extends AppCompatActivity {

    public static void launch(Activity activity, SocialChannelModel selected, ActivityResultLauncher<Intent> resultLauncher) {
        Intent intent = new Intent(activity, SocialChannelPickActivity.class);
        intent.putExtra("extra_social_channel", selected);
        resultLauncher.launch(intent);
    }

    /**
     * Kept in step with the adapter: position i is both the name shown and the model returned.
     */
    private final ArrayList<SocialChannelModel> channels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.select_channel));
        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setContentView(listView);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<>());
        listView.setAdapter(adapter);
        // May be null, in which case no row is checked.
        SocialChannelModel selected = getIntent().getParcelableExtra("extra_social_channel");

        SocialChannelListViewModel viewModel = new ViewModelProvider(this,
                new SocialChannelListViewModelFactory(getApplication(), this, getIntent().getExtras())).get(SocialChannelListViewModel.class);
        viewModel.getChannelListResult().observe(this, response -> {
            // Each result replaces both lists, so a repeated delivery does not duplicate rows.
            channels.clear();
            adapter.clear();
            for (SocialChannelModel channel : response.getData()) {
                channels.add(channel);
                adapter.add(channel.getName());
                if (selected != null && selected.getId() == channel.getId()) {
                    // The row just added is at channels.size() - 1, e.g. the third channel
                    // matching the id is checked at position 2.
                    listView.setItemChecked(channels.size() - 1, true);
                }
            }
        });
        // The tapped position indexes channels because both lists were filled in the same loop.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            result.putExtra("extra_social_channel", channels.get(position));
            result.putExtra("activity_result_request_code", 102);
            setResult(RESULT_OK, result);
            finish();
        });
        // Asks for the first page (offset 0) and only channels the user can post in.
        HashMap<String, Object> params = new HashMap<>();
        params.put("offset", 0);
        params.put("canPost", true);
        viewModel.loadChannels(params);
    }
}
