// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): a set of Android permissions to check and ask for.
package cz.dorvezo.libsoftphone.permission;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import cz.dorvezo.ali.AndroidUtil;

public class Permission {
	public enum Status {
		Granted, Denied
	}

	public interface OnResult {
		void onPermission(String permission, Status status);
	}

	private final String[] mPermissionStrings;

	private Permission(String[] permissionStrings) {
		mPermissionStrings = permissionStrings;
	}

	public static Permission fromStrings(String... permissions) {
		return new Permission(permissions);
	}

	public String[] getPermissionStrings() {
		return mPermissionStrings;
	}

	/** Tells the status of each permission; the stand-in has no user to ask, so it reports what is granted. */
	public void request(OnResult onResult) {
		for (String permission : mPermissionStrings) {
			boolean granted = ContextCompat.checkSelfPermission(AndroidUtil.getApplicationContext(), permission)
					== PackageManager.PERMISSION_GRANTED;
			onResult.onPermission(permission, granted ? Status.Granted : Status.Denied);
		}
	}
}
