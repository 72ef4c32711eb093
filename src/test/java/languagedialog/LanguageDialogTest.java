/*
 * Builds the language dialog over a host activity with three languages, English preselected, and a
 * listener that records the picked code and position as "code@position". It lays the list out by
 * hand and clicks the third row. It then drains the main looper and checks the listener result,
 * that the selected flag moved from the first language to the third, and that the dialog closed.
 */
package languagedialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.settings.models.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Picking a language in the language dialog reports it, keeps it the only selected one and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LanguageDialogTest {

    @Test
    public void pickedLanguageIsReportedAloneAndTheDialogCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Language> languages = new ArrayList<>();
        for (String code : new String[]{"en", "de", "fr"}) {
            Language language = new Language();
            language.setCode(code);
            language.setName(code.toUpperCase());
            languages.add(language);
        }
        languages.get(0).setSelected(true);
        // A one-element array, because the lambda may only capture effectively final locals but
        // can still write into an array.
        final String[] picked = new String[1];
        LanguageDialog dialog = new LanguageDialog(activity, languages, (language, position) -> picked[0] = language.getCode() + "@" + position);
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.rvLanguages);
        // Exact 480 by 800 specs make the RecyclerView bind its rows;
        // findViewHolderForAdapterPosition returns null for a position that has no bound holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Runs whatever the click posted to the main thread before the checks read the result.
        shadowOf(Looper.getMainLooper()).idle();

        // Position 2 is the index of "fr" in the list, the third row clicked above.
        assertEquals("fr@2", picked[0]);
        assertTrue(languages.get(2).isSelected());
        assertFalse("the earlier choice is cleared", languages.get(0).isSelected());
        assertFalse(dialog.isShowing());
    }
}
