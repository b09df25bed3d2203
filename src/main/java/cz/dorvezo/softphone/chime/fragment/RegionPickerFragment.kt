/*
 * Builds a single-choice region dialog from the bundled region list asset. Construction parses the
 * asset into parallel name and value lists and picks the starting position. onCreateDialog then
 * shows those names, and a tap passes the chosen pair to the callback and closes the dialog.
 */
package cz.dorvezo.softphone.chime.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.Json
import cz.dorvezo.gui.databinding.SpinnerListLayoutBinding
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.util.Conversions
import cz.dorvezo.util.ViewUtil
import cz.dorvezo.widget.TitleAdapter

/**
 * Dialog listing regions from the bundled asset; mediaRegion preselects the matching entry, and
 * callback receives the picked entry's name and value. One re-created by the framework has
 * neither; the setup screen shows its own in its place.
 */
class RegionPickerFragment(
    private val mediaRegion: String = "",
    private val callback: ((name: String, value: String) -> Unit) = { _, _ -> }
) : DialogFragment() {

    // These lists run in parallel: index i in titleList and valuesList describes the same region.
    private val titleList: MutableList<String> = ArrayList()
    private val valuesList: MutableList<String> = ArrayList()
    private var activePosition: Int = 0

    init {
        Json.Dict.parse(Conversions.toString(AndroidUtil.getAsset("chime_regions.json")))?.get("regions")
            ?.asArray()?.forEachIndexed { index, region ->
                region.asDict()?.let {
                    // The !! makes construction throw if a dict lacks a string value or name.
                    val value = it["value"]?.asString()!!
                    val name = it["name"]?.asString()!!
                    titleList.add(name)
                    valuesList.add(value)
                    // If no value equals mediaRegion, activePosition stays 0. With duplicate
                    // values, the last match wins.
                    if (value == mediaRegion) {
                        activePosition = index
                    }
                }
            }
    }

    // activePosition is set only during construction, so these report the preselected entry, not a
    // later tap. Both throw if the asset yielded no regions.
    val regionName get() = titleList[activePosition]
    val regionValue get() = valuesList[activePosition]


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = SpinnerListLayoutBinding.inflate(LayoutInflater.from(requireContext()))

        val listView = binding.spinnerList
        val adapter = TitleAdapter(requireContext(), titleList, activePosition)
        listView.isClickable = true
        listView.adapter = adapter
        listView.tag = this
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE

        val dialog = AlertDialog.Builder(requireContext())
            .setNegativeButton(R.string.cancel, null)
            .setTitle(R.string.chime_meeting_host_regions)
            .setCancelable(true)
            .setView(binding.root)
            .create()
        ViewUtil.setDialogShowListener(dialog)

        // A tap moves the adapter's highlight, hands that row's name and value to the callback,
        // then dismisses the dialog. Cancel only dismisses.
        listView.setOnItemClickListener { _, _, position, _ ->
            adapter.setActivePosition(position)
            adapter.notifyDataSetChanged()
            callback.invoke(titleList[position], valuesList[position])
            dialog.dismiss()
        }

        return dialog
    }

    companion object {
        const val TAG = "RegionPickerFragment"
    }
}
