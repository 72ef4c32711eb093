/*
 * Shows one pick-style question and collects its answer, choosing users, departments or locations
 * by the question type. Tapping either pick area starts a search activity through pickerLauncher,
 * passing the current selection and the maximum count. onPickResult routes the returned list by
 * the request code found in the result data, replaces the matching selected list and calls the
 * matching refresh. That refresh rebinds contentList and switches between the list view and the
 * empty prompt. Removing a row from an adapter calls back here with its position and runs the same
 * refresh. Next builds an AnswerSubmissionModel from the selected ids and an optional comment,
 * stores it on the question, checks the min/max count and then advances or alerts.
 */
package departmentsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.model.Department;
import com.cybenex.base.model.UserData;
import com.cybenex.interactions.NewInteraction.activities.SearchDepartmentListActivity;
import com.cybenex.interactions.NewInteraction.activities.SearchLocationListActivity;
import com.cybenex.interactions.NewInteraction.models.AnswerSubmissionModel;
import com.cybenex.location.new_models.Location;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.questions.QuestionType;
import userlist.UserListAdapter2;
import theme.ThemeUtils;
import submissions.DepartmentListAdapter;
import submissions.LocationListAdapter;
import ui.support.DebouncedClickListener;

/**
 * Acts as the row-removal listener for each of the three adapters that the bind methods create,
 * passing itself into each adapter's constructor.
 */
public class PickQuestionFragment extends BaseQuestionFragment implements UserListAdapter2.UserItemListener, LocationListAdapter.LocationItemListener, DepartmentListAdapter.DepartmentItemListener{
    public LinearLayout pickTopLayout;
    public LinearLayout pickUserLayout;
    public TextView infoTextTop;
    public ImageView answerIcon;
    public TextView answerText;
    public RecyclerView contentList;
    public LinearLayout pickBottomLayout;
    public LinearLayout pickBottomButton;
    public ImageView answerIconBottom;
    public TextView infoTextBottom;
    /**
     * Current picks for each type. onPickResult replaces them wholesale and the remove callbacks
     * shrink them. Each adapter is built over the list instance that exists at bind time, so after
     * a replacement the matching bind must run again; each refresh does this.
     */
    public ArrayList<UserData> selectedUsers = new ArrayList<>();
    public ArrayList<Location> selectedLocations = new ArrayList<>();
    public ArrayList<Department> selectedDepartments = new ArrayList<>();

    /**
     * registerForActivityResult has to run while the fragment is initializing, before it is
     * created, so it is called in the constructor. One launcher serves all three pickers, and
     * onPickResult tells their results apart by request code.
     */
    public ActivityResultLauncher<Intent> pickerLauncher;

    public UserListAdapter2 userAdapter;
    public LocationListAdapter locationAdapter;
    public DepartmentListAdapter departmentAdapter;


    public PickQuestionFragment() {
        pickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onPickResult);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try{
            setupViews();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void setupViews(){
        try{
            LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root's layout params are resolved only when
            // addView below inserts it as the first child of questionContainer.
            View view = inflater.inflate(LayoutIds.fragment_question_pick_user, null);

            pickTopLayout = view.findViewById(IdRes.llPickTop);
            pickUserLayout = view.findViewById(IdRes.llPickUser);
            infoTextTop = view.findViewById(IdRes.tvInfoTextTop);
            answerIcon = view.findViewById(IdRes.ivIcon);
            answerText = view.findViewById(IdRes.tvAnswer);
            contentList = view.findViewById(IdRes.rvContent);
            pickBottomLayout = view.findViewById(IdRes.llPickBottom);
            pickBottomButton = view.findViewById(IdRes.llPickBottomLayout);
            answerIconBottom = view.findViewById(IdRes.ivAnswerIcon);
            infoTextBottom = view.findViewById(IdRes.tvInfoTextBottom);

            // Both info texts use one format string, with the maximum as the first argument and
            // the minimum as the second. For example, max 3 and min 1 format with (3, 1).
            infoTextTop.setText(getString(StringIds.number_of_items_to_pick, questionViewModel.getQuestion().getMaxSelections(), questionViewModel.getQuestion().getMinSelections()));
            infoTextBottom.setText(getString(StringIds.number_of_items_to_pick, questionViewModel.getQuestion().getMaxSelections(), questionViewModel.getQuestion().getMinSelections()));

            // Icon and label follow the question type. A type other than these three leaves the
            // layout's defaults in place.
            if (questionViewModel.getQuestion().getType() == QuestionType.PICK_USER) {
                answerIcon.setImageResource(DrawableRes.ic_pick_user_interaction);
                answerIconBottom.setImageResource(DrawableRes.ic_pick_user_interaction);
                answerText.setText(StringIds.pick_user);
            } else if (questionViewModel.getQuestion().getType() == QuestionType.PICK_DEPARTMENT) {
                answerIcon.setImageResource(DrawableRes.ic_pick_department_interaction);
                answerIconBottom.setImageResource(DrawableRes.ic_pick_department_interaction);
                answerText.setText(StringIds.pick_department);
            } else if (questionViewModel.getQuestion().getType() == QuestionType.PICK_LOCATION) {
                answerIcon.setImageResource(DrawableRes.ic_pick_location_interaction);
                answerIconBottom.setImageResource(DrawableRes.ic_pick_location_interaction);
                answerText.setText(StringIds.pick_location);
            }

            // Both pick areas route to onClick, which compares the clicked view by identity
            // against these two fields.
            pickBottomButton.setOnClickListener(new DebouncedClickListener(this::onClick));
            pickUserLayout.setOnClickListener(new DebouncedClickListener(this::onClick));
            // Added only after every view is found and labelled, so the inserted layout is already
            // filled in.
            questionContainer.addView(view, 0);

            // Each refresh rebinds the shared contentList and the same top and bottom layouts, so
            // only the one matching the question type runs.
            if (questionViewModel.getQuestion().getType() == QuestionType.PICK_USER) {
                refreshUsers();
            } else if (questionViewModel.getQuestion().getType() == QuestionType.PICK_LOCATION) {
                refreshLocations();
            } else {
                // Any type other than user or location takes this branch, including the department
                // type.
                refreshDepartments();
            }
            // Runs after the views are found, because it tints pickBottomButton, pickUserLayout,
            // both icons and answerText.
            this.applyButtonColors();

            skipButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip does nothing until actionListener is set. It hides the input before
                    // notifying the listener.
                    if (actionListener != null) {
                        questionView.hideInput();
                        actionListener.onQuestionSkipped();
                    }
                }
            }));

            nextButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next dispatches on the question type. A type that matches none of the three
                    // makes Next do nothing.
                    if (PickQuestionFragment.this.questionViewModel.getQuestion().getType() == QuestionType.PICK_USER){
                        PickQuestionFragment.this.submitUserAnswer();
                    }else if (PickQuestionFragment.this.questionViewModel.getQuestion().getType() == QuestionType.PICK_DEPARTMENT){
                        PickQuestionFragment.this.submitDepartmentAnswer();
                    }else if (PickQuestionFragment.this.questionViewModel.getQuestion().getType() == QuestionType.PICK_LOCATION){
                        PickQuestionFragment.this.submitLocationAnswer();
                    }
                }
            }));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onUserRemoved(int position, UserData user) {
        try {
            // Removes by the adapter's position, not by the user object, so the position must
            // index selectedUsers as it was bound. The refresh then rebuilds the adapter and
            // switches back to the empty prompt once no picks remain.
            selectedUsers.remove(position);
            refreshUsers();
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onLocationRemoved(int position, Location location) {
        try {
            // Same removal by position as onUserRemoved, applied to selectedLocations.
            selectedLocations.remove(position);
            refreshLocations();
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onDepartmentRemoved(int position, Department department) {
        try {
            // Same removal by position as onUserRemoved, applied to selectedDepartments.
            selectedDepartments.remove(position);
            refreshDepartments();
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two pick areas launch a picker. Any other view passed here is ignored.
        if (v == pickBottomButton || v == pickUserLayout) {
            if(questionViewModel.getQuestion().getType() == QuestionType.PICK_USER)
            {
                launchUserPicker();
            }
            else if(questionViewModel.getQuestion().getType() == QuestionType.PICK_DEPARTMENT)
            {
                launchDepartmentPicker();
            }
            else if(questionViewModel.getQuestion().getType() == QuestionType.PICK_LOCATION)
            {
                launchLocationPicker();
            }
        }
    }

    public final void launchDepartmentPicker() {
        Intent intent = new Intent(requireActivity(), SearchDepartmentListActivity.class);
        intent.putExtra("extra_action", SearchDepartmentListActivity.DisplayMode.PICK.name());
        intent.putExtra("extra_label", getString(StringIds.pick_department));
        // The current selection is attached only when it is non-empty, so the picker receives no
        // list extra when nothing has been picked.
        if (selectedDepartments != null && !selectedDepartments.isEmpty()) {
            intent.putParcelableArrayListExtra("extra_department_list", selectedDepartments);
        }
        intent.putExtra("extra_max_departments", questionViewModel.getQuestion().getMaxSelections());
        // 304 is the code that onPickResult matches to handle a department result.
        intent.putExtra("activity_result_request_code", 304);
        pickerLauncher.launch(intent);
    }

    public final void launchLocationPicker() {
        Intent intent = new Intent(requireActivity(), SearchLocationListActivity.class);
        intent.putExtra("extra_action", SearchLocationListActivity.DisplayMode.PICK.name());
        intent.putExtra("extra_label", getString(StringIds.pick_location));
        // Same rule as the department picker: the list is attached only when it is non-empty.
        if (selectedLocations != null && !selectedLocations.isEmpty()) {
            intent.putParcelableArrayListExtra("extra_location_list", selectedLocations);
        }
        intent.putExtra("extra_max_locations", questionViewModel.getQuestion().getMaxSelections());
        // 303 routes the result to the location branch of onPickResult.
        intent.putExtra("activity_result_request_code", 303);
        pickerLauncher.launch(intent);
    }

    public final void launchUserPicker() {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", UserListActivity.ListMode.PICK.name());
        bundle.putString("extra_label", getString(StringIds.pick_user));
        bundle.putInt("extra_max_users", questionViewModel.getQuestion().getMaxSelections());
        bundle.putInt("CONTENT_TYPE", 4);
        // Unlike the other two pickers, the user list is always attached, even when empty. The
        // request code 302 is handed to UserListActivity.launchForResult rather than put in an
        // extra here.
        bundle.putParcelableArrayList("extra_user_list", selectedUsers);
        UserListActivity.launchForResult(requireActivity(), bundle, 302, pickerLauncher);
    }

    private void onPickResult(ActivityResult result){
        try{
            // Stays 0 when the result has no data, and 0 matches no case, so a result without data
            // only clears the launching flag.
            int requestCode = 0;
            if (result.getData() != null) {
                requestCode = result.getData().getIntExtra("activity_result_request_code", 0);
            }
            // Cleared before the result code check, so a cancelled picker still resets it.
            NewPreferenceHelper.isLaunchingActivity = false;
            if (result.getResultCode() != Activity.RESULT_OK) {
                return;
            }
            switch (requestCode) {
                case 302:
                    try {
                        if(result.getData()!= null) {
                            // An empty or missing list resets the selection to a fresh empty list,
                            // so an OK result carrying no users clears the earlier picks.
                            ArrayList<UserData> selectedUsersTemp = result.getData().getParcelableArrayListExtra("extra_user_list");
                            if (selectedUsersTemp != null && selectedUsersTemp.size() > 0) {
                                selectedUsers = selectedUsersTemp;
                            } else {
                                selectedUsers = new ArrayList<>();
                            }
                            refreshUsers();
                        }
                    } catch (Exception ex) {
                        // Each branch has its own catch, which passes the failure to
                        // handleException and then continues to break.
                        handleException(ex);
                    }
                    break;
                case 303:
                    try {
                        if(result.getData()!= null) {
                            // Same replace-or-clear rule as the user branch, for locations.
                            ArrayList<Location> selectedLocationsTemp = result.getData().getParcelableArrayListExtra("extra_location_list");
                            if (selectedLocationsTemp != null && selectedLocationsTemp.size() > 0) {
                                selectedLocations = selectedLocationsTemp;
                            } else {
                                selectedLocations = new ArrayList<>();
                            }
                            refreshLocations();
                        }
                    } catch (Exception ex) {
                        handleException(ex);
                    }
                    break;
                case 304:
                    try {
                        if(result.getData()!= null) {
                            // Same replace-or-clear rule as the user branch, for departments.
                            ArrayList<Department> selectedDepartmentTemp = result.getData().getParcelableArrayListExtra("extra_department_list");
                            if (selectedDepartmentTemp != null && selectedDepartmentTemp.size() > 0) {
                                selectedDepartments = selectedDepartmentTemp;
                            } else {
                                selectedDepartments = new ArrayList<>();
                            }
                            refreshDepartments();
                        }
                    } catch (Exception ex) {
                        handleException(ex);
                    }
                    break;
            }
        }catch(Exception e){
            handleException(e);
        }
    }

    public final void refreshDepartments() throws Exception{
        // With picks, the list and the top pick area show and the bottom prompt hides; with none,
        // the reverse happens. The adapter is bound in both branches, so after a refresh
        // contentList always holds an adapter over the current list instance.
        if(selectedDepartments != null && selectedDepartments.size()>0) {
            bindDepartmentList();
            contentList.setVisibility(View.VISIBLE);
            pickTopLayout.setVisibility(View.VISIBLE);
            pickBottomLayout.setVisibility(View.GONE);
        }
        else
        {
            pickTopLayout.setVisibility(View.GONE);
            bindDepartmentList();
            contentList.setVisibility(View.GONE);
            pickBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void refreshLocations() throws Exception{
        // Same visibility rules as refreshDepartments, applied over selectedLocations.
        if(selectedLocations != null && selectedLocations.size()>0) {
            bindLocationList();
            contentList.setVisibility(View.VISIBLE);
            pickTopLayout.setVisibility(View.VISIBLE);
            pickBottomLayout.setVisibility(View.GONE);
        }
        else
        {
            pickTopLayout.setVisibility(View.GONE);
            bindLocationList();
            contentList.setVisibility(View.GONE);
            pickBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void refreshUsers() throws Exception{
        // Same visibility rules as refreshDepartments, applied over selectedUsers.
        if(selectedUsers != null && selectedUsers.size()>0) {
            bindUserList();
            contentList.setVisibility(View.VISIBLE);
            pickTopLayout.setVisibility(View.VISIBLE);
            pickBottomLayout.setVisibility(View.GONE);
        }
        else
        {
            pickTopLayout.setVisibility(View.GONE);
            bindUserList();
            contentList.setVisibility(View.GONE);
            pickBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void bindUserList()
    {
        // Each call builds a new adapter and a new layout manager over the current selectedUsers
        // instance and replaces whatever contentList held before.
        userAdapter = new UserListAdapter2(this, selectedUsers);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        contentList.setLayoutManager(layoutManager);
        contentList.setAdapter(userAdapter);
    }

    public final void bindDepartmentList()
    {
        // Same rebuild as bindUserList, over selectedDepartments.
        departmentAdapter = new DepartmentListAdapter(this, selectedDepartments);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        contentList.setLayoutManager(layoutManager);
        contentList.setAdapter(departmentAdapter);
    }

    public final void bindLocationList()
    {
        // Same rebuild as bindUserList, over selectedLocations.
        locationAdapter = new LocationListAdapter(this, selectedLocations);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        contentList.setLayoutManager(layoutManager);
        contentList.setAdapter(locationAdapter);
    }

    /**
     * Builds the answer from the picked user ids plus an optional comment. The answer becomes null
     * when there are no picks and no comment. A mandatory question then shows the alert and stops;
     * an optional one clears its stored answer and advances. The department and location versions
     * follow the same rules.
     */
    public final void submitUserAnswer(){
        AnswerSubmissionModel answer = new AnswerSubmissionModel();
        answer.setReferenceId(questionViewModel.getQuestion().getReferenceId());
        answer.setValue(null);

        if(questionViewModel.getQuestion().isCommentAllowed()){
            // A comment is taken only if the question allows comments and the text is non-empty.
            if (!TextUtils.isEmpty(this.getCommentText())) answer.setComment(this.getCommentText());
        }

        if (selectedUsers != null && selectedUsers.size() > 0){
            List<Integer> values = new ArrayList<>();
            for (int index = 0; index < selectedUsers.size(); index++) {
                // Ids are collected in the order of the selection.
                values.add(selectedUsers.get(index).getId());
            }
            answer.setUserIds(values);
        }
        else{
            // The comment can be empty here only when the step above set no comment.
            if(TextUtils.isEmpty(answer.getComment())) answer = null;
        }

        if(questionViewModel.getQuestion().isMandatory()){
            if(answer == null) {
                this.showMandatoryAlert();
                return;
            }else{
                questionViewModel.getQuestion().setAnswer(answer);
            }
        }else{
            questionViewModel.getQuestion().setAnswer(answer);
        }

        //Proceed to next question
        if(answer != null){
            // The answer was already stored above, so when the count is out of range the alert
            // shows but the question keeps this answer. For example, with min 1 and max 3, two ids
            // advance and four ids alert. For a comment-only answer the check sees whatever
            // getUserIds returns, and a null list counts as invalid.
            boolean valid = this.isCountValid(questionViewModel.getQuestion().getAnswer().getUserIds());
            if(valid){
                this.advanceQuestion();
            }else{
                // The alert reuses the same max/min text as the info labels.
                this.showAlertDialog(getString(StringIds.number_of_items_to_pick, questionViewModel.getQuestion().getMaxSelections(), questionViewModel.getQuestion().getMinSelections()));
            }
        }else {
            //No values & no comments
            questionView.hideInput();
            // Reached only for an optional question, since a mandatory one has already returned at
            // the alert.
            this.advanceQuestion();
        }
    }

    public final void submitDepartmentAnswer(){
        AnswerSubmissionModel answer = new AnswerSubmissionModel();
        answer.setReferenceId(questionViewModel.getQuestion().getReferenceId());
        answer.setValue(null);

        if(questionViewModel.getQuestion().isCommentAllowed()){
            if (!TextUtils.isEmpty(this.getCommentText())) answer.setComment(this.getCommentText());
        }

        if (selectedDepartments != null && selectedDepartments.size() > 0){
            List<Integer> values = new ArrayList<>();
            for (int index = 0; index < selectedDepartments.size(); index++) {
                values.add(selectedDepartments.get(index).getId());
            }
            // Stored as department ids. The count check below reads them back from the question's
            // stored answer, not from this local list.
            answer.setDepartmentIds(values);
        }
        else{
            if(TextUtils.isEmpty(answer.getComment())) answer = null;
        }

        if(questionViewModel.getQuestion().isMandatory()){
            if(answer == null) {
                this.showMandatoryAlert();
                return;
            }else{
                questionViewModel.getQuestion().setAnswer(answer);
            }
        }else{
            questionViewModel.getQuestion().setAnswer(answer);
        }

        //Proceed to next question
        if(answer != null){
            // Same inclusive min/max check as the user version; the answer stays stored even when
            // the alert shows.
            boolean valid = this.isCountValid(questionViewModel.getQuestion().getAnswer().getDepartmentIds());
            if(valid){
                this.advanceQuestion();
            }else{
                this.showAlertDialog(getString(StringIds.number_of_items_to_pick, questionViewModel.getQuestion().getMaxSelections(), questionViewModel.getQuestion().getMinSelections()));
            }
        }else {
            //No values & no comments
            this.questionView.hideInput();
            // Reached only for an optional question with no picks and no comment.
            this.advanceQuestion();
        }
    }

    public final void submitLocationAnswer(){
        AnswerSubmissionModel answer = new AnswerSubmissionModel();
        answer.setReferenceId(questionViewModel.getQuestion().getReferenceId());
        answer.setValue(null);

        if(questionViewModel.getQuestion().isCommentAllowed()){
            if (!TextUtils.isEmpty(this.getCommentText())) answer.setComment(this.getCommentText());
        }

        if (selectedLocations != null && selectedLocations.size() > 0){
            List<Integer> values = new ArrayList<>();
            for (int index = 0; index < selectedLocations.size(); index++) {
                values.add(selectedLocations.get(index).getId());
            }
            // Stored as location ids and read back from the question's stored answer for the count
            // check.
            answer.setLocationIds(values);
        }
        else{
            if(TextUtils.isEmpty(answer.getComment())) answer = null;
        }

        if(questionViewModel.getQuestion().isMandatory()){
            if(answer == null) {
                this.showMandatoryAlert();
                return;
            }else{
                questionViewModel.getQuestion().setAnswer(answer);
            }
        }else{
            questionViewModel.getQuestion().setAnswer(answer);
        }

        //Proceed to next question
        if(answer != null){
            // Same inclusive min/max check as the user version; the answer stays stored even when
            // the alert shows.
            boolean valid = this.isCountValid(questionViewModel.getQuestion().getAnswer().getLocationIds());
            if(valid){
                this.advanceQuestion();
            }else{
                this.showAlertDialog(getString(StringIds.number_of_items_to_pick, questionViewModel.getQuestion().getMaxSelections(), questionViewModel.getQuestion().getMinSelections()));
            }
        }else {
            //No values & no comments
            this.questionView.hideInput();
            // Reached only for an optional question with no picks and no comment.
            this.advanceQuestion();
        }
    }

    public final boolean isCountValid(List<Integer> ids){
        // Both bounds are inclusive. For example, with min 2 and max 2 exactly two ids pass, and
        // one or three fail. A null list is always invalid.
        if(ids != null && ids.size() >= questionViewModel.getQuestion().getMinSelections() && ids.size() <= questionViewModel.getQuestion().getMaxSelections()){
            return true;
        }
        return false;
    }

    public void applyButtonColors() {
        try {
            // When the theme color is too close to white for a button background, every pick
            // control uses the contrast color instead of the theme color. Both branches style the
            // same five views.
            if (Utilities.isTooCloseToWhiteButtonBg(ThemeUtils.getThemeColor(requireActivity()))) {
                ThemeUtils.applyTint(pickBottomButton, ThemeUtils.getContrastColor(requireActivity()));
                ThemeUtils.applyTint(pickUserLayout, ThemeUtils.getContrastColor(requireActivity()));
                answerIcon.setColorFilter(ThemeUtils.getContrastColor(requireActivity()));
                answerIconBottom.setColorFilter(ThemeUtils.getContrastColor(requireActivity()));
                answerText.setTextColor(ThemeUtils.getContrastColor(requireActivity()));
            } else {
                ThemeUtils.applyTint(pickBottomButton, ThemeUtils.getThemeColor(requireActivity()));
                ThemeUtils.applyTint(pickUserLayout, ThemeUtils.getThemeColor(requireActivity()));
                answerIcon.setColorFilter(ThemeUtils.getThemeColor(requireActivity()));
                answerIconBottom.setColorFilter(ThemeUtils.getThemeColor(requireActivity()));
                answerText.setTextColor(ThemeUtils.getThemeColor(requireActivity()));
            }

        } catch (Exception e) {
            Utilities.Log(e);
        }
    }


    /**
     * Arguments set here are kept by the framework and restored when the fragment is recreated,
     * unlike constructor parameters.
     */
    public static PickQuestionFragment newInstance(Bundle args) {
        PickQuestionFragment fragment = new PickQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }


}
