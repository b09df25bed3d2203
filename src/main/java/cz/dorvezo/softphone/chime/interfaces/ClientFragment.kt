/*
 * Finds a collaborator of type T for a fragment, checking its parent fragment first and then its
 * host activity, and returns null when neither one implements T.
 */
package cz.dorvezo.softphone.chime.interfaces

import androidx.fragment.app.Fragment

/**
 * Interface to be implemented by the fragments to communicate between fragments or parent.
 */
interface ClientFragment<T> {
    fun getParentInterface(): T?
    fun getParentInterface(interfaceClass: Class<T>, fragment: Fragment): T? {
        when {
            // A parent fragment that implements T is returned even when the activity implements it
            // as well.
            fragment.parentFragment?.javaClass?.let { interfaceClass.isAssignableFrom(it) } == true -> return interfaceClass.cast(
                fragment.parentFragment
            )
            fragment.activity?.javaClass?.let { interfaceClass.isAssignableFrom(it) } == true -> return interfaceClass.cast(
                fragment.activity
            )
            else -> return null
        }
    }
}
