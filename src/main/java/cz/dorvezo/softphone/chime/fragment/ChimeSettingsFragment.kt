package cz.dorvezo.softphone.chime.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.dorvezo.gui.softphone.databinding.ChimeSettingsBinding
import cz.dorvezo.softphone.app.HomeFragment

/**
 * The settings section of the conferencing tab; it has nothing to show yet.
 */
class ChimeSettingsFragment : HomeFragment() {
    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ChimeSettingsBinding.inflate(inflater, container, false).root
}
