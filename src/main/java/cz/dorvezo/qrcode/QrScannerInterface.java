package cz.dorvezo.qrcode;

import androidx.lifecycle.LifecycleOwner;

/** What a web page reaches as {@code softphoneJsInterface}: the screen that hosts it. */
public interface QrScannerInterface {
	/**
	 * The lifecycle of the hosting screen.
	 */
	LifecycleOwner getLifecycleOwner();
}
