package languagelisteners;

import com.cybenex.settings.models.Language;

/** The language picked in a language list, with its position. */
public interface LanguageChangeListener {

    void onLanguageSelected(Language language, int position);
}
