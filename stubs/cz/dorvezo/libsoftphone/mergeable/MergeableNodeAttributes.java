// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): who sets a value that is merged
// into a settings tree.
package cz.dorvezo.libsoftphone.mergeable;

public class MergeableNodeAttributes {
	private static final MergeableNodeAttributes GUI = new MergeableNodeAttributes();

	private MergeableNodeAttributes() {
	}

	/** A value set by the user in the app. */
	public static MergeableNodeAttributes gui() {
		return GUI;
	}
}
