/*
 * Builds the attendee screen of one event. newInstance puts the title, the event id and whether
 * the maybe answer is hidden into the arguments. onCreateView then adds one tab per shown RSVP
 * answer, tagged with that answer's number, and each tab pick puts a RsvpUsersFragment for the
 * event and answer into the child container. onResume shows the title in the host activity's
 * toolbar.
 */
package app.comment.reply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cybenex.R;
import com.cybenex.base.BaseActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * The attendees of an event (the detail screen's attendee count opens it), titled with the event:
 * one tab per RSVP answer - yes (1), no (0) and, unless the event hides it, maybe (2) - each
 * listing the users who gave it (RsvpUsersFragment).
 */
public class AttendeeListFragment extends Fragment {

    /**
     * Argument keys, read back only by this fragment's own methods.
     */
    private static final String EXTRA_LABEL = "extra_label";
    private static final String EXTRA_ID = "extra_id";
    private static final String EXTRA_MAYBE_HIDDEN = "extra_maybe_hidden";

    public static AttendeeListFragment newInstance(String title, int eventId, Boolean maybeHidden) {
        AttendeeListFragment fragment = new AttendeeListFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_LABEL, title);
        args.putInt(EXTRA_ID, eventId);
        // No answer from the server hides maybe, as the detail screen hides its maybe button.
        args.putBoolean(EXTRA_MAYBE_HIDDEN, maybeHidden == null || maybeHidden);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_attendee_list, container, false);
        Bundle args = requireArguments();
        int eventId = args.getInt(EXTRA_ID);
        TabLayout tabs = rootView.findViewById(R.id.attendee_tabs);
        // The tag carries the RSVP number passed to showAttendees, and the cast in onTabSelected
        // needs every tab to hold an Integer tag. Going is 1, not going is 0, and maybe is 2.
        tabs.addTab(tabs.newTab().setText(R.string.rsvp_going).setTag(1));
        tabs.addTab(tabs.newTab().setText(R.string.rsvp_not_going).setTag(0));
        if (!args.getBoolean(EXTRA_MAYBE_HIDDEN)) {
            tabs.addTab(tabs.newTab().setText(R.string.rsvp_maybe).setTag(2));
        }
        // The listener is added after the tabs, so the tab selected while they are added fires
        // nothing; the first list comes from the call below instead.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showAttendees(eventId, (Integer) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Only a fresh screen loads the going list. After recreation the child fragment manager
        // brings back the list that was last shown.
        if (savedInstanceState == null) {
            showAttendees(eventId, 1);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a BaseActivity host gets the title; any other host keeps its own toolbar.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?>) getActivity()).setToolbarTitle(requireArguments().getString(EXTRA_LABEL));
        }
    }

    private void showAttendees(int eventId, int rsvpStatus) {
        // replace removes the previous list, so the container only ever holds the list of the last
        // picked answer.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.attendee_list_container, RsvpUsersFragment.newInstance(eventId, rsvpStatus))
                .commit();
    }
}
