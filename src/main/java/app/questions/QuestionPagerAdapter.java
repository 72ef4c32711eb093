/*
 * Supplies one page per question to a ViewPager and chooses a fragment class from each question's
 * type. The constructor first gives display numbers to the questions that are not statements. The
 * pager later calls getCount and getItem, and getItem passes each question to createFragment along
 * with flags that mark the first and last page. Numbering uses a static counter that each new
 * adapter resets to 1, so the numbers in a list depend only on that list's own order, not on
 * earlier adapters.
 */
package app.questions;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cybenex.interactions.NewInteraction.models.QuestionModel;

import java.util.ArrayList;

import departmentsearch.DateFragment;
import departmentsearch.BaseQuestionFragment;
import departmentsearch.PickQuestionFragment;
import departmentsearch.SignatureQuestionFragment;
import departmentsearch.SliderQuestionFragment;
import departmentsearch.TextQuestionFragment;
import departmentsearch.UploadQuestionFragment;
import departmentsearch.YesNoQuestionFragment;
import departmentsearch.DropdownQuestionFragment;
import departmentsearch.RatingFragment;

public class QuestionPagerAdapter extends FragmentStatePagerAdapter {

    public FragmentManager fragmentManager;

    public ArrayList<QuestionModel> questions;

    /**
     * Static, so all instances share it. After the constructor runs, it holds one more than the
     * number of non-statement questions.
     */
    public static int questionNumber = 1;


    public QuestionPagerAdapter(FragmentManager fm, ArrayList<QuestionModel> questions) {
        super(fm);
        this.fragmentManager = fm;
        this.questions = questions;
        // Example: for the types STATEMENT, TEXT, STATEMENT, DATE, the TEXT question gets 1 and
        // the DATE question gets 2. Both statements keep whatever number they already had, and the
        // counter ends at 3.
        questionNumber = 1;
        // statements are not counted when numbering the questions
        for (int i = 0; i < this.questions.size(); i++) {
            if (this.questions.get(i).getType() != QuestionType.STATEMENT) {
                this.questions.get(i).setQuestionNumber(questionNumber);
                questionNumber++;
            }
        }
    }

    @Override
    public int getCount() {
        return this.questions.size();
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(this.questions.get(position), position);
    }

    public Fragment createFragment(QuestionModel questionModel, int position) {
        Fragment fragment;
        boolean isFirst = position == 0;
        // A list with a single question sets both flags to true.
        boolean isLast = position == this.questions.size()-1;
        Bundle bundle = new Bundle();
        bundle.putParcelable("QUESTION_DETAILS", questionModel);
        bundle.putBoolean("IS_FIRST", isFirst);
        bundle.putBoolean("IS_LAST", isLast);
        if(questionModel.getType() == QuestionType.STATEMENT) {
            fragment = BaseQuestionFragment.newInstance(bundle);
        } else if(questionModel.getType() == QuestionType.TEXT &&
                (questionModel.getSubType() == QuestionType.STAR_RATING || questionModel.getSubType() == QuestionType.NUMBER_RATING
                        || questionModel.getSubType() == QuestionType.EMOJI_RATING)) {
            // This branch is reached only for TEXT questions whose subtype is a star, number or
            // emoji rating. It sits before the plain TEXT test, so those questions never reach
            // TextQuestionFragment.
            fragment = RatingFragment.newInstance(bundle);
        } else if(questionModel.getType() == QuestionType.TEXT || questionModel.getType() == QuestionType.LONG_TEXT) {
            fragment = TextQuestionFragment.newInstance(bundle);
        } else if(questionModel.getType() == QuestionType.DATE || questionModel.getType() == QuestionType.TIME ||
                questionModel.getType() == QuestionType.DATE_TIME || questionModel.getType() == QuestionType.DATE_RANGE) {
            fragment = DateFragment.newInstance(bundle);
        } else if(questionModel.getType() == QuestionType.DROPDOWN) {
            fragment = DropdownQuestionFragment.newInstance(bundle);
        } else if(questionModel.getType() == QuestionType.UPLOAD) {
            fragment = UploadQuestionFragment.newInstance(bundle);
        }
        else if(questionModel.getType() == QuestionType.SLIDER) {
            fragment = SliderQuestionFragment.newInstance(bundle);
        } else if(questionModel.getType() == QuestionType.SINGLE_CHOICE || questionModel.getType() == QuestionType.IMAGE_CHOICE ||
                questionModel.getType() == QuestionType.MULTIPLE_CHOICE) {
            fragment = PickQuestionFragment.newInstance(bundle);
        }
        else if(questionModel.getType() == QuestionType.SIGNATURE) {
            fragment = SignatureQuestionFragment.newInstance(bundle);
        }
        else if(questionModel.getType() == QuestionType.YES_NO) {
            fragment = YesNoQuestionFragment.newInstance(bundle);
        }
        else {
            // Any type not matched above gets the same generic BaseQuestionFragment as a
            // statement.
            fragment = BaseQuestionFragment.newInstance(bundle);
        }

        return fragment;
    }
}
