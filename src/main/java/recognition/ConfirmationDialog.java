package recognition;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.settings.models.Language;

import java.util.List;

import app.helpers.LayoutIds;
import languagelisteners.LanguageChangeListener;

/**
 * The rows of the language dialog: one language name each, the selected one in bold. A tap
 * selects the language and reports it with its position.
 */
public class ConfirmationDialog extends RecyclerView.Adapter<ConfirmationDialog.LanguageHolder> {

    private final Activity activity;
    private final List<Language> languages;
    private final LanguageChangeListener listener;

    public ConfirmationDialog(Activity activity, List<Language> languages, LanguageChangeListener listener) {
        this.activity = activity;
        this.languages = languages;
        this.listener = listener;
    }

    @NonNull
    @Override
    public LanguageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(LayoutIds.language_item_layout, parent, false);
        return new LanguageHolder((TextView) view);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageHolder holder, int position) {
        Language language = languages.get(position);
        holder.name.setText(language.getName());
        holder.name.setTypeface(null, language.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
        holder.name.setOnClickListener(v -> {
            int current = holder.getBindingAdapterPosition();
            if (current == RecyclerView.NO_POSITION) {
                return;
            }
            Language picked = languages.get(current);
            picked.setSelected(true);
            if (listener != null) {
                listener.onLanguageSelected(picked, current);
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages != null ? languages.size() : 0;
    }

    static class LanguageHolder extends RecyclerView.ViewHolder {

        final TextView name;

        LanguageHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
