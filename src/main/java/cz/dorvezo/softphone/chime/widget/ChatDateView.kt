package cz.dorvezo.softphone.chime.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The day header above the first chat message of a day.
 */
class ChatDateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    fun setDate(date: String) {
        // Shows the string as given; the caller formats the date.
        text = date
    }
}
