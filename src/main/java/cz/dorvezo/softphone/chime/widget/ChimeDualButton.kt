/*
 * Compound view that inflates two buttons into itself, labels them from its XML attributes and
 * forwards each click to one optional listener.
 */
package cz.dorvezo.softphone.chime.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import cz.dorvezo.gui.softphone.R

/**
 * Two buttons side by side; their labels are the attributes leftText and rightText.
 */
class ChimeDualButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface Listener {
        fun onLeftButtonClicked()
        fun onRightButtonClicked()
    }

    /**
     * Null until setListener is called; clicks before then are ignored.
     */
    private var listener: Listener? = null

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.chime_dual_button, this)
        // The typed array serves both labels and is recycled only after both are read. A missing
        // attribute gives a null label, which shows as empty text.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ChimeDualButton)
        findViewById<Button>(R.id.left_button).apply {
            text = attributes.getString(R.styleable.ChimeDualButton_leftText)
            setOnClickListener { listener?.onLeftButtonClicked() }
        }
        findViewById<Button>(R.id.right_button).apply {
            text = attributes.getString(R.styleable.ChimeDualButton_rightText)
            setOnClickListener { listener?.onRightButtonClicked() }
        }
        attributes.recycle()
    }

    /**
     * Replaces any earlier listener; only one listener receives clicks.
     */
    fun setListener(l: Listener) {
        listener = l
    }
}
