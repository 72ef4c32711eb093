package submissions;

import android.content.Context;

import android.widget.ArrayAdapter;

import com.cybenex.interactions.NewInteraction.models.AnswerModel;

import java.util.List;

/** The answers of a dropdown question, one row each in the given text layout. */
public class AnswerAdapter extends ArrayAdapter<AnswerModel> {

    public AnswerAdapter(Context context, int layoutId, List<AnswerModel> answers) {
        super(context, layoutId, answers);
    }
}
