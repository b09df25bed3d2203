/*
 * Forwards window creation and full-screen show/hide from the web view straight to the listener,
 * and turns a page's file chooser request into a system chooser intent. The pending file callback
 * is the only state shared between the chooser and the result. It is set in onShowFileChooser and
 * held until onActivityResult answers it and clears it, so the host activity must pass its results
 * on for the page to get its files.
 */
package cz.dorvezo.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The chrome client of a web view: its new windows, full-screen views and file choosers go to a listener, which
 * starts the chooser's activity and passes its result back through {@link #onActivityResult}.
 */
public class ChromeClientHandler {
	/**
	 * Marks the chooser's result; onActivityResult ignores results with any other request code.
	 */
	private static final int FILE_CHOOSER_REQUEST = 0x4643;

	private final ClientHandlerListener mListener;
	private ValueCallback<Uri[]> mFilePathCallback;
	private final WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			return mListener.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			mListener.onShowCustomView(view);
		}

		@Override
		public void onHideCustomView() {
			mListener.onHideCustomView();
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// Kept until the result arrives; opening a second chooser before then replaces the
			// first callback.
			mFilePathCallback = filePathCallback;
			mListener.onStartActivityForResult(
					Intent.createChooser(fileChooserParams.createIntent(), fileChooserParams.getTitle()),
					FILE_CHOOSER_REQUEST);
			// True tells the web view the chooser is handled here, so the callback must be
			// answered later.
			return true;
		}
	};

	public ChromeClientHandler(ClientHandlerListener listener) {
		mListener = listener;
	}

	public WebChromeClient getWebChromeClient() {
		return mWebChromeClient;
	}

	/** Gives the chosen files (none when cancelled) to the page that opened the chooser. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other requests, or after the callback was already answered, are left alone.
		if (requestCode != FILE_CHOOSER_REQUEST || mFilePathCallback == null) {
			return;
		}
		Uri[] files = null;
		if (resultCode == Activity.RESULT_OK && data != null) {
			ClipData clip = data.getClipData();
			// Several picked files come as clip data (three picks give an array of three URIs); a
			// single pick comes in getData.
			if (clip != null) {
				files = new Uri[clip.getItemCount()];
				for (int i = 0; i < files.length; i++) {
					files[i] = clip.getItemAt(i).getUri();
				}
			} else if (data.getData() != null) {
				files = new Uri[] {data.getData()};
			}
		}
		// Null is given on cancel or an empty result; clearing afterwards makes a repeated result
		// a no-op.
		mFilePathCallback.onReceiveValue(files);
		mFilePathCallback = null;
	}

	public interface ClientHandlerListener {
		void onStartActivityForResult(Intent intent, int requestCode);

		boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

		void onShowCustomView(View view);

		void onHideCustomView();
	}
}
