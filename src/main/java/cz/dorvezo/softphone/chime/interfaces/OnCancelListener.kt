package cz.dorvezo.softphone.chime.interfaces

/**
 * Closes what the user cancels.
 */
interface OnCancelListener {
    /**
     * @return true if something was closed.
     */
    fun onCancelClicked(): Boolean
}
