/*
 * Titleless dialog listing languages in a vertical RecyclerView whose adapter, ConfirmationDialog,
 * is given this dialog as its LanguageChangeListener. On a pick the dialog clears the selected
 * flag of every other language, refreshes the list, closes itself and then forwards the pick to
 * the listener it was built with. The list is wired up only when languages is non-null and
 * non-empty.
 */
package languagedialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import recognition.ConfirmationDialog;

import com.cybenex.settings.models.Language;

import java.util.ArrayList;

import languagelisteners.LanguageChangeListener;

import ui.support.DebouncedClickListener;

public class LanguageDialog extends Dialog implements LanguageChangeListener
{
    private RecyclerView languageList;
    private LinearLayoutManager layoutManager;
    private Activity activity;
    private LanguageChangeListener listener;
    private ConfirmationDialog adapter;
    private ArrayList <Language> languages;

    public LanguageDialog (Activity activity,ArrayList <Language> languages,LanguageChangeListener listener)
    {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.languages = languages;
    }

    @Override
    public void onLanguageSelected (Language language,int position)
    {
        // Only the other entries are cleared; the picked entry's flag is left untouched here.
        for (int i = 0; i < languages.size(); i++)
        {
            if (i != position)
                languages.get(i).setSelected(false);
        }
        adapter.notifyDataSetChanged();
        // The dialog is closed before the outer listener runs.
        dismiss();

        if (listener != null)
        {
            listener.onLanguageSelected(language,position);
        }

    }

    private void initViews ()
    {
        this.languageList = findViewById(IdRes.rvLanguages);
        this.layoutManager = new LinearLayoutManager(activity);
        TextView title = findViewById(IdRes.tvTitle);
        ImageView close = findViewById(IdRes.ivClose);
        // The close button only dismisses; its handler is wrapped in DebouncedClickListener.
        close.setOnClickListener(new DebouncedClickListener (new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                dismiss();
            }
        }));
    }

    private void initRecyclerView ()
    {
        adapter = new ConfirmationDialog(activity,languages,this);
        languageList.setLayoutManager(layoutManager);
        languageList.setAdapter(adapter);
    }

    @Override
    public void cancel ()
    {
        super.cancel();
    }

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.languages_dialog);
        setCancelable(true);
        // initViews must come first, as it creates the layout manager and finds the list that
        // initRecyclerView uses.
        initViews();
        if(languages != null && !languages.isEmpty())
            initRecyclerView();

    }

    @Override
    public void setCancelable (boolean cancelable)
    {
        super.setCancelable(cancelable);
    }



}
