/*
 * A themed text field widget that wraps an inflated EditText and an optional icon, is set up from
 * XML attributes, and reports clicks and text changes through one Listener. In init, the
 * isViewEnabled and isIconClickable attributes choose one of three modes. An editable field
 * reports its text when it loses focus. A read-only field turns its whole area into one click
 * target by intercepting child touches. A third mode blocks focus by touch but keeps the icon
 * clickable. In both read-only modes every text change is reported at once, and callbacks made
 * before setListener are dropped.
 */
package cz.dorvezo.softphone.chime.widget

import android.content.Context
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.RelativeLayout

import androidx.core.graphics.drawable.DrawableCompat

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeEditViewBinding
import cz.dorvezo.theme.Theme

class ChimeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    /**
     * Inflated with this layout as parent, so the inner EditText and icon that every method below
     * reads and writes sit inside this view.
     */
    private val chimeEditViewBinding: ChimeEditViewBinding = ChimeEditViewBinding.inflate(
        LayoutInflater.from(context),
        this
    )

    /**
     * Both callbacks have empty default bodies, so an implementer overrides only the one it needs.
     */
    interface Listener {
        fun onTextClicked(editText: ChimeEditText) {}
        fun onChange(editText: ChimeEditText, text: String) {}
    }

    private var listener: Listener? = null

    /**
     * Set only for a disabled field without a clickable icon; onInterceptTouchEvent then takes
     * every touch away from the children.
     */
    private var disableChildrenTouchEvents: Boolean = false

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ChimeEditText)

        // A missing hint attribute gives a null hint, so none is shown.
        chimeEditViewBinding.editText.hint = attributes.getString(R.styleable.ChimeEditText_textHint)

        chimeEditViewBinding.editText.setHintTextColor(
            attributes.getColor(
                R.styleable.ChimeEditText_textHintColor,
                AndroidUtil.getColor(R.color.white_color)
            )
        )
        chimeEditViewBinding.editText.setTextColor(
            attributes.getColor(
                R.styleable.ChimeEditText_textNormalColor,
                AndroidUtil.getColor(R.color.white_color)
            )
        )

        // These default to true and false, so a plain declaration gives an editable field whose
        // icon does not react to clicks.
        val isViewEnabled = attributes.getBoolean(R.styleable.ChimeEditText_isViewEnabled, true)
        val isIconClickable = attributes.getBoolean(R.styleable.ChimeEditText_isIconClickable, false)

        // Set before the bgTint step below, which tints this drawable through setBackgroundTint.
        background = Theme.getDrawable("@chime_edit_text_bg")

        val drawable = attributes.getDrawable(R.styleable.ChimeEditText_iconDrawable)
        if (drawable != null) {
            chimeEditViewBinding.iconView.visibility = VISIBLE

            // Applied only when the attribute is set; an opaque white tint (0xFFFFFFFF) is -1 too.
            val tint = attributes.getColor(R.styleable.ChimeEditText_viewIconTint, -1)
            if (attributes.hasValue(R.styleable.ChimeEditText_viewIconTint)) DrawableCompat.setTint(drawable, tint)
            chimeEditViewBinding.iconView.setImageDrawable(drawable)

            // Only taps on the icon call onTextClicked here; taps on the text still go to the
            // EditText.
            if (isIconClickable) {
                chimeEditViewBinding.iconView.setOnClickListener {
                    listener?.onTextClicked(this)
                }
            }
        }

        val bgTint = attributes.getColor(R.styleable.ChimeEditText_viewBgTint, -1)
        if (attributes.hasValue(R.styleable.ChimeEditText_viewBgTint)) setBackgroundTint(bgTint)

        // With no clickable icon, intercepting touches makes the whole area act as one button;
        // with a clickable icon, the EditText cannot take focus by touch and shows no cursor,
        // while the icon keeps its listener.
        if (!isViewEnabled) {
            if (!isIconClickable) {
                disableChildrenTouchEvents = true
                setOnClickListener {
                    listener?.onTextClicked(this)
                }
            } else {
                chimeEditViewBinding.editText.isFocusableInTouchMode = false
                chimeEditViewBinding.editText.isCursorVisible = false
            }

            // In a disabled field, text changes only from code such as setText or clear, and each
            // change is sent to onChange at once with the full new text.
            chimeEditViewBinding.editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    listener?.onChange(this@ChimeEditText, s.toString())
                }
            })

        } else {
            // An editable field reports only on losing focus, for example when the user moves to
            // another field or clearViewFocus is called, so single keystrokes are not sent.
            chimeEditViewBinding.editText.setOnFocusChangeListener { _, focus ->
                if (!focus) {
                    listener?.onChange(this, chimeEditViewBinding.editText.text.toString())
                }
            }
        }

        // Recycled only after the last attribute read, since the array must not be read once
        // recycled.
        attributes.recycle()
    }

    /**
     * Returning true sends the whole gesture to this layout's own click listener instead of the
     * EditText or icon.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return disableChildrenTouchEvents
    }

    /**
     * The inner views share their ids with those of the other fields on a screen, so their state is
     * not saved and restored by id, which would give every field the text of one.
     */
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) = dispatchFreezeSelfOnly(container)

    /**
     * Pairs with dispatchFreezeSelfOnly above, so the inner views' state is restored the same way
     * it was saved.
     */
    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) = dispatchThawSelfOnly(container)

    fun setListener(l: Listener) {
        listener = l
    }

    /**
     * Tints whatever drawable is the current background, which is the themed one from init unless
     * it was replaced.
     */
    fun setBackgroundTint(tint: Int) {
        DrawableCompat.setTint(background, tint)
    }

    fun getText(): String = chimeEditViewBinding.editText.text.toString()

    /**
     * In a disabled field this fires onChange through the text watcher; in an editable field no
     * callback runs.
     */
    fun setText(text: String?) {
        chimeEditViewBinding.editText.setText(text)
    }

    /**
     * Empties the existing Editable in place and, like setText, fires onChange only in a disabled
     * field.
     */
    fun clear() {
        chimeEditViewBinding.editText.text.clear()
    }

    /**
     * If the EditText of an editable field had focus, this makes its focus listener send the
     * current text to onChange.
     */
    fun clearViewFocus() {
        chimeEditViewBinding.editText.clearFocus()
    }

    fun hasViewFocus(): Boolean {
        return chimeEditViewBinding.editText.hasFocus()
    }
}
