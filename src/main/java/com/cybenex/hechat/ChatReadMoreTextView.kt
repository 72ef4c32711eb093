/*
 * Shows a chat message trimmed either to a character count or to a line count, with a tappable
 * label appended that either toggles between the trimmed and full text or reports the tap to an
 * ExpandCallback. Every text assignment goes through the setText override, which stores the
 * untrimmed text in fullText. updateDisplayText then derives the shown text from it through
 * getTrimmedText and writes it with super.setText, so fullText is not overwritten. In line mode
 * the trim point is known only after layout, so a one-shot global layout listener computes it and
 * redraws. Pending markdown is rendered on the next display update and fed back through setText.
 */
package com.cybenex.hechat

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.listeners.ExpandCallback
import com.cybenex.socialfeed.mentions.MentionSpan
import com.cybenex.R
import com.cybenex.util.Utilities
import markdown.MarkdownHelper

class ChatReadMoreTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    /**
     * This is the untrimmed text from the last setText; every displayed form is built from it.
     */
    private var fullText: CharSequence? = null
    private var bufferType: TextView.BufferType? = null
    /**
     * This is the character index where the trimLines-th line ends: 0 until it is measured after a
     * setText, and -1 when the text has fewer lines than trimLines.
     */
    private var trimEndIndex = 0
    private var viewMoreListener: ExpandCallback? = null
    private var canExpand = false
    /**
     * True shows the trimmed form; setCollapsedState stores the inverse of its argument.
     */
    private var collapsed = true
    private var markdownText: String? = ""
    private var trimLength = 0
    private var trimCollapsedText: CharSequence
    private var trimExpandedText: CharSequence
    private var trimLines = 0
    private var colorClickableText = 0
    private val showTrimExpandedText: Boolean
    private var trimMode = 0
    private val clickableSpan = ToggleSpan()

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ReadMoreTextView)
        trimLength = attributes.getInt(R.styleable.ReadMoreTextView_trimLength, 110)
        val trimCollapsedTextId = attributes.getResourceId(R.styleable.ReadMoreTextView_trimCollapsedText, R.string.read)
        val trimExpandedTextId = attributes.getResourceId(R.styleable.ReadMoreTextView_trimExpandedText, R.string.read)
        trimCollapsedText = resources.getString(trimCollapsedTextId)
        trimExpandedText = resources.getString(trimExpandedTextId)
        // Whatever the resource attributes gave, both labels are replaced here: with the details
        // string when the details attribute is 0, its default, and otherwise with read followed by
        // more.
        if (attributes.getInt(R.styleable.ReadMoreTextView_details, 0) == 0) {
            trimExpandedText = context.getString(R.string.view_details)
            trimCollapsedText = context.getString(R.string.view_details)
        } else {
            trimExpandedText =
                context.getString(R.string.read) + context.getString(
                    R.string.more
                )
            trimCollapsedText =
                context.getString(R.string.read) + context.getString(
                    R.string.more
                )
        }
        trimLines = attributes.getInt(R.styleable.ReadMoreTextView_trimLines, 3)
        colorClickableText = attributes.getColor(
            R.styleable.ReadMoreTextView_colorClickableText,
            ContextCompat.getColor(context, R.color.mention_username_color)
        )
        showTrimExpandedText = attributes.getBoolean(R.styleable.ReadMoreTextView_showTrimExpandedText, true)
        trimMode = attributes.getInt(R.styleable.ReadMoreTextView_trimMode, TRIM_MODE_LENGTH)
        attributes.recycle()
        setupTrimOnLayout()
        updateDisplayText()
    }

    /**
     * The getter falls back to fullText when trimming yields null or empty, which covers a failed
     * copy in buildCollapsedText, including text shorter than the length limit.
     */
    private val displayableText: CharSequence?
        get() = if (TextUtils.isEmpty(getTrimmedText(fullText))) fullText else getTrimmedText(fullText)

    private fun getTrimmedText(chars: CharSequence?): CharSequence? {
        if (trimMode == TRIM_MODE_LENGTH && chars != null) {
            return if (collapsed) buildCollapsedText() else buildExpandedText()
        } else if (trimMode == TRIM_MODE_LINES && chars != null && trimEndIndex > 0) {
            if (collapsed) { //If Current Mode is collapsed,
                if (layout.lineCount > trimLines) { //need to calculate get text for collapsed if only the text exceeds max lines
                    return buildCollapsedText()
                }
            } else {
                return buildExpandedText()
            }
        }
        return chars
    }

    fun setMarkdownText(text: String?) {
        markdownText = text
    }


    private fun setupTrimOnLayout() {
        if (trimMode == TRIM_MODE_LINES) {
            //If trimMode = lines, listen to global layout event to determine the position of last line index on screen.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    try {
                        // The listener is removed before redrawing, so the trim point is computed
                        // once per text set through setText.
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        computeTrimEnd()
                        updateDisplayText()

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            })
        }
    }


    private fun computeTrimEnd() {
        try {
            // Example: trimLines 3 on a five-line text whose third line ends at character 150
            // gives trimEndIndex 150; trimLines 0 uses the end of the first line.
            if (trimLines == 0) {
                trimEndIndex = layout.getLineEnd(0) //Index of line end in char position.
            } else if (trimLines > 0 && lineCount >= trimLines) {
                trimEndIndex = layout.getLineEnd(trimLines - 1) //Index of line end in char position.
            } else {
                trimEndIndex = -1 //Text has less than number of max lines
            }
        } catch (ex: Exception) {
            // On failure, such as when there is no layout yet, trimEndIndex keeps its previous
            // value.
            Utilities.Log(ex)
        }
    }

    private fun updateDisplayText() {
        // This calls the superclass setter, so the override below does not replace fullText with
        // the trimmed form.
        super.setText(displayableText, bufferType)
        // LinkMovementMethod lets the label's ClickableSpan receive taps, and the transparent
        // highlight keeps a pressed span from being tinted.
        movementMethod = LinkMovementMethod.getInstance()
        highlightColor = Color.TRANSPARENT
        // Rendered once and cleared first: the rendering comes back through setText into fullText,
        // whose display updates trim it.
        if (!TextUtils.isEmpty(markdownText)) MarkdownHelper.renderMarkdown(this, markdownText!!.also { markdownText = "" })
    }

    fun setCollapsedState(isCollapsed: Boolean) {
        // The argument is inverted: setCollapsedState(false) shows the trimmed text, and true
        // shows the full text.
        collapsed = !isCollapsed
        updateDisplayText()
    }

    private fun buildCollapsedText(): CharSequence? {
        var end = fullText!!.length
        if (trimMode == TRIM_MODE_LENGTH) {
            if (fullText!!.length < trimLength) {
                try {
                    if (countLines(fullText.toString()) > 3) {
                        var index = -1
                        while (fullText.toString().indexOf("\n", index + 1).also { index = it } != -1) {
                            index++
                        }
                    }
                } catch (e: java.lang.Exception) {
                    Utilities.Log(e)
                }
            }
            // Length mode always cuts at trimLength + 1. Example: trimLength 400 on 1000
            // characters keeps characters 0 to 400, then appends "... " and the label; on 300
            // characters the copy below throws, s becomes null, and displayableText shows the full
            // text.
            end = trimLength + 1
        } else if (trimMode == TRIM_MODE_LINES) {
            // Line mode leaves room inside the measured lines for the label plus five characters.
            // Example: trimEndIndex 120 with a 12-character label gives end 103; a negative result
            // falls back to trimLength + 1.
            end = trimEndIndex - (trimCollapsedText.length + 5)
            if (end < 0) {
                end = trimLength + 1
            }
        }
        // This returns null, so displayableText shows the full text.
        if (end == -1) {
            // no trimming
            return applyClickSpan(null, trimCollapsedText)
        }
        var s: SpannableStringBuilder? = null;
        try {
            s = SpannableStringBuilder(fullText)
            // Mention spans that touch the cut-off part are removed whole, so a mention split by
            // the cut stays as plain text instead of keeping a partial span.
            val spans = s.getSpans(end, s.toString().length, MentionSpan::class.java)
            for (span in spans) {
                s.removeSpan(span)
            }
            s = SpannableStringBuilder(s, 0, end)
                .append("... ").append(trimCollapsedText)
        } catch (ex: Exception) {
            s = null;
        }
        return applyClickSpan(s, trimCollapsedText)
    }

    private fun buildExpandedText(): CharSequence? {
        // The expanded label is appended after the whole text and made tappable so the user can
        // collapse it again; with showTrimExpandedText false, the full text is shown plainly with
        // no toggle.
        if (showTrimExpandedText) {
            val end = fullText!!.length
            return applyClickSpan(
                SpannableStringBuilder(fullText!!, 0, end)
                    .append(trimExpandedText), trimExpandedText
            )
        }
        return fullText
    }

    fun setCanExpand(canExpand: Boolean) {
        this.canExpand = canExpand
        // This takes effect on the next display update; with expansion allowed, the expanded form
        // gets no visible label.
        trimExpandedText = if (canExpand) {
            ""
        } else {
            context.getString(R.string.read) + context.getString(R.string.more)
        }
    }

    fun setColorClickableText(color: Int) {
        colorClickableText = color
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        // Every text assignment lands here, including markdown rendering and TextView's other
        // setText overloads; the trim point is reset and, in line mode, measured again after the
        // next layout.
        fullText = text
        bufferType = type
        trimEndIndex = 0
        setupTrimOnLayout()
        updateDisplayText()
    }

    fun setTrimCollapsedText(trimCollapsedText: CharSequence) {
        this.trimCollapsedText = trimCollapsedText
    }

    fun setTrimExpandedText(trimExpandedText: CharSequence) {
        this.trimExpandedText = trimExpandedText
    }

    /**
     * Only this setter redraws; trim lines and trim mode take effect at the next setText or
     * collapse change, and a switch to line mode registers its layout listener only at the next
     * setText.
     */
    fun setTrimLength(trimLength: Int) {
        this.trimLength = trimLength
        updateDisplayText()
    }

    fun setTrimLines(trimLines: Int) {
        this.trimLines = trimLines
    }

    fun setTrimMode(trimMode: Int) {
        this.trimMode = trimMode
    }

    fun setViewMoreClickListener(listener: ExpandCallback?) {
        viewMoreListener = listener
    }

    private fun applyClickSpan(originalText: SpannableStringBuilder?, trimText: CharSequence): CharSequence? {
        var originalText = originalText
        // The span covers the last trimText.length characters, where the label was appended.
        // Example: a 9-character label on a 120-character result spans 111 to 120. Null or empty
        // input comes back unchanged.
        if (!TextUtils.isEmpty(originalText)) {
            originalText!!.setSpan(
                clickableSpan, originalText.length - trimText.length, originalText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return originalText
    }

    private inner class ToggleSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            // With expansion allowed, the tap toggles in place; otherwise it is reported with
            // position 0, and the listener set by ChatReadMoreLayout ignores these arguments and
            // reports its own position.
            if (canExpand) {
                collapsed = !collapsed
                updateDisplayText()
            } else {
                if (viewMoreListener != null) {
                    viewMoreListener!!.onExpand(0, false)
                }
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            // Only the color is set, without calling the superclass, so the label is not
            // underlined.
            ds.color = colorClickableText
        }
    }

    companion object {
        const val TRIM_MODE_LINES = 0
        const val TRIM_MODE_LENGTH = 1

        // Number of lines, not counting trailing empty lines
        fun countLines(string: String?): Int {
            if (string == null || string.isEmpty()) {
                return 0
            }
            // Example: "a\nb\n\n" splits into a, b and two empty strings; dropping the trailing
            // empties gives 2.
            val lines = string.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            return lines.size
        }
    }
}
