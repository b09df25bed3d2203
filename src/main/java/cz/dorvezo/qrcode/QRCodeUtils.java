package cz.dorvezo.qrcode;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The bridge between web pages and the QR-code scanner: a page learns through the {@code softphoneready} event that
 * it runs in the app (with {@code softphoneJsInterface}), and receives scanned codes as {@code softphoneqrcode}
 * events whose detail is the code.
 */
public final class QRCodeUtils {
	private QRCodeUtils() {
	}

	/** Tells the loaded page that it runs in the app. */
	public static void injectSoftphoneScript(WebView webView) {
		// The script's result is not needed, hence null.
		webView.evaluateJavascript("document.dispatchEvent(new Event('softphoneready'))", null);
	}

	/** Hands a scanned code (usually a URL) to the page. */
	public static void handleUrl(WebView webView, String qrCode) {
		// JSONObject.quote gives a quoted, escaped string literal, so quotes or backslashes in the
		// code stay part of the detail.
		webView.evaluateJavascript("document.dispatchEvent(new CustomEvent('softphoneqrcode',{detail:"
				+ JSONObject.quote(qrCode) + "}))", null);
	}
}
