package cz.dorvezo.softphone.chime.fragment

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import java.util.Date

/**
 * One re-created by the framework has no callback; the setup screen shows its own in its place.
 */
class DatePickerFragment(private val callback: (date: Date) -> Unit = {}) : DialogFragment(), DatePickerDialog.OnDateSetListener {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the current date as the default date in the picker
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based (January is 0), which is also what DatePickerDialog
        // expects, so no adjustment is needed.
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // Create a new instance of DatePickerDialog and return it
        return DatePickerDialog(requireActivity(), this, year, month, day)
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        val calendar = Calendar.getInstance()
        // Calendar.set keeps the current hour, minute and second, so the returned Date carries the
        // time of day at which the date was picked.
        calendar.set(year, month, day)
        callback.invoke(calendar.time)
    }

    companion object {
        const val TAG = "DatePickerFragment"
    }
}
