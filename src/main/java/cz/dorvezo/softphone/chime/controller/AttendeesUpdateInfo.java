package cz.dorvezo.softphone.chime.controller;

import java.util.Collections;
import java.util.Set;

/** What changed in the roster or the video tiles: the ids of the attendees changed, joined and left. */
public class AttendeesUpdateInfo {
	/**
	 * The sets start empty, so every has* check is false until a setter supplies ids.
	 */
	private Set<String> changed = Collections.emptySet();
	private Set<String> joined = Collections.emptySet();
	private Set<String> left = Collections.emptySet();

	public Set<String> getChanged() {
		return changed;
	}

	/**
	 * The set is stored as given, and a null set makes hasChanged throw.
	 */
	public void setChanged(Set<String> changed) {
		this.changed = changed;
	}

	public Set<String> getJoined() {
		return joined;
	}

	public void setJoined(Set<String> joined) {
		this.joined = joined;
	}

	public Set<String> getLeft() {
		return left;
	}

	public void setLeft(Set<String> left) {
		this.left = left;
	}

	public boolean hasChanged() {
		return !changed.isEmpty();
	}

	public boolean hasJoined() {
		return !joined.isEmpty();
	}

	public boolean hasLeft() {
		return !left.isEmpty();
	}
}
