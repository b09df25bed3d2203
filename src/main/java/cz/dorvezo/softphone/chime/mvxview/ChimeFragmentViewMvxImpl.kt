package cz.dorvezo.softphone.chime.mvxview

import android.app.ProgressDialog
import android.view.LayoutInflater
import android.view.ViewGroup
import com.google.android.material.bottomnavigation.BottomNavigationView
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.R

/**
 * The conferencing tab: the shown section in R.id.content_view above the bottom navigation, and
 * R.id.fragment_view on top of it for the overlays.
 */
class ChimeFragmentViewMvxImpl(
    inflater: LayoutInflater,
    container: ViewGroup?
) : BaseObservableViewMvx<ChimeFragmentViewMvx.Listener>(), ChimeFragmentViewMvx {

    private val navigationView: BottomNavigationView
    private val progressDialog: ProgressDialog

    init {
        rootView = inflater.inflate(R.layout.chime_fragment, container, false)
        navigationView = findViewById(R.id.navigation_view)
        navigationView.setOnItemSelectedListener { item ->
            listeners.forEach { it.onNavigationItemSelected(item.itemId) }
            // Returning true lets the tapped item show as selected.
            true
        }
        progressDialog = ProgressDialog(context).apply {
            setMessage(getString(R.string.please_wait))
            // Not cancelable, so Back does not hide it; only progressDialog(false) does.
            setCancelable(false)
            isIndeterminate = true
        }
    }

    /**
     * Nothing else shows the first section, so a new listener is told the selected one.
     */
    override fun registerListener(listener: ChimeFragmentViewMvx.Listener) {
        super.registerListener(listener)
        listener.onNavigationItemSelected(navigationView.selectedItemId)
    }

    override fun progressDialog(show: Boolean) {
        if (show) {
            // The isShowing checks make repeated show or hide calls do nothing.
            if (!progressDialog.isShowing) progressDialog.show()
        } else if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }
}
