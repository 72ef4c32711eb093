/*
 * Drives a media caption screen: it binds views from the hosting activity, sets up a mention-aware
 * caption editor, and forwards pager, thumbnail, menu and caption events to the GalleryPresenter
 * returned by getPresenter(). Caption state flows from commentEditor to the presenter for each
 * pager position as post text, raw text and mentioned users. A mention query posts a search on the
 * main looper. The search filters the group's users by first-name prefix, rebuilds the shared
 * people list and pushes a SuggestionsResult to the editor. Text edits schedule counter updates on
 * a background timer, which hop back to the UI thread. setupViews has to run before onUpdated or
 * setCurrentItem, since it creates the thumbnail adapter they use.
 */
package app.caption;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.helpers.ColorRes;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import res.MenuIds;
import app.helpers.StringIds;

import suggestions.SuggestionsListBuilder;

import com.cybenex.base.model.UserData;
import com.cybenex.hechat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.widget.ColorProgressBar;
import com.cybenex.hemediapicker.album.widget.HeightWrappingViewPager;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.customview.views.RichEditText;
import com.cybenex.socialfeed.customview.views.RichEditorChatView;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.tokenization.QueryToken;
import com.cybenex.util.Utilities;

import gallery.GalleryPresenter;
import gallery.SurveyViewModel;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;


import mention.SuggestionsResultListener;

import io.reactivex.functions.Predicate;

import mentions.QueryTokenReceiver;

import suggestions.SuggestionsResult;

import thumbnails.ThumbnailAdapter;

import ui.support.ClickGate;

import utils.AppLocale;
import utils.FileSizeChecker;
import tinting.TintedDrawables;
import theme.ThemeUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CaptionView<Data> extends SurveyViewModel<Data> implements View.OnClickListener, QueryTokenReceiver, RichEditorChatView.MentionUserListener
{
    public HeightWrappingViewPager viewPager; // View pager.
    public Toolbar toolbar; // Toolbar.
    public LinearLayout bottomLayout; // Bottom bar.
    public TextView durationText; // Duration.
    /**
     * Media kind of the current item: 2 takes the video crop icon, cropVideo and the audio toggle;
     * 3 hides the crop item; any other value gets the image crop icon and cropImage.
     */
    public int mediaType;
    /**
     * The view styled in the constructor with mention hooks and a 10000-character limit;
     * mentionEditor refers to this same object.
     */
    public RichEditorChatView editor; // Description.
    public boolean cropEnabled; // Enable crop button.
    public boolean cropRestricted; // Disable crop button.
    /**
     * Reused suggestion list that each mention search result clears and refills before wrapping it
     * in a new SuggestionsResult.
     */
    public List<Person> people;
    public boolean audioMuted=false; // Mute the clip.

    public GroupDetails groupDetails;
    /**
     * Original colors of lengthText, captured at construction and restored whenever the caption is
     * back within the limit.
     */
    public ColorStateList textColors;
    public TextView lengthText;
    /**
     * These menu items stay null until onCreateOptionsMenu runs, yet setupViews reads cropItem and
     * audioItem when the widget mode is 1.
     */
    public MenuItem cropItem;
    public MenuItem audioItem;
    public MenuItem deleteItem;
    public MenuItem doneItem;
    public FrameLayout layerLayout;
    public LinearLayout loadingLayout;
    public ColorProgressBar progressBar;
    public Activity activity;
    public Widget widget;
    /**
     * Most recent mention result; MentionResultObserver writes it and passes it to the editor
     * under the "people-database" key.
     */
    public SuggestionsResult mentionDatabase;
    public SuggestionsResultListener mentionEditor;
    /**
     * Caption text source whose post text, raw text and mentioned users are what gets saved for
     * each pager position.
     */
    public RichEditText commentEditor; // Description.
    /**
     * Created in setupViews; onUpdated and setCurrentItem dereference it.
     */
    public ThumbnailAdapter adapter; // Thumbnail adapter.

    public AppCompatCheckBox selectBox; // Album selection CheckBox.

    public ArrayList<AlbumFile> albumFiles; // Data set.
    public LinearLayoutManager layoutManager;
    public final RecyclerView recyclerView;
    /**
     * Set only by the four-argument constructor; it decides whether the audio menu item is shown
     * for mediaType 2.
     */
    public boolean showCaption;


    /**
     * Every view is looked up from the activity, so the activity's layout must already be set;
     * lengthText in particular is dereferenced here to capture its colors.
     */
    public CaptionView(Activity context, Widget widget, GalleryPresenter controller,boolean showCaptionVal)
    {
        super(context, widget, controller);
        this.showCaption=showCaptionVal;
        this.widget=widget;
        this.activity = context;
        toolbar = context.findViewById(IdRes.toolbar);
        viewPager =  context.findViewById(IdRes.view_pager);
        bottomLayout =  context.findViewById(IdRes.layout_bottom);
        durationText =  context.findViewById(IdRes.tv_duration);
        editor =  context.findViewById(IdRes.editor);
        commentEditor =  context.findViewById(IdRes.etComment);
        lengthText =  context.findViewById(IdRes.tvLength);
        layerLayout =  context.findViewById(IdRes.layout_layer);
        loadingLayout =  context.findViewById(IdRes.layout_loading);
        progressBar =  context.findViewById(IdRes.progress_bar);
        textColors = lengthText.getTextColors();
        layerLayout.setOnClickListener(this);
        recyclerView =  context.findViewById(IdRes.recycler_view);
        // The editor gets full width, wrap-content height and layout weight 8, with 3 dp margins
        // on every side and 10 dp padding.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 8f);
        layoutParam.setMargins(Utilities.dpToPx(3,context.getResources()), Utilities.dpToPx(3,context.getResources()), Utilities.dpToPx(3,context.getResources()), Utilities.dpToPx(3,context.getResources()));
        editor.setLayoutParams(layoutParam);
        editor.setPadding(Utilities.dpToPx(10,context.getResources()));
        editor.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        editor.setTextColor(context.getResources().getColor(ColorRes.white));
        editor.setTextHintColor(context.getResources().getColor(ColorRes.albumSemiWhite));
        editor.setMaxLines(4);
        editor.setMaxLength(10000);
        editor.setImeOption(EditorInfo.IME_ACTION_DONE);
        editor.setHint(context.getResources().getString(StringIds.add_caption));
        // This view answers the editor's mention queries and mention-change callbacks.
        editor.setQueryTokenReceiver(this);
        editor.setMentionUserListener(this);
        editor.setSuggestionsListBuilder(new SuggestionsListBuilder());
        this.mentionEditor=editor;
        this.people=new ArrayList<>();

        if (mentionDatabase != null)
        {
            editor.onReceiveSuggestionsResult(mentionDatabase, "people-database");
        }
    }

    /**
     * Same setup as the four-argument constructor except for showCaption, which keeps its default
     * false, so onCreateOptionsMenu never makes the audio item visible for an instance built this
     * way.
     */
    public CaptionView(Activity context, Widget widget, GalleryPresenter controller)
    {
        super(context, widget, controller);
        this.widget=widget;
        this.activity = context;
        toolbar = context.findViewById(IdRes.toolbar);
        viewPager =  context.findViewById(IdRes.view_pager);
        bottomLayout =  context.findViewById(IdRes.layout_bottom);
        durationText =  context.findViewById(IdRes.tv_duration);
        editor =  context.findViewById(IdRes.editor);
        commentEditor =  context.findViewById(IdRes.etComment);
        lengthText =  context.findViewById(IdRes.tvLength);
        layerLayout =  context.findViewById(IdRes.layout_layer);
        loadingLayout =  context.findViewById(IdRes.layout_loading);
        progressBar =  context.findViewById(IdRes.progress_bar);
        textColors = lengthText.getTextColors();
        layerLayout.setOnClickListener(this);
        recyclerView =  context.findViewById(IdRes.recycler_view);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 8f);
        layoutParam.setMargins(Utilities.dpToPx(3,context.getResources()), Utilities.dpToPx(3,context.getResources()), Utilities.dpToPx(3,context.getResources()), Utilities.dpToPx(3,context.getResources()));
        editor.setLayoutParams(layoutParam);
        editor.setPadding(Utilities.dpToPx(10,context.getResources()));
        editor.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        editor.setTextColor(context.getResources().getColor(ColorRes.white));
        editor.setTextHintColor(context.getResources().getColor(ColorRes.albumSemiWhite));
        editor.setMaxLines(4);
        editor.setMaxLength(10000);
        editor.setImeOption(EditorInfo.IME_ACTION_DONE);
        editor.setHint(context.getResources().getString(StringIds.add_caption));
        editor.setQueryTokenReceiver(this);
        editor.setMentionUserListener(this);
        editor.setSuggestionsListBuilder(new SuggestionsListBuilder());
        this.mentionEditor=editor;
        this.people=new ArrayList<>();

        if (mentionDatabase != null)
        {
            editor.onReceiveSuggestionsResult(mentionDatabase, "people-database");
        }
    }

    /**
     * Refreshes the pager and pushes the caption editor's current post text, raw text and
     * mentioned users to the presenter for the current pager item; saveCaption does the same for
     * an explicit position.
     */
    @Override
    public void onMentionChanged()
    {
        viewPager.getAdapter().notifyDataSetChanged();
        ((GalleryPresenter) getPresenter()).setPostText(viewPager.getCurrentItem(), commentEditor.getPostText());
        ((GalleryPresenter) getPresenter()).setRawText(viewPager.getCurrentItem(), commentEditor.getRawText());
        ((GalleryPresenter) getPresenter()).setMentionedUsers(viewPager.getCurrentItem(),commentEditor.getMentionedUsers());
    }
    /**
     * Takes a new data set by invalidating the menu, replacing the pager adapter and refreshing
     * the thumbnails. The thumbnail strip is shown only when albumCount is exactly 1 and is hidden
     * for 0 or for 2 and more.
     */
    @Override
    public void onUpdated(int albumCount, GalleryPagerAdapter<Data> pagerAdapter, ArrayList<AlbumFile> albumFiles)
    {
        this.albumFiles = albumFiles;

        // Check menu item.
        invalidateOptionsMenu();

        // Page adapter and thumbnail list.
        viewPager.setAdapter(pagerAdapter);
        adapter.setAlbumFiles(albumFiles);
        adapter.notifyDataSetChanged();

        if (albumCount == 1) recyclerView.setVisibility(View.VISIBLE);
        else recyclerView.setVisibility(View.GONE);
    }

    /**
     * A non-empty caption rebuilds the editor text from the stored display name (the raw text that
     * saveCaption wrote) plus the mentioned users, then moves the cursor to the caption's length.
     * An empty or null caption clears the editor.
     */
    @Override
    public void bindCaption(AlbumFile albumFile)
    {
        if(!TextUtils.isEmpty(albumFile.getCaption())) {
            commentEditor.setTextWithMentions(albumFile.getDisplayName(),
                    albumFile.getMentionedUsers()
            );
            commentEditor.setSelection(albumFile.getCaption().length());
        } else {
            commentEditor.setText("");
        }
    }

    /**
     * Stores the editor state on the file, with the post text as caption and the raw text as
     * display name, and mirrors the same three values to the presenter for selectedPosition.
     */
    @Override
    public void saveCaption(int selectedPosition, AlbumFile albumFile)
    {
        albumFile.setCaption(commentEditor.getPostText());
        albumFile.setDisplayName(commentEditor.getRawText());
        albumFile.setMentionedUsers(commentEditor.getMentionedUsers());
        viewPager.getAdapter().notifyDataSetChanged();
        ((GalleryPresenter) getPresenter()).setPostText(selectedPosition, commentEditor.getPostText());
        ((GalleryPresenter) getPresenter()).setRawText(selectedPosition, commentEditor.getRawText());
        ((GalleryPresenter) getPresenter()).setMentionedUsers(selectedPosition,commentEditor.getMentionedUsers());
    }

    /**
     * Keeps the pager page, the thumbnail highlight and the thumbnail scroll on one position.
     */
    @Override
    public void setCurrentItem(int newSelectedPosition)
    {
        viewPager.setCurrentItem(newSelectedPosition);
        adapter.setCurrentPosition(newSelectedPosition);
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(newSelectedPosition);
    }

    /**
     * Uses the file's duration when it is positive and otherwise falls back to the trim end; for
     * example durationMs 0 with trimEnd 4500 formats 4500.
     */
    @Override
    public void setDuration(AlbumFile albumFile)
    {
        if (albumFile.getDurationMs() > 0)
        {
            durationText.setText( FileSizeChecker.formatDuration( albumFile.getDurationMs() ) );
        }
        else  durationText.setText( FileSizeChecker.formatDuration( albumFile.getTrimEnd() ) );
    }

    @Override
    public void setDurationDisplay(boolean visible)
    {
        durationText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    /**
     * Shows the characters left against a 10000 limit, or the overflow in red, and hides the
     * counter for empty text. Singular wording applies when the count is 0 or 1. 9999 characters
     * gives "1" with the singular resource, 10000 gives "0" also with the singular, and 10003
     * gives "3" with the extra and plural resources. The resource strings are joined with no
     * separators added here.
     */
    private void updateCounter(String text) {
        try {
            int charCount = text.length();
            int remaining = 10000 - charCount;
            if (charCount >= 1) {
                lengthText.setVisibility(View.VISIBLE);
            } else {
                lengthText.setVisibility(View.GONE);
            }
            int remainingPostTextLength = 10000 - charCount;
            if (charCount <= 10000) {
                String remainingCountText = String.valueOf(remainingPostTextLength)
                        + String.valueOf(getString(remaining != 1
                        && remaining != 0 ? StringIds.characters
                        : StringIds.character)) + getString(StringIds.remaining);
                lengthText.setText(remainingCountText);
                lengthText.setTextColor(textColors);
            } else if (charCount > 10000) {
                int length = charCount - 10000;
                String extraCharacters = String.valueOf(length) + getString(StringIds.extra)
                        + String.valueOf(getString(length != 1 && length != 0
                        ? StringIds.characters : StringIds.character));
                lengthText.setText(extraCharacters);
                lengthText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stores the details that later mention searches read; null or an empty user list is accepted,
     * and the participant count is logged only when users exist.
     */
    @Override
    public void setGroupDetails(GroupDetails groupDetails) {
        this.groupDetails = groupDetails;
        if (groupDetails!=null && groupDetails.getUsers()!=null && !this.groupDetails.getUsers().isEmpty()) {
            Utilities.printLog("Number of participant for caption", String.valueOf(
                    this.groupDetails.getUsers().size()));
        }
    }
    @Override
    public void setLayerDisplay(boolean enable) {
        layerLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }
    @Override
    public void setLoadingDisplay(boolean show) {
        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    /**
     * Media type, mute state and crop restriction all feed onCreateOptionsMenu, so each of these
     * setters invalidates the menu to rebuild it.
     */
    @Override
    public void setMediaType(int mediaType) {
        this.mediaType=mediaType;
        invalidateOptionsMenu();
    }
    @Override
    public void setAudioMuted(Boolean audioMuted) {
        this.audioMuted=audioMuted;
        invalidateOptionsMenu();
    }
    @Override
    public void setCropRestricted(boolean cropRestricted) {
        this.cropRestricted=cropRestricted;
        invalidateOptionsMenu();
    }
    /**
     * Returns the bucket key at once while the search runs later, using the same key that
     * MentionResultObserver passes with its result. Pending searches are never removed, so each
     * token posts its own search.
     */
    @Override
    public List<String> onQueryTokenReceived(QueryToken queryToken) {
        final List<String> buckets = new ArrayList<>();
        // The matching people are looked up shortly after on the main thread and handed to the editor.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        buckets.add("people-database");
        mainHandler.postDelayed( new MentionSearchTask(this, queryToken), 2);
        return buckets;
    }
    /**
     * Applies the widget's theme and wires up the pager, the caption watcher and the thumbnail
     * list. enableCrop is stored for the menu's crop visibility, and enableText shows or hides
     * both the editor and its counter.
     */
    @Override
    public void setupViews(boolean enableText, boolean enableCrop)
    {
        this.cropEnabled=enableCrop;
        ThemeUtils.setStatusBarColor(activity, widget.getTextColor());
        int widgetColor = widget.getPrimaryDarkColor();
        // Mode 1 requests a dark status-bar font. If that call reports success, the navigation bar
        // takes the widget's dark primary color; otherwise it takes a fixed black. The back, crop
        // and audio icons are then tinted dark. Other modes use the untinted back icon.
        if (widget.getMode() == 1) {
            if (ThemeUtils.setStatusBarDarkFont(activity, true)) {
                ThemeUtils.setNavigationBarColor(activity, widgetColor);
            } else {
                ThemeUtils.setNavigationBarColor(activity, getColor(ColorRes.albumColorPrimaryBlack));
            }

            Drawable drawable = getDrawable(DrawableRes.ic_nav_back);
            FileSizeChecker.setDrawableTint(drawable, getColor(ColorRes.albumIconDark));
            setHomeAsUpIndicator(drawable);

            Drawable cropDrawable = cropItem.getIcon();
            FileSizeChecker.setDrawableTint(cropDrawable, getColor(ColorRes.albumIconDark));
            cropItem.setIcon(cropDrawable);

            Drawable rotateDrawable = audioItem.getIcon();
            FileSizeChecker.setDrawableTint(rotateDrawable, getColor(ColorRes.albumIconDark));
            audioItem.setIcon(rotateDrawable);
        } else {
            ThemeUtils.setNavigationBarColor(activity, widgetColor);
            setHomeAsUpIndicatorResource(DrawableRes.ic_nav_back);
        }
        toolbar.setBackgroundColor(widget.getPrimaryColor());
        if (enableText) {
            this.commentEditor.setVisibility(View.VISIBLE);
            this.commentEditor.setMovementMethod(new ScrollingMovementMethod());
            lengthText.setVisibility(View.VISIBLE);
        }
        else {
            this.commentEditor.setVisibility(View.GONE);
            lengthText.setVisibility(View.GONE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                super.onPageScrollStateChanged(state);
                // Settling reports onPageSettling and dragging reports onCaptionChanged, both for
                // the current pager item; any other state only reaches super.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    ((GalleryPresenter) getPresenter()).onPageSettling(getViewPager(CaptionView.this).getCurrentItem());
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    ((GalleryPresenter) getPresenter()).onCaptionChanged(getViewPager(CaptionView.this).getCurrentItem());
                }
            }

            @Override
            public void onPageSelected(int position) {
                ((GalleryPresenter) getPresenter()).onPageChanged(position);
            }
        });
        // Each text change schedules a delayed counter refresh and, unless the editor reports it
        // is inserting, a caption-changed report.
        commentEditor.addTextChangedListener(new CaptionTextWatcher(CaptionView.this));
        // Horizontal, non-reversed list; with the item animator removed, the full refreshes from
        // onUpdated and setCurrentItem redraw without change animations.
        layoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        adapter = new ThumbnailAdapter(getContext(), widget);
        // Item clicks and moves are accepted but do nothing; only thumbnail selection reaches the
        // presenter, with the tapped index.
        adapter.setOnItemClickListener(
                (v, i) -> {
                });
        adapter.setOnItemMoveListener((from, to) -> {
        });
        adapter.setOnThumbnailSelectListener(
                (v, i) -> ((GalleryPresenter) getPresenter()).onThumbnailClick(i));
        recyclerView.setAdapter(adapter);
        invalidateOptionsMenu();
    }

    /**
     * Refreshes the pager, then mirrors the caption editor's post text, raw text and mentioned
     * users to the presenter for selectedPosition.
     */
    public void saveDocCaption(int selectedPosition, DocFile docFile)
    {
        viewPager.getAdapter().notifyDataSetChanged();
        ((GalleryPresenter) getPresenter()).setPostText(selectedPosition, commentEditor.getPostText());
        ((GalleryPresenter) getPresenter()).setRawText(selectedPosition, commentEditor.getRawText());
        ((GalleryPresenter) getPresenter()).setMentionedUsers(selectedPosition,commentEditor.getMentionedUsers());
    }

    /**
     * Clicks from any view other than selectBox are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == selectBox) {
            ((GalleryPresenter) getPresenter()).onCheckedClick();
        }
    }

    /**
     * Each change schedules its own one-shot task on a shared timer 300 ms later. Earlier tasks are
     * not cancelled, so every change produces its own counter update.
     */
    static class CaptionTextWatcher implements TextWatcher {
        private final CaptionView captionView;
        /**
         * A daemon timer, so its thread does not keep the process alive; its single thread runs
         * the scheduled counter tasks one after another.
         */
        private final Timer timer = new Timer(true);

        CaptionTextWatcher(CaptionView captionView) { this.captionView = captionView; }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The CharSequence is kept as passed in and is turned into a String only when the task
            // runs.
            timer.schedule(new DelayedLengthTask(this, s), 300);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Changes flagged isInserting are not reported; only other edits trigger
            // onCaptionChanged for the current item.
            if (! captionView.commentEditor.isInserting()) {
                ((GalleryPresenter) captionView.getPresenter()).onCaptionChanged(
                        getViewPager(captionView).getCurrentItem()
                );
            }
        }

        /**
         * Runs on the timer's background thread, so it hands the update to the activity's UI
         * thread, where views may be changed.
         */
        private static class DelayedLengthTask extends TimerTask {
            private final CaptionTextWatcher watcher; private final CharSequence text;

            DelayedLengthTask(CaptionTextWatcher watcher, CharSequence text) {
                this.watcher = watcher; this.text = text;
            }

            @Override
            public void run() {
                getActivity(watcher.captionView).runOnUiThread(new LengthUpdateRunnable(this));
            }

            /* package */ static class LengthUpdateRunnable implements Runnable {
                private final DelayedLengthTask task;

                /* package */ LengthUpdateRunnable(DelayedLengthTask task) { this.task = task; }
                public void run() {
                    refreshLength(task.watcher.captionView, task.text.toString());
                }
            }
        }
    }
    /**
     * Finds mention candidates among the group's users. When the group details are missing or have
     * no users, nothing happens and the editor gets no new result.
     */
    private static class MentionSearchTask implements Runnable
    {
        private final CaptionView captionView; private final QueryToken token;
        MentionSearchTask(CaptionView captionView, QueryToken token) {
            this.captionView = captionView; this.token = token;
        }
        @Override
        public void run()
        {
            if(getGroupDetails(captionView)!=null
                    && getGroupDetails(captionView).getUsers()!=null
                    && !getGroupDetails(captionView).getUsers().isEmpty()){
                // For rooms whose type is "group" in any case, an "All" entry with user id -1 is
                // put first. contains relies on UserData equality to skip a repeat. The entry goes
                // into the group's own list, so it stays there for later searches.
                if (!TextUtils.isEmpty(getGroupDetails(captionView).getRoomType()) &&
                        getGroupDetails(captionView).getRoomType().equalsIgnoreCase("group")) {
                    UserData allEntry = new UserData();
                    allEntry.setUserId(-1);
                    allEntry.setFirstName("All");
                    if (!getGroupDetails(captionView).getUsers().contains(
                            allEntry)) {
                        getGroupDetails(captionView).getUsers().add(0,allEntry);
                    }
                }
                // subscribeOn runs the list iteration on a computation thread. observeOn sits
                // before filter, so filtering, collecting and the observer all run on the main
                // thread.
                Observable.fromIterable(getGroupDetails(captionView).getUsers())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.computation())
                        .filter(new MentionNameFilter(this))
                        .toList()
                        .subscribe(new MentionResultObserver(this));
            }
        }

        /**
         * Turns the matching users into Person entries and hands them to the editor.
         */
        private static class MentionResultObserver implements SingleObserver<List<UserData>>
        {
            private final MentionSearchTask search;

            MentionResultObserver(MentionSearchTask search) {
                this.search = search;
            }

            @Override
            public void onSubscribe(Disposable d) { }

            @Override
            public void onSuccess(List<UserData> people) {
                // The shared list is cleared before refilling, so earlier matches never linger.
                // The signed-in user, matched by the id stored in preferences, is left out. For
                // example, ids 4, 7 and -1 with own id 7 give Persons for 4 and for the "All"
                // entry.
                getPeople(search.captionView).clear();
                for (UserData user : people) {
                    if(user.getUserId().intValue()!=NewPreferenceHelper.getUserId(getContext(search.captionView))){
                        Person person = new Person(user.getFirstName(),
                                user.getLastName(), user.getUserId().intValue(),user.getProfileImage());
                        getPeople(search.captionView).add(person);
                    }
                }
                // The new result carries the query's token and is pushed under the same
                // "people-database" key that onQueryTokenReceived returned.
                setMentionDatabase(search.captionView, new SuggestionsResult(search.token, getPeople(search.captionView)));
                getMentionEditor(search.captionView).onReceiveSuggestionsResult(getMentionDatabase(search.captionView), "people-database");
            }

            /**
             * Errors are only logged, and the editor keeps whatever suggestions it last received.
             */
            @Override
            public void onError(Throwable e) {
                Utilities.Log(e);
            }
        }

        /**
         * Keeps users whose first name starts, ignoring case, with the token string minus its
         * first character. A five-character token compares its last four characters, and a
         * one-character token leaves an empty prefix that every name matches. An empty token or a
         * null first name throws inside the stream, and the error ends in onError.
         */
        private static class MentionNameFilter implements Predicate<UserData>
        {
            private final MentionSearchTask search;

            MentionNameFilter(MentionSearchTask search) {
                this.search = search;
            }

            @Override
            public boolean test(UserData tag) throws Exception {
                return tag.getFirstName().toLowerCase().startsWith(
                        search.token.getTokenString()
                                .substring(1,search.token.getTokenString()
                                        .length()).toLowerCase());
            }
        }
    }
    /**
     * Rebuilds the whole menu; clearing it first stops repeated invalidations from adding the
     * items twice. With a widget present, the icons are tinted with its title color.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu)
    {
        menu.clear();
        getMenuInflater().inflate(MenuIds.album_menu_crop, menu);

        cropItem = menu.findItem(IdRes.album_menu_crop);
        audioItem = menu.findItem(IdRes.album_menu_audio);
        deleteItem = menu.findItem(IdRes.album_menu_delete);
        doneItem = menu.findItem(IdRes.album_menu_done);
        if (widget != null)
        {
            deleteItem.setIcon( TintedDrawables.create(activity, DrawableRes.ic_gallery_media_delete, widget.getTitleColor() ) );
            doneItem.setIcon(TintedDrawables.create(activity, DrawableRes.ic_gallery_done, widget.getTitleColor() ) );
        }
        else
        {
            deleteItem.setIcon(DrawableRes.ic_gallery_media_delete);
            doneItem.setIcon(DrawableRes.ic_gallery_done);
        }

        // mediaType 2 shows the audio item only when showCaption is true. It picks the mute or
        // sound-on icon from audioMuted and uses the video crop icon. Other types hide audio and
        // use the image crop icon.
        if (mediaType == 2)
        {
            if(showCaption) {
                audioItem.setVisible(true);
            }
            int audioIcon = DrawableRes.ic_gallery_audio_on;
            if (audioMuted) audioIcon = DrawableRes.ic_gallery_audio_mute;
            if (widget != null)
            {
                audioItem.setIcon( TintedDrawables.create(activity,  audioIcon, widget.getTitleColor() ) );
                cropItem.setIcon( TintedDrawables.create(activity,  DrawableRes.album_ic_crop_video_icon, widget.getTitleColor() ) );
            }
            else
            {
                audioItem.setIcon(audioIcon);
                cropItem.setIcon(DrawableRes.album_ic_crop_video_icon);
            }
        }
        else
        {
            audioItem.setVisible(false);
            if (widget != null)
            {
                cropItem.setIcon( TintedDrawables.create(activity, DrawableRes.ic_gallery_image_crop, widget.getTitleColor() ) );
            }
            else cropItem.setIcon( DrawableRes.ic_gallery_image_crop );
        }

        // Crop is hidden for mediaType 3 or when restricted, and otherwise follows cropEnabled;
        // for example, type 1, unrestricted and enabled gives a visible item.
        if(mediaType == 3 || cropRestricted)
        {
            cropItem.setVisible(false);
        }
        else
        {
            if (cropEnabled)
            {
                cropItem.setVisible(true);
            }
            else cropItem.setVisible(false);
        }
    }

    @Override
    public void onOptionsItemSelected(final MenuItem item) {
        // The whole dispatch runs inside the ClickGate callback, not directly in this method.
        ClickGate.getInstance().tryRun(new ClickGate.Callback() {
            @Override
            public void run() {
                int itemId = item.getItemId();
                if (itemId == IdRes.album_menu_done)
                {
                    ((GalleryPresenter) getPresenter()).complete();
                }
                else if (itemId == IdRes.album_menu_delete)
                {
                    ((GalleryPresenter) getPresenter()).delete();
                }
                else if (itemId == IdRes.album_menu_crop)
                {
                    // For the crop item, mediaType 2 crops the video at once. Any other type first
                    // updates the locale; in the nested checks the id is the crop id and the type
                    // is not 2, so they end at cropImage.
                    if (mediaType == 2)
                    {
                        ((GalleryPresenter) getPresenter()).cropVideo();
                    }
                    else
                    {
                        AppLocale.update( activity );
                        if (itemId == IdRes.album_menu_done)
                        {
                            ((GalleryPresenter) getPresenter()).complete();
                        }
                        else if (itemId == IdRes.album_menu_delete)
                        {
                            ((GalleryPresenter) getPresenter()).delete();
                        }
                        else if (itemId == IdRes.album_menu_crop)
                        {
                            if (mediaType == 2)
                            {
                                ((GalleryPresenter) getPresenter()).cropVideo();
                            }
                            else ((GalleryPresenter) getPresenter()).cropImage();
                        }
                    }
                }
                else if (itemId == IdRes.album_menu_audio)
                {
                    // The audio item acts only for mediaType 2.
                    if (mediaType == 2) ((GalleryPresenter) getPresenter()).toggleAudio();
                }
            }
        });
    }

    /**
     * These static accessors are what the nested static task, watcher and observer classes use to
     * read and write this instance's fields through a passed-in reference.
     */
    public static GroupDetails getGroupDetails(CaptionView captionView) {
        return captionView.groupDetails;
    }

    public static SuggestionsResult getMentionDatabase(CaptionView captionView) {
        return captionView.mentionDatabase;
    }

    public static SuggestionsResultListener getMentionEditor(CaptionView captionView) {
        return captionView.mentionEditor;
    }

    public static Activity getActivity(CaptionView captionView) {
        return captionView.activity;
    }

    public static int getMediaType(CaptionView captionView) {
        return captionView.mediaType;
    }

    public static HeightWrappingViewPager getViewPager(CaptionView captionView) {
        return captionView.viewPager;
    }

    /**
     * Raw List type; the mention observer adds Person objects to it.
     */
    public static List getPeople(CaptionView captionView) {
        return captionView.people;
    }

    public static void setMentionDatabase(CaptionView captionView, SuggestionsResult mentionDatabase) {
        captionView.mentionDatabase = mentionDatabase;
    }

    /**
     * Entry point for the delayed counter update; it changes lengthText, so it must run on the UI
     * thread.
     */
    public static void refreshLength(CaptionView captionView, String text) {
        captionView.updateCounter(text);
    }

    public static Context getContext(CaptionView captionView) {
        return captionView.getContext();
    }

    /** The toolbar's title, such as the page counter "2 / 5". */
    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setTitleColor(int color) {
        toolbar.setTitleTextColor(color);
    }

    public void setSubtitleColor(int color) {
        toolbar.setSubtitleTextColor(color);
    }
}
