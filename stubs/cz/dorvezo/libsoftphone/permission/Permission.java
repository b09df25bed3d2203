// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): a set of Android permissions that a feature needs.
package cz.dorvezo.libsoftphone.permission;

import android.content.pm.PackageManager;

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

	/** Answers for each permission, later on the main thread, whether the platform has granted it to the app. */
	public void request(OnResult onResult) {
		AndroidUtil.handler.post(() -> {
			for (String permission : mPermissionStrings) {
				boolean granted = AndroidUtil.getApplicationContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
				onResult.onPermission(permission, granted ? Status.Granted : Status.Denied);
			}
		});
	}
}
