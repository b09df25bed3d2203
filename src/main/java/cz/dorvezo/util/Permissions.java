package cz.dorvezo.util;

import android.Manifest;

import cz.dorvezo.libsoftphone.permission.Permission;

/** The permissions that the app's features ask for. */
public final class Permissions {
	/**
	 * The camera permission alone, as a one-string Permission.
	 */
	public static final Permission CAMERA = Permission.fromStrings(Manifest.permission.CAMERA);

	private Permissions() {
	}
}
