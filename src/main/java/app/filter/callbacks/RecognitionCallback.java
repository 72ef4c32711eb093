package app.filter.callbacks;

import com.cybenex.content.new_models.RecognitionTemplet;

import java.util.List;

/** The recognition types picked in the recognition type dialog. */
public interface RecognitionCallback {

    void onRecognitionTypesSelected(List<RecognitionTemplet> templets);
}
