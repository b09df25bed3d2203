package cz.dorvezo.softphone.app;

/** The conferencing tab of the main screen. */
public abstract class ConferencingFragment extends HomeFragment {
}
