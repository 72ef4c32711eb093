/*
 * Shows the attachments handed in by the caller in a pager so the user can write a caption, with
 * mentions, for each one, delete some, and then send the list back. readIntentExtras builds the
 * CaptionView, puts the incoming caption and mentions on the first document and sets up the pager.
 * CaptionView reports edits and page changes back through the CaptionPresenter callbacks, which
 * write into the shared docs list. complete returns the edited list with request code 101, and a
 * back press returns the launching intent with request code 102.
 */
package com.cybenex.hechat.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.ui.base.PermissionActivity
import app.caption.CaptionView
import app.caption.DocGalleryAdapter
import com.cybenex.content.new_models.MentionedUser
import com.cybenex.hechat.new_models.GroupDetails
import com.cybenex.hemediapicker.album.DocFile
import com.cybenex.hemediapicker.album.api.widget.Widget
import com.cybenex.hemediapicker.album.widget.HeightWrappingViewPager
import com.cybenex.util.Utilities
import contract.CaptionPresenter
import utils.AppLocale
import com.cybenex.R

class AttachmentCaptionActivity : PermissionActivity(), CaptionPresenter {


    /**
     * When a screen started through this launcher returns RESULT_OK, a back press is dispatched,
     * so this activity also closes through the callback from setOnBackPressed.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->   handleActivityResult(this, result)}

    private fun handleActivityResult(activity: AttachmentCaptionActivity, result: ActivityResult) {
        try {
            if (result.resultCode == Activity.RESULT_OK) {
                activity.onBackPressedDispatcher.onBackPressed()
            }
        } catch (e: Exception) {
            Utilities.Log(e)
        }
    }

    /**
     * Puts 102 into the intent this activity was started with and returns that intent as
     * RESULT_OK, so the caller can tell leaving apart from completing (101). Both
     * handleActivityResult and delete end up here.
     */
    private fun setOnBackPressed() {
        this.onBackPressedDispatcher.addCallback(this, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                intent.putExtra("activity_result_request_code", 102)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }


    private final var widget: Widget? = null
    private final var function = 0
    private var currentIndex = 0
    private var choiceMode = 0
    private var initialPosition = 0
    private var allowCaption = false
    private var allowEdit = false
    private var allowCompression = false
    private var editMode = false
    private var limitCount = 0
    private var viewPager: HeightWrappingViewPager? = null
    private var docAdapter: DocGalleryAdapter? = null
    private var captionView: CaptionView<*>? = null


    /**
     * Shared list that the pager adapter, the caption callbacks and complete all work on;
     * readIntentExtras replaces it with the incoming checked list.
     */
    private var docs: ArrayList<DocFile> = ArrayList<DocFile>();
    private var caption: String = "";

    private var mentionedUsers: ArrayList<MentionedUser> = ArrayList<MentionedUser>();

    override fun onItemsChanged() {
        updateCounter()
    }

    override fun onCompressClick() {
    }


    /**
     * Needs the content view to be set first, because it looks up R.id.view_pager. Throws if the
     * extras, the mention list or the checked list is missing.
     */
    fun readIntentExtras() {
        val intent = intent
        val extras: Bundle? = intent.extras
        widget = extras!!.getParcelable<Widget>("KEY_INPUT_WIDGET")
        function = extras.getInt("KEY_INPUT_FUNCTION")
        choiceMode = extras.getInt("KEY_INPUT_CHOICE_MODE")
        initialPosition = extras.getInt("KEY_INPUT_CURRENT_POSITION")
        allowCaption = extras.getBoolean("KEY_INPUT_ALLOW_CAPTION")
        caption    = extras.getString("KEY_INPUT_CAPTION_TEXT") ?: ""

        mentionedUsers    = extras.getParcelableArrayList("KEY_INPUT_CAPTION_MENTION_USER")!!
        allowEdit = extras.getBoolean("KEY_INPUT_ALLOW_EDIT")
        allowCompression = extras.getBoolean("KEY_INPUT_ALLOW_COMPRESSION")
        editMode = extras.getBoolean("KEY_INPUT_EDIT_MODE")
        limitCount = extras.getInt("KEY_INPUT_LIMIT_COUNT")

        val groupDetails : GroupDetails? = extras.getParcelable("extra_group_info");

        captionView = CaptionView<DocFile>(this, widget, this)
        // The layout's toolbar carries the delete and done menu that CaptionView builds.
        setSupportActionBar(captionView!!.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        captionView!!.setupViews(allowCaption, allowEdit)
        captionView!!.setTitleColor(widget!!.titleColor)
        captionView!!.setSubtitleColor(widget!!.titleColor)
        captionView!!.setLoadingDisplay(true)
        captionView!!.setGroupDetails(groupDetails)

        viewPager = findViewById<HeightWrappingViewPager>(R.id.view_pager)
        if (allowCaption) {
            captionView!!.commentEditor.visibility = View.VISIBLE
            captionView!!.commentEditor.movementMethod = ScrollingMovementMethod()
            captionView!!.lengthText.visibility = View.VISIBLE
        } else {
            captionView!!.commentEditor.visibility = View.GONE
            captionView!!.lengthText.visibility = View.GONE
        }

        // The rest of the screen, from selectItem(0) in onCreate on, expects this list to hold at
        // least one item.
        docs  = intent.getParcelableArrayListExtra<DocFile>("KEY_INPUT_CHECKED_LIST")!!

        // The caption passed in goes into both displayName, which is the visible text, and path,
        // which updateRawCaption and showCaption use as the raw text with mentions. It only ever
        // applies to the first document.
        if(docs.size>0){
            val updatedDoc = docs[0];
            updatedDoc.displayName = caption

            updatedDoc.path = caption

            updatedDoc.mentionedUsers = mentionedUsers
            docs.set(0,updatedDoc)
        }

        docAdapter = DocGalleryAdapter(this, docs)

        viewPager!!.adapter = docAdapter

        captionView!!.setLoadingDisplay(false)
        updateCounter()
    }

    // Choice mode 1 shows the page counter, choice mode 2 clears the title.
    fun updateCounter() {
        when (choiceMode) {
            // For example, with currentIndex 0 and three docs the title reads "1 / 3"; any other
            // choice mode leaves the title as it is.
            1 -> captionView!!.setTitle((currentIndex + 1).toString() + " / " + docs!!.size)
            2 -> captionView!!.setTitle("")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppLocale.setup(this);
        setContentView(R.layout.activity_attachment_caption)
        setOnBackPressed();
        // readIntentExtras must run before selectItem, because it fills docs and creates
        // captionView.
        readIntentExtras();
        selectItem(currentIndex);

    }


    override fun onBackClick() {
        onBackPressedDispatcher.onBackPressed();
    }

    override fun onAddClick() {
    }

    override fun onEditClick() {
    }

    override fun onThumbnailClick(position: Int) {
        captionView!!.setCurrentItem(position);

    }

    /**
     * A document with an empty displayName clears the editor. Otherwise the raw path text is
     * loaded with its mentions, and the cursor is put at the length of displayName.
     */
    override fun showCaption(position: Int) {
        if(!TextUtils.isEmpty(docs[position].displayName)){
            captionView!!.commentEditor.setTextWithMentions(docs[position].path,docs[position].mentionedUsers);
            captionView!!.commentEditor.setSelection(docs[position].displayName.length);
       }else{
            captionView!!.commentEditor.setText("")
        }

    }

    /**
     * Marks the item as selected, moves the counter and the pager to it, and loads its caption
     * into the editor.
     */
    override fun selectItem(position: Int) {
        docs!![position].selected = true
        currentIndex = position;
        updateCounter()
        captionView!!.setCurrentItem(position);
        showCaption(currentIndex)
        AppLocale.update(this);
    }

    override fun updateCaption(position: Int, text: String?) {
        docs[position].displayName = text;
    }

    /**
     * Replaces the contents of the document's own mention list in place and does not swap the list
     * object; a null list throws.
     */
    override fun updateMentionedUsers(position: Int, mentionUser: ArrayList<MentionedUser>?) {
        docs[position].mentionedUsers.clear();
        docs[position].mentionedUsers.addAll(mentionUser!!);
    }

    override fun updateRawCaption(position: Int, text: String?) {
        docs[position].path = text;
        if(!TextUtils.isEmpty(text)){
            Utilities.e("RawCaption", text);
        }
    }


    /**
     * Builds a fresh intent and does not reuse the launching one; it carries 101 and the whole
     * docs list with the captions and mentions it now holds.
     */
    override fun complete() {
        val intent = Intent()
        intent.putExtra("activity_result_request_code", 101)
        intent.putExtra("attachment_doc_list", docs)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Positions at or past the end are ignored. CaptionView saves first, then displayName is set
     * from the editor text and the pager is refreshed; updateCaption writes the same text again.
     */
    override fun saveCaption(position: Int) {

        try {
            if(position < docs.size) {
                captionView!!.saveDocCaption(position, docs[position]);
                docs!![position].displayName = captionView!!.commentEditor.text.toString()
                viewPager!!.adapter!!.notifyDataSetChanged()
                updateCaption(position, captionView!!.commentEditor.text.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Removes the current document and moves every later position value down by one. For example,
     * positions 0,1,2,3 with index 1 deleted become 0,1,2.
     */
    override fun delete() {

        val deletedPosition: Int = docs[currentIndex].position
        docs.removeAt(currentIndex)
        val size: Int = docs.size
        for (i in 0 until size) {
            if (docs[i].position > deletedPosition) {
                docs[i].position = docs[i].position - 1
            }
        }

        // Steps back only when the last item was deleted. For example, with three docs and index
        // 2, the size drops to 2, so the index becomes 1.
        if (currentIndex > 0 && currentIndex >= docs.size) {
            currentIndex -= 1
        }
        if (docs.size == 0) {
            // Deleting the last remaining document leaves through the back callback, which returns
            // request code 102.
            onBackPressedDispatcher.onBackPressed()
        } else {
            // A new adapter is built over the shortened list before the current item is selected
            // again.
            docAdapter = DocGalleryAdapter(this, docs)
            viewPager!!.adapter = docAdapter
            docAdapter!!.notifyDataSetChanged()
            selectItem(currentIndex);
            updateCounter()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        captionView?.onCreateOptionsMenu(menu)
        return true
    }

    /**
     * Home goes to the back flow; every other item goes to CaptionView. Both paths report the
     * event as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackClick()
        } else {
            captionView?.onOptionsItemSelected(item)
        }
        return true
    }
}
