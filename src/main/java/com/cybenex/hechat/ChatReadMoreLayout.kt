/*
 * Wraps a ChatReadMoreTextView child, found by id after inflation, in a vertical LinearLayout. The
 * layout starts hidden and becomes visible only when it is given non-empty text. Text arrives
 * through setText, setMarkdownText or setRawText and is passed to the child, whose own setText
 * override keeps the full text and shows a trimmed form. Taps on the child's body and on its trim
 * label go to an ExpandCallback along with the stored position. The child exists only after
 * onFinishInflate, so the setters that dereference it with !! must run after inflation.
 */
package com.cybenex.hechat

import android.content.Context
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import app.listeners.ExpandCallback
import io.noties.markwon.Markwon
import com.cybenex.R
import markdown.MarkdownHelper

class ChatReadMoreLayout(private var context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), View.OnClickListener {
    var readmoreTextView: ChatReadMoreTextView? = null
    private var isTextChanged = false
    private var isTextChangedAttr = false
    private var canExpand = false
    private var animationDuration = 0
    private var animAlphaStart = 0f
    private var interceptTouchEvent = false
    private var position = 0
    private var expandOnClick = false
    private var seeTranslation: String? = null
    private var seeOriginal: String? = null
    private var rawText: String? = null
    private var viewMoreListener: ExpandCallback? = null

    init {
        readAttributes(attrs)
    }

    /**
     * The flag is also stored here, so a value set before inflation is still passed on when
     * initViews finds the child.
     */
    fun setCanExpand(canExpand: Boolean) {
        this.canExpand = canExpand
        if (readmoreTextView != null) readmoreTextView!!.setCanExpand(canExpand)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews()
    }

    private fun initViews() {
        // This runs from onFinishInflate, so the XML must contain a ChatReadMoreTextView with id
        // expandable_text; otherwise the !! calls below throw.
        readmoreTextView = findViewById(R.id.expandable_text)
        readmoreTextView!!.setCanExpand(canExpand)
        // setTrimLength also redraws the child, so the 400-character limit replaces the XML
        // default at once.
        readmoreTextView!!.setTrimLength(400) //set the character length after which you want to trim the textview
        // A tap on the trim label reports expand as false, while taps on the body report
        // expandOnClick.
        readmoreTextView!!.setViewMoreClickListener { _, _ ->
            if (viewMoreListener != null) {
                viewMoreListener!!.onExpand(position, false)
            }
        }
        readmoreTextView!!.setOnClickListener(this)
        readmoreTextView!!.movementMethod = LinkMovementMethod.getInstance() // Make the TextView content clickable
        readmoreTextView!!.isClickable = true
    }

    fun setRawText(text: String?) {
        // Stores the markdown on the child before rendering; the child renders it once more on its
        // next display update, into the full text its later updates trim.
        readmoreTextView!!.setMarkdownText(text)
        MarkdownHelper.renderMarkdown(readmoreTextView!!, text!!)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        // The typed array holds the shared ExpandableTextView attributes and must be recycled
        // after reading, as done below.
        val attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView)
        animationDuration = attributes.getInt(R.styleable.ExpandableTextView_animDuration, 300)
        animAlphaStart = attributes.getFloat(R.styleable.ExpandableTextView_animAlphaStart, 0.7f)
        isTextChangedAttr = attributes.getBoolean(R.styleable.ExpandableTextView_isTextChanged, false)
        canExpand = attributes.getBoolean(R.styleable.ExpandableTextView_canExpand, false)
        attributes.recycle()
        orientation = VERTICAL
        // The layout starts hidden; only setText and setMarkdownText make it visible, and only for
        // non-empty text.
        this.visibility = GONE
        seeTranslation = context!!.getString(R.string.see_translation)
        seeOriginal = context!!.getString(R.string.see_original)
    }

    override fun setOrientation(orientation: Int) {
        require(orientation != HORIZONTAL) { "ExpandableTextView only supports Vertical Orientation." }
        super.setOrientation(orientation)
    }

    fun setMarkdownText(text: CharSequence?, markwon: Markwon) {
        // Clearing the child's pending markdown first stops its next display update from rendering
        // older markdown over the text set here.
        rawText = ""
        readmoreTextView!!.setMarkdownText("")
        isTextChanged = true
        if (!TextUtils.isEmpty(text)) {
            // Markwon sets the rendered text on the child, which passes through the child's
            // setText override and becomes its new full text; on empty input the child keeps its
            // previous text, but the layout is hidden.
            markwon.setMarkdown(readmoreTextView!!, text.toString())
        }
        this.visibility = if (TextUtils.isEmpty(text)) GONE else VISIBLE
        applyVisibility(GONE)
        // The child stores the inverse of this flag, so passing false leaves it collapsed, showing
        // the trimmed form.
        setCollapsed(false)
    }

    fun setCollapsed(isCollapsed: Boolean) {
        if (readmoreTextView != null) readmoreTextView!!.setCollapsedState(isCollapsed)
    }

    fun getText(): CharSequence {
        // This returns what the child displays, which may be the trimmed text with its appended
        // label rather than the full text.
        return if (readmoreTextView == null) "" else readmoreTextView!!.text
    }

    fun setText(text: CharSequence?) {
        isTextChanged = true
        // Null becomes an empty string, and the child's setText override keeps it as its full
        // text.
        readmoreTextView!!.text = text ?: ""
        this.visibility = if (TextUtils.isEmpty(text)) GONE else VISIBLE
    }

    fun setTextSize(size: Float) {
        readmoreTextView!!.textSize = size
    }

    protected fun applyVisibility(textVisibility: Int) {}

    override fun onClick(v: View) {
        // The tap is forwarded only when the child's text has no selection at either end, so taps
        // that leave a selection or cursor are not reported.
        if (v == readmoreTextView && readmoreTextView!!.selectionStart == -1 && readmoreTextView!!.selectionEnd == -1) {
            if (viewMoreListener != null) {
                viewMoreListener!!.onExpand(position, expandOnClick)
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // interceptTouchEvent stays false unless it is changed, so touches reach the child and its
        // clickable spans.
        return interceptTouchEvent
    }

    companion object {
        protected val TAG = ChatReadMoreLayout::class.java.simpleName
    }
}
