package mention;

import android.widget.EditText;

/** Puts a message's text into the chat composer to edit it; its mentions are marked again after. */
public class MentionRenderer {

    public void render(EditText field, String text) {
        field.setText(text);
    }
}
