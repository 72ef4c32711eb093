/*
 * Lets the user pick documents through a system picker and returns them to the caller, keeping to
 * a configured attachment count. onCreate reads the limit and extras, starts the picker and builds
 * the list screen, and the picker listener turns each picked document into a DocFile with a local
 * path. A pick within the limit is returned at once, or in chat mode sent on to
 * AttachmentCaptionActivity, whose list comes back through onPickerResult. If too many were
 * picked, all are shown checked and the user unchecks entries until the count fits, then confirms
 * from the toolbar. Each finish() here is preceded by RESULT_OK with request code 101, with or
 * without attachment_doc_list.
 */
package com.cybenex.hemediapicker.attachment

import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.cybenex.base.BaseActivity
import com.cybenex.common.model.CommonAlertModel
import com.cybenex.content.new_models.MentionedUser
import com.cybenex.hechat.activities.AttachmentCaptionActivity
import com.cybenex.hechat.new_models.GroupDetails
import com.cybenex.hemediapicker.album.DocFile
import com.cybenex.hemediapicker.album.api.widget.Widget
import com.cybenex.preferences.NewPreferenceHelper

import app.attachments.picker.AttachmentSelectionAdapter
import callbacks.AlertCallback
import constants.AttachmentMimeTypes
import app.filter.CommonAlertDialog
import helpers.ActivityHelper
import app.helpers.ColorRes
import app.helpers.DrawableRes
import app.helpers.IdRes
import app.helpers.LayoutIds
import res.MenuIds
import app.helpers.ResPlurals
import app.helpers.StringIds
import tinting.TintedDrawables
import helpers.UriFileUtils
import locale.LocaleHelper
import app.base.InteractionViewModel

import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * Screen state lives in two lists: docFileArrayList holds every entry shown and
 * checkedDocFileArrayList the checked subset, which onItemClick keeps in step. attachmentLimit
 * caps the checked count for the done item, the title and submitSelection.
 */
class AttachmentSelectionHandlerListActivity : BaseActivity<InteractionViewModel>(), View.OnClickListener {
    private lateinit var docFileArrayList: ArrayList<DocFile>
    /**
     * Entries start with isEncrypted set to true, and onItemClick flips that flag together with
     * membership here, so the flag serves as the row's check mark.
     */
    private lateinit var checkedDocFileArrayList: ArrayList<DocFile>
    private lateinit var selectedPaths: ArrayList<String>
    private var groupDetails: GroupDetails? = null

    private lateinit var attachmentSelectionAdapter: AttachmentSelectionAdapter
    private lateinit var rvAttachment: RecyclerView
    private lateinit var attachmentLimitTitle: TextView
    private lateinit var selectionToolbar: Toolbar
    private lateinit var mCompleteMenu: MenuItem

    /**
     * Set on every pause so that onResume can tell a return to the screen from the first start.
     */
    private var paused = false
    private var isChat = false
    private var captionText: String? = null
    private val filePicker: ActivityHelper = ActivityHelper(this)
    /**
     * Default only; onCreate replaces it with the configured maximum, and with 1 when
     * multi-selection is off.
     */
    private var attachmentLimit = 10
    private var multiSelection = true
    private var captionMentionUsers = ArrayList<MentionedUser>()
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Registered during construction because AndroidX requires registration before the activity
     * reaches STARTED; the launcher carries the caption screen's result into onPickerResult.
     */
    init {
        activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onPickerResult(result)
        }
    }

    override fun onPermissionGranted(requestCode: Int) {

    }

    override fun setLoadingState(isLoadingVisible: Boolean) {

    }

    override fun getLayoutResId(): Int {
        return LayoutIds.activity_attachment_selection_handler_list
    }

    override fun refreshData() {

    }

    override fun reconnectData() {

    }

    /**
     * Suppresses the deprecation warning for the typed getParcelable and getParcelableArrayList
     * calls below.
     */
    @Suppress("DEPRECATION")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            LocaleHelper.setLocale(
                this,
                com.cybenex.preferences.NewPreferenceHelper.getLanguage(this)
            )

            // Read before the extras so that a single-selection request can override it below.
            attachmentLimit = com.cybenex.preferences.NewPreferenceHelper.getConfig(this).limits.maxAttachmentCount

            val bundleIntent = intent?.extras
            bundleIntent?.let {
                isChat = it.getBoolean("isChat", false)
                multiSelection = it.getBoolean("KEY_MULTI_SELECTION", true)
                groupDetails = it.getParcelable<GroupDetails>("extra_group_info")
                captionText = it.getString("KEY_INPUT_CAPTION_TEXT")
                // The !! makes this extra required whenever extras are present; if it is absent,
                // the catch below logs the exception, and the picker, init() and back handling are
                // all skipped.
                captionMentionUsers = it.getParcelableArrayList<MentionedUser>(
                    "KEY_INPUT_CAPTION_MENTION_USER")!!
                if (!multiSelection) {
                    attachmentLimit = 1
                }
            }

            // The picker listener fills lists and views that init() creates, so it must not fire
            // before init() has run.
            openFilePicker()

            init()

            setOnBackPressed()
        } catch (e: Exception) {
            logException(e)
        }
    }

    override fun onRetry() {

    }

    override fun getViewModelClass(): Class<InteractionViewModel> {
        return InteractionViewModel::class.java
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun shouldShowToast(): Boolean {
        return true
    }


    /**
     * Only the first cursor row is read. The returned path points into filesDir, or into
     * filesDir/folderName when the name is not empty. When the copy fails, the partial file is
     * deleted and null is returned.
     */
    private fun copyUriToFile(uri: Uri, folderName: String): String? {
        // The !! requires the provider to return a cursor; this query sits outside the try, so a
        // failure here reaches the caller instead of returning null.
        val returnCursor: Cursor = com.cybenex.preferences.NewPreferenceHelper.appContext.contentResolver.query(uri,
            arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
            null, null, null)!!
        val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        val sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE)
        returnCursor.moveToFirst()
        // only the last path segment is used so that the provider's name cannot point outside the target folder
        val name = returnCursor.getString(nameIndex)?.let { File(it).name }
        val size = returnCursor.getLong(sizeIndex).toString()
        returnCursor.close()
        val file: File
        // With folderName "appdocs" the copy lands in filesDir/appdocs/<name>; the folder is made
        // on first use with mkdir, which creates a single level.
        if (folderName != "") {
            val prefsFolder: File = File(com.cybenex.preferences.NewPreferenceHelper.appContext.filesDir.toString() + "/" + folderName)
            if (!prefsFolder.exists()) {
                prefsFolder.mkdir()
            }
            file = File(com.cybenex.preferences.NewPreferenceHelper.appContext.filesDir.toString() + "/" + folderName+"/"+name)
        } else {
            file = File(com.cybenex.preferences.NewPreferenceHelper.appContext.filesDir.toString() + "/" + name)
        }

        try {
            // Bytes are streamed through a 1 KB buffer, and use closes both streams even when a
            // read or write throws.
            com.cybenex.preferences.NewPreferenceHelper.appContext.contentResolver.openInputStream(uri)!!.use { inputStream ->
                FileOutputStream(file).use { outputStream ->
                    val buffers = ByteArray(1024)
                    var read: Int
                    while (inputStream.read(buffers).also { read = it } != -1) {
                        outputStream.write(buffers, 0, read)
                    }
                }
            }
        }
        catch (e:Exception) {
            Log.e("Exception", e.message, e)
            file.delete()
            return null
        }
        return file.path
    }

    /**
     * Toggles the row at position: a checked entry is unchecked and dropped from
     * checkedDocFileArrayList, an unchecked one is checked and appended, so the checked list
     * follows the order of clicks rather than of rows.
     */
    fun onItemClick(view: View?, position: Int) {
        if (docFileArrayList[position].isEncrypted) {
            docFileArrayList[position].isEncrypted = false
            checkedDocFileArrayList.remove(docFileArrayList[position])
        } else {
            docFileArrayList[position].isEncrypted = true
            checkedDocFileArrayList.add(docFileArrayList[position])
        }

        // refreshCompleteMenu reads mCompleteMenu, so a click assumes the options menu has already
        // been created.
        refreshCompleteMenu()
        attachmentSelectionAdapter.notifyItemChanged(position)
    }

    /**
     * The back arrow is tinted with the toolbar foreground colour and, like the system back
     * button, opens the leave-confirmation dialog.
     */
    private fun setupToolbar() {
        setSupportActionBar(selectionToolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        selectionToolbar.setBackgroundColor(toolbarBackgroundColor)
        val drawable = getDrawable(DrawableRes.ic_nav_back)
        DrawableCompat.setTint(drawable!!, toolbarForegroundColor)
        selectionToolbar.navigationIcon = drawable
        selectionToolbar.setNavigationOnClickListener { onNavigationClick(it) }
    }

    fun onNavigationClick(view: View?) {
            showConfirmDialog(getString(StringIds.attachment_limit_dialog_message))
    }

    /**
     * Handles the caption screen's result. With RESULT_OK and request code 101 its
     * attachment_doc_list is passed on unchanged; any other OK result returns code 101 with no
     * list. Any other result code does nothing and leaves the selection screen open.
     */
    fun onPickerResult(result: ActivityResult) {
        try {
            if (result.resultCode == RESULT_OK) {
                if (result.data != null
                    && result.data!!.getIntExtra("activity_result_request_code", 0) == 101
                ) {
                    val resultIntent = Intent()
                    resultIntent.putExtra("activity_result_request_code", 101)
                    // The list is read back as Serializable; if it is absent, !! throws and the
                    // catch below logs it without finishing.
                    resultIntent.putExtra("attachment_doc_list",(result.data?.getSerializableExtra("attachment_doc_list") as ArrayList<DocFile>?)!!)
                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
                else {
                    val resultIntent = Intent()
                    resultIntent.putExtra("activity_result_request_code", 101)
                    setResult(RESULT_OK, resultIntent)

                    finish()
                }
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Shows the limit, installs the picked-files listener and then starts the picker; chat mode
     * accepts the ARR_MIME_Type types and other callers the ATTACHMENT_MIME_Type types.
     */
    private fun openFilePicker() {
        Toast.makeText(this, getString(StringIds.add_attachment_limit_toast, attachmentLimit), Toast.LENGTH_SHORT).show()
        filePicker.setOnFilesSelectedListener { _, docs ->
            if (docs.isNotEmpty()) {
                // Both lists are cleared and refilled in place because the adapter holds the same
                // docFileArrayList instance created in init().
                docFileArrayList.clear()
                checkedDocFileArrayList.clear()
                // A pick within the limit is built and submitted straight away without showing the
                // list. For example, with a limit of 10, picking 10 files submits them and picking
                // 11 takes the else branch.
                if (docs.size <= attachmentLimit) {
                    for (it in docs.indices) {
                        val docFile = DocFile()
                        docFile.mimeType = docs[it].name
                        docFile.subject = docs[it].type
                        docFile.isEncrypted = true
                        docFile.uri = docs[it].uri
                        // The extension is the text after the last dot, trimmed. For example,
                        // "a.pdf" and "report.final.pdf" give "pdf". A name without a dot gives "".
                        docFile.title = if (docs[it].name != null && docs[it].name!!.contains(".")) {
                            docs[it].name!!.split("\\.".toRegex()).toTypedArray().last().trim { it <= ' ' }
                        } else ""
                        // author takes the file's local path when one can be resolved. Otherwise
                        // the content is copied into filesDir/appdocs and the copy's path is used.
                        // A file that can't be copied is left out.
                        docFile.author = UriFileUtils.getPathFromUri(
                                NewPreferenceHelper.appContext,
                                docFile.uri
                            ) ?: copyUriToFile(docFile.uri, "appdocs") ?: continue
                        docFileArrayList.add(docFile)
                        checkedDocFileArrayList.add(docFile)
                    }
                    submitSelection()
                }
                else {
                    // Over the limit, the same entries are built, each also storing length() in
                    // creationTime, and all are shown checked so the user has to uncheck the
                    // excess before confirming.
                    for (it in docs.indices) {
                        val docFile = DocFile()
                        docFile.mimeType = docs[it].name
                        docFile.subject = docs[it].type
                        docFile.isEncrypted = true
                        docFile.uri = docs[it].uri
                        docFile.author = docs[it].uri.toString()
                        docFile.creationTime = docs[it].length()
                        docFile.title = if (docs[it].name != null && docs[it].name!!.contains(".")) {
                            docs[it].name!!.split("\\.".toRegex()).toTypedArray().last().trim { it <= ' ' }
                        } else ""
                        docFile.author = UriFileUtils.getPathFromUri(
                                NewPreferenceHelper.appContext,
                                docFile.uri
                            ) ?: copyUriToFile(docFile.uri, "appdocs") ?: continue
                        docFileArrayList.add(docFile)
                        checkedDocFileArrayList.add(docFile)
                    }
                    attachmentSelectionAdapter.notifyDataSetChanged()
                    refreshCompleteMenu()
                    // For example, a limit of 10 and 13 picked files gives quantity 3 with the
                    // arguments 10 and 3.
                    attachmentLimitTitle.text = resources.getQuantityString(ResPlurals.attachment_limit_title, docs.size - attachmentLimit, attachmentLimit, docs.size - attachmentLimit)
                }
            }
            else {
                // An empty pick submits the empty checked list, which returns RESULT_OK with an
                // empty attachment_doc_list and finishes.
                submitSelection()
            }
        }
        if (isChat) {
            filePicker.pickDocuments(3, true, null, *AttachmentMimeTypes.ARR_MIME_Type)
        }
        else {
            filePicker.pickDocuments(3, true, null, *AttachmentMimeTypes.ATTACHMENT_MIME_Type)
        }
    }

    /**
     * The lists are created before the adapter so that the adapter and this activity share one
     * docFileArrayList; the row-direction FlexboxLayoutManager wraps items onto further rows.
     */
    private fun init() {
        docFileArrayList = ArrayList()
        checkedDocFileArrayList = ArrayList()
        selectedPaths = ArrayList()
        rvAttachment = findViewById(IdRes.rv_attachment)
        selectionToolbar = findViewById(IdRes.toolbar)
        attachmentLimitTitle = findViewById(IdRes.title)
        attachmentSelectionAdapter = AttachmentSelectionAdapter(this, docFileArrayList)
        val layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
        rvAttachment.layoutManager = layoutManager
        attachmentSelectionAdapter.setItemClickListener { view: View?, i: Int ->
            onItemClick(view, i)
        }
        rvAttachment.adapter = attachmentSelectionAdapter

        setupToolbar()
    }

    /**
     * While this callback is enabled, back opens the confirmation dialog instead of closing the
     * screen.
     */
    private fun setOnBackPressed() {
        onBackPressedDispatcher.addCallback(this,
            object : OnBackPressedCallback(true){
                override fun handleOnBackPressed() {
                    showConfirmDialog(getString(StringIds.attachment_limit_dialog_message))
                }
            }
        )
    }

    /**
     * Returns or forwards the checked entries only while their count is within attachmentLimit. In
     * chat mode a non-empty selection opens AttachmentCaptionActivity with the caption text,
     * mentioned users and group details, and its answer arrives in onPickerResult; otherwise the
     * list is returned directly. Over the limit a Snackbar shows the excess: 12 checked against a
     * limit of 10 gives 2.
     */
    private fun submitSelection() {
        if (checkedDocFileArrayList.size <= attachmentLimit) {
            if (isChat && checkedDocFileArrayList.size > 0) {
                val widget = Widget
                    .builder(this)
                    .title("Selected List")
                    .primaryDarkColor(toolbarBackgroundColor)
                    .primaryColor(toolbarBackgroundColor)
                    .titleColor(toolbarForegroundColor)
                    .build()
                val choiceMode = if (checkedDocFileArrayList.size == 1) 2 else 1
                val intent = Intent(
                    this,
                    AttachmentCaptionActivity::class.java)
                intent.putExtra("KEY_INPUT_WIDGET", widget)
                intent.putParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST",checkedDocFileArrayList)
                intent.putExtra("KEY_INPUT_FUNCTION", 2)
                intent.putExtra("KEY_INPUT_CHOICE_MODE", choiceMode)
                intent.putExtra("KEY_INPUT_COLUMN_COUNT", 2)
                intent.putExtra("KEY_INPUT_ALLOW_CAPTION", true)
                intent.putExtra("KEY_INPUT_CAPTION_TEXT", captionText)
                intent.putExtra("KEY_INPUT_CAPTION_MENTION_USER",captionMentionUsers)
                // The cast selects the Parcelable overload of putExtra, so a null group is passed
                // as a null extra.
                intent.putExtra("extra_group_info", groupDetails as android.os.Parcelable?)
                intent.putExtra("KEY_INPUT_FILTER_VISIBILITY", true)

                activityResultLauncher.launch(intent)
            } else {
                val resultIntent = Intent()
                resultIntent.putExtra("activity_result_request_code", 101)
                // ArrayList is Serializable, so this stores the list through the Serializable
                // overload, matching how onPickerResult reads the caption screen's list.
                resultIntent.putExtra("attachment_doc_list",checkedDocFileArrayList)
                setResult(RESULT_OK, resultIntent)
                finish()
            }
        }
        else {
            Snackbar.make(
                this, attachmentLimitTitle, resources.getQuantityString(ResPlurals.attachment_limit_toast,
                    checkedDocFileArrayList.size - attachmentLimit,
                    checkedDocFileArrayList.size - attachmentLimit), Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Clearing before inflating keeps a re-created menu from holding its items twice;
     * mCompleteMenu is kept for refreshCompleteMenu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.clear()
        menuInflater.inflate(MenuIds.album_menu_selected_list, menu)
        mCompleteMenu = menu.findItem(IdRes.album_menu_done)
        val drawable = TintedDrawables.create(this,DrawableRes.ic_tick_icon, toolbarForegroundColor)
        mCompleteMenu.icon = drawable
        return true
    }

    /**
     * Every item is reported as handled, whether or not it is the done item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == IdRes.album_menu_done) {
            submitSelection()
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        // After any pause, coming back with nothing checked submits the empty selection, which
        // returns an empty list and closes the screen; the first resume is skipped because paused
        // is still false.
        if (paused && checkedDocFileArrayList.isEmpty()) {
            submitSelection()
        }
    }

    /**
     * Shows the checked count over the limit in the toolbar title, for example "3/10". The done
     * item is visible and enabled only while the count is within the limit, with the tick tinted
     * in the foreground colour, or in the white colour resource when the foreground is white.
     */
    private fun refreshCompleteMenu() {
        val selectCount = checkedDocFileArrayList.size
        selectionToolbar.title = "$selectCount/$attachmentLimit"
        val drawable = ContextCompat.getDrawable(this, DrawableRes.ic_tick_icon)
        if (selectCount <= attachmentLimit) {
            mCompleteMenu.isEnabled = true
            mCompleteMenu.isVisible = true
            if (toolbarForegroundColor != Color.WHITE) {
                // mutate() keeps this tint off other users of the same drawable resource.
                DrawableCompat.setTint(drawable!!.mutate(), toolbarForegroundColor)
            } else if (drawable != null) {
                drawable.setTint(ContextCompat.getColor(this, ColorRes.white))
            }
        } else {
            mCompleteMenu.isVisible = false
        }
        mCompleteMenu.icon = drawable
    }

    /**
     * Confirms leaving the screen. Continue returns RESULT_OK with request code 101 and no
     * attachment list, then finishes; Dismiss does nothing here.
     */
    private fun showConfirmDialog(message: String?) {
        try {
            val callback: AlertCallback = object : AlertCallback {
                override fun onNegativeClick() {}

                override fun onPositiveClick() {
                    val resultIntent = Intent()
                    resultIntent.putExtra("activity_result_request_code", 101)
                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
            }
            // Each button label is recased to an initial capital followed by lower case, for
            // example "CONTINUE" becomes "Continue"; a null message throws at !! and the catch
            // below logs it without showing a dialog.
            val commonAlertModel = CommonAlertModel("", message!!, applicationContext.resources.getString(
                StringIds.str_continue).substring(0,1).uppercase(Locale.getDefault())+
                applicationContext.resources.getString(
                    StringIds.str_continue).substring(1).lowercase(Locale.getDefault()),
                applicationContext.resources.getString(
                    StringIds.dismiss).substring(0,1).uppercase(Locale.getDefault())+
                applicationContext.resources.getString(
                    StringIds.dismiss).substring(1).lowercase(Locale.getDefault())
            )
            val dialog = CommonAlertDialog(this, callback, commonAlertModel)

            // The dialog's window must exist at this point; its background is replaced with the
            // rounded-corner drawable before the dialog is shown.
            val window: Window = dialog.getWindow()!!
            window.setBackgroundDrawable(resources.getDrawable(DrawableRes.rounded_corner_for_dialog))
            dialog.show()
        }
        catch (e:Exception) {
            logException(e)
        }
    }
}
