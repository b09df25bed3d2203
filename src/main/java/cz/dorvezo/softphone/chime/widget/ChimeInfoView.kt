/*
 * Row view that inflates its title, value and icon into itself and takes the title from the
 * standard text attribute. On an icon tap, it passes the value currently shown to an optional
 * callback.
 */
package cz.dorvezo.softphone.chime.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cz.dorvezo.gui.softphone.R

/**
 * A labelled value with a copy icon; the label is the view's android:text. A tap on the icon hands the value
 * to the callback.
 */
class ChimeInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val titleView: TextView
    private val mainTextView: TextView
    private var callback: ((String) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.chime_info_view, this, true)
        titleView = findViewById(R.id.info_title_view)
        mainTextView = findViewById(R.id.info_text_view)
        // Only one attribute is requested, so index 0 is android:text. getText keeps any styling,
        // and a missing attribute leaves the title empty.
        val attributes = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        titleView.text = attributes.getText(0)
        attributes.recycle()
        findViewById<ImageView>(R.id.info_icon_view).setOnClickListener {
            // Reads the text at tap time, so the callback gets whatever setMainText set last; with
            // no callback, the tap does nothing.
            callback?.invoke(mainTextView.text.toString())
        }
    }

    fun setMainText(text: String) {
        mainTextView.text = text
    }

    fun setCallback(callback: (String) -> Unit) {
        this.callback = callback
    }
}
