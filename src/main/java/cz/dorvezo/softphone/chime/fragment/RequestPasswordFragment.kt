package cz.dorvezo.softphone.chime.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.util.ViewUtil

/**
 * Asks for the password of a meeting; OK hands it to [callback]. One re-created by the framework
 * has none, and the conferencing tab closes it.
 */
class RequestPasswordFragment(private val callback: (String) -> Unit = {}) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With a null root, the layout parameters of the root are dropped; the dialog supplies the
        // parent.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.chime_request_password, null)
        val passwordView = view.findViewById<EditText>(R.id.password_view)
        // The text is read when Join is pressed, and an empty field hands an empty string.
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.chime_meeting_password_required)
            .setView(view)
            .setPositiveButton(R.string.chime_join) { _, _ -> callback(passwordView.text.toString()) }
            .setNegativeButton(R.string.cancel, null)
            .create()
        ViewUtil.setDialogShowListener(dialog)
        return dialog
    }
}
