/*
 * Tests BrowserView inside a small activity, Screen, that plays the part of the app's screens: it
 * loads BASE_URL on create, reloads it when asked, starts activities for the browser and passes
 * results and back presses to it. Each test drives the web view's shadow clients by hand and
 * checks the browser's effect on the screen, dialogs, downloads, toasts or evaluated JavaScript.
 * The main looper is idled wherever the browser posts work, such as dialog clicks, network changes
 * or full-screen fragments. setUp builds a resumed Screen for each test, and tearDown destroys it.
 */
package cz.dorvezo.broswer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cz.dorvezo.app.Application;
import cz.dorvezo.libsoftphone.event.EngineFeed;
import cz.dorvezo.libsoftphone.network.Network;

@RunWith(RobolectricTestRunner.class)
public class BrowserViewTest {
	/**
	 * An inline data: page, so loading needs no network; tests compare the web view's URL with it
	 * to tell the home page from the error page.
	 */
	private static final String BASE_URL = "data:text/html,<p>Home</p>";

	/** A screen that hosts the browser as the app's screens would. */
	public static class Screen extends AppCompatActivity implements BrowserView.Listener {
		/**
		 * Fields are package-private so tests can read or set them directly.
		 */
		BrowserView browser;
		boolean containerAvailable;
		/**
		 * Counts calls of onLoadBaseURL only, not the first load in onCreate.
		 */
		int reloads;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			browser = new BrowserView(this);
			setContentView(browser);
			// Listener and lifecycle owner are set before the first load, so any callback that
			// load triggers already finds them.
			browser.setListener(this);
			browser.setLifecycleOwner(this);
			browser.loadUrl(BASE_URL);
		}

		@Override
		public void onLoadBaseURL() {
			reloads++;
			browser.loadUrl(BASE_URL);
		}

		@Override
		public void onStartActivity(Intent newIntent, int requestCode) {
			// The request code is kept, so the result comes back through onActivityResult below
			// and reaches the browser.
			startActivityForResult(newIntent, requestCode);
		}

		@Override
		public boolean isContainerAvailable() {
			// False unless a test sets it; answersACertificateErrorWithTheDialog sets it to reach
			// the path without a dialog.
			return containerAvailable;
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			browser.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void onBackPressed() {
			// The browser gets back first, for instance to close a pop-up; only when it returns
			// false does the activity take the default action.
			if (!browser.handleBackPressed())
				super.onBackPressed();
		}
	}

	private ActivityController<Screen> controller;
	private Screen screen;
	private WebView webView;
	private ShadowWebView shadowWebView;

	@Before
	public void setUp() {
		// setup() runs create, start and resume, so BASE_URL has already been loaded when a test
		// begins.
		controller = Robolectric.buildActivity(Screen.class).setup();
		screen = controller.get();
		// The web view is looked up by its id from the gui module's resources, inside the view
		// BrowserView built.
		webView = screen.findViewById(cz.dorvezo.gui.R.id.webView);
		shadowWebView = shadowOf(webView);
	}

	@After
	public void tearDown() {
		// Destroying the screen lets the browser drop its registrations before the next test.
		controller.pause().stop().destroy();
	}

	@Test
	public void loadsThePage() {
		assertEquals(BASE_URL, shadowWebView.getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		// The page must see a JavaScript interface under this exact name.
		assertTrue(shadowWebView.getJavascriptInterface("softphoneJsInterface") != null);
	}

	@Test
	public void showsProgressWhileThePageLoads() {
		View progress = screen.findViewById(cz.dorvezo.gui.R.id.progress_view);
		WebViewClient client = shadowWebView.getWebViewClient();
		// Between start and finish the web view is hidden behind the progress view; after finish
		// the roles swap and the page is sent a script naming "softphoneready".
		client.onPageStarted(webView, BASE_URL, null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(View.GONE, webView.getVisibility());
		client.onPageFinished(webView, BASE_URL);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertTrue(shadowWebView.getLastEvaluatedJavascript().contains("softphoneready"));
	}

	/** Answers of a certificate error: "cancel" or "proceed". */
	private static class Answer extends SslErrorHandler {
		/**
		 * Stays null until the browser answers, so a missing answer fails the equality checks.
		 */
		String answer;

		@Override
		public void proceed() {
			answer = "proceed";
		}

		@Override
		public void cancel() {
			answer = "cancel";
		}
	}

	/**
	 * With button 0 no dialog is expected and nothing is clicked; otherwise the newest dialog must
	 * show the failing URL and must be closed by the click once the main looper has run.
	 */
	private Answer sslError(int button) {
		Answer answer = new Answer();
		// The certificate is null; only the error type and the URL matter to the checks.
		SslError error = new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://bad.example/");
		shadowWebView.getWebViewClient().onReceivedSslError(webView, answer, error);
		if (button != 0) {
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			TextView message = dialog.findViewById(android.R.id.message);
			assertTrue(message.getText().toString().contains("https://bad.example/"));
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
		return answer;
	}

	@Test
	public void answersACertificateErrorWithTheDialog() {
		assertEquals("cancel", sslError(DialogInterface.BUTTON_NEGATIVE).answer);
		assertEquals("proceed", sslError(DialogInterface.BUTTON_POSITIVE).answer);
		// A container that is available handles the error itself: the load is cancelled without a dialog.
		screen.containerAvailable = true;
		// The newest dialog is kept before the third error, so assertSame proves that no new
		// dialog appeared.
		Dialog last = ShadowDialog.getLatestDialog();
		assertEquals("cancel", sslError(0).answer);
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	/** Starts a download as the web view does; returns the name of the file it is saved to, or null. */
	private String download(String url, String contentDisposition, String mimeType) {
		// Granted first, so a missing storage permission is never what stops a download here.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
		// The ids count up: the download gets the one after this probe's.
		long id = downloads.enqueue(new DownloadManager.Request(Uri.parse("https://probe.example/"))) + 1;
		// Only the listener's arguments matter; the content length of 10 is arbitrary.
		shadowWebView.getDownloadListener().onDownloadStart(url, "agent", contentDisposition, mimeType, 10);
		shadowOf(Looper.getMainLooper()).idle();
		// No request under the expected id means the browser enqueued nothing.
		if (shadowOf(downloads).getRequest(id) == null)
			return null;
		lastRequest = shadowOf(shadowOf(downloads).getRequest(id));
		assertEquals(url.replaceFirst("^blob:", ""), lastRequest.getUri().toString());
		return lastRequest.getDestination().getLastPathSegment();
	}

	/**
	 * Set by each download that enqueued, so a test can inspect the latest request's details.
	 */
	private ShadowDownloadManager.ShadowRequest lastRequest;

	@Test
	public void enqueuesADownload() {
		assertEquals("report.pdf", download("https://host.example/get?id=1", "attachment; filename=\"report.pdf\"", "application/pdf"));
		assertEquals("Downloading report.pdf", ShadowToast.getTextOfLatestToast());
		assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, lastRequest.getNotificationVisibility());
		// The file goes to the app's own downloads directory on external storage.
		assertTrue(lastRequest.getDestination().getPath().startsWith(
				screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()));
	}

	@Test
	public void downloadsNameTheFile() {
		// Everything after "filename=" is kept, equals sign included; for "../../etc/passwd" the
		// last path segment of the destination must be just "passwd".
		assertEquals("a=b.txt", download("https://host.example/x", "attachment; filename=a=b.txt", "text/plain"));
		assertEquals("passwd", download("https://host.example/x", "attachment; filename=../../etc/passwd", "text/plain"));
		// Without a usable name in the header, the last segment of the path.
		assertEquals("doc.txt", download("https://host.example/files/doc.txt", "attachment; filename=", "text/plain"));
		// ".." alone counts as no usable name, so the URL's last segment is used, as for an empty
		// name.
		assertEquals("doc.txt", download("https://host.example/files/doc.txt", "attachment; filename=..", "text/plain"));
		assertEquals("b.bin", download("blob:https://host.example/files/b.bin", "", "application/octet-stream"));
		// Else the name the URL and type suggest.
		assertEquals("downloadfile.bin", download("https://host.example/", "", "application/x-unknown"));
	}

	@Test
	public void failedDownloadIsToldOf() {
		// The download manager refuses a non-HTTP URL, so nothing is enqueued and the user gets a
		// toast instead.
		assertNull(download("ftp://host.example/file.txt", "", "text/plain"));
		assertEquals("The file cannot be downloaded", ShadowToast.getTextOfLatestToast());
	}

	/** What a web engine passes for an {@code <input type=file>}. */
	private static class FileInput extends WebChromeClient.FileChooserParams {
		@Override
		public Intent createIntent() {
			return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
		}

		@Override
		public CharSequence getTitle() {
			return "Choose";
		}

		@Override
		public int getMode() {
			return MODE_OPEN;
		}

		@Override
		public String[] getAcceptTypes() {
			return new String[0];
		}

		@Override
		public boolean isCaptureEnabled() {
			return false;
		}

		@Override
		public String getFilenameHint() {
			return null;
		}
	}

	@Test
	public void relaysAFileChooserAndItsResult() {
		// A one-element array, so the lambda can store the files it is given.
		Uri[][] chosen = new Uri[1][];
		ValueCallback<Uri[]> callback = files -> chosen[0] = files;
		// Returning true means the browser keeps the callback and will answer it.
		assertTrue(shadowWebView.getWebChromeClient().onShowFileChooser(webView, callback, new FileInput()));
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		// The started intent is a chooser that wraps the ACTION_GET_CONTENT intent from
		// createIntent.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri file = Uri.parse("content://files.example/1");
		// The result runs through Screen.onActivityResult to the browser, which must pass the
		// single data URI to the callback as a one-element array.
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[] {file}, chosen[0]);
	}

	@Test
	public void handsAScannedCodeToThePage() {
		// A result with request code 1 and a "qrcode" list is handed to the page as a script that
		// names "softphoneqrcode" and holds the code's text.
		Intent result = new Intent().putStringArrayListExtra("qrcode", new ArrayList<>(Collections.singletonList("https://x.example/")));
		screen.browser.onActivityResult(1, Activity.RESULT_OK, result);
		String script = shadowWebView.getLastEvaluatedJavascript();
		assertTrue(script.contains("softphoneqrcode") && script.contains("x.example"));
	}

	@Test
	public void letsTheCallbackTakeOverUrls() {
		// True from the callback means the browser takes the URL over and the web view does not
		// load it; false lets the web view load it.
		screen.browser.setUrlLoadingCallback(url -> "tel".equals(url.getScheme()));
		WebViewClient client = shadowWebView.getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"));
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://host.example/"));
	}

	@Test
	public void opensAndClosesAPopUpWindow() {
		Message message = Message.obtain(new Handler(Looper.getMainLooper()));
		WebView.WebViewTransport transport = webView.new WebViewTransport();
		// The transport travels in message.obj; onCreateWindow must fill it with the pop-up's web
		// view.
		message.obj = transport;
		assertTrue(shadowWebView.getWebChromeClient().onCreateWindow(webView, false, true, message));
		Dialog popUp = ShadowDialog.getLatestDialog();
		WebView child = transport.getWebView();
		assertTrue(popUp.isShowing());
		assertTrue(screen.browser.isChildShown());
		// The pop-up's web view gets the same kind of client as the main one.
		assertTrue(shadowOf(child).getWebViewClient() instanceof BrowserClient);
		// Back in the pop-up goes back in its history first, then closes it.
		shadowOf(child).setCanGoBack(true);
		popUp.onBackPressed();
		assertEquals(1, shadowOf(child).getGoBackInvocations());
		assertTrue(popUp.isShowing());
		shadowOf(child).setCanGoBack(false);
		popUp.onBackPressed();
		assertFalse(popUp.isShowing());
		assertFalse(screen.browser.isChildShown());
		// The screen's back closes a pop-up too.
		shadowWebView.getWebChromeClient().onCreateWindow(webView, false, true, newWindowMessage());
		popUp = ShadowDialog.getLatestDialog();
		screen.onBackPressed();
		assertFalse(popUp.isShowing());
		// The screen is not finishing, so the browser consumed the back press by closing the
		// pop-up.
		assertFalse(screen.isFinishing());
	}

	private Message newWindowMessage() {
		Message message = Message.obtain(new Handler(Looper.getMainLooper()));
		message.obj = webView.new WebViewTransport();
		return message;
	}

	/**
	 * Reports the network through the engine's feed, then idles the main looper so a reload the
	 * browser posts has run before the asserts.
	 */
	private static void networkChanged(Network network) {
		EngineFeed.network(network);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reloadsTheBaseUrlWhenTheNetworkReturns() {
		// A host-lookup error replaces the page with an error page whose URL starts with
		// "data:text/html;".
		shadowWebView.getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "No connection", BASE_URL);
		assertTrue(webView.getUrl().startsWith("data:text/html;"));
		// Losing the network keeps the error page; only a network that comes back, here Wi-Fi,
		// reloads BASE_URL.
		networkChanged(Network.None);
		assertTrue(webView.getUrl().startsWith("data:text/html;"));
		networkChanged(Network.Wifi);
		assertEquals(BASE_URL, webView.getUrl());
		// After destroy the browser must have no listener left in the app's registry; a new
		// controller is built so tearDown has a live screen to destroy.
		controller.pause().stop().destroy();
		assertTrue(Application.listeners.get(BrowserView.class).isEmpty());
		controller = Robolectric.buildActivity(Screen.class).setup();
	}

	/**
	 * A press and release 50 ms apart at the same point, which the web view sees as a tap.
	 */
	private void tap() {
		webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		webView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void aTapOnTheErrorPageReloadsTheBaseUrl() {
		WebViewClient client = shadowWebView.getWebViewClient();
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "No connection", BASE_URL);
		// The error page must have finished loading before a tap on it counts.
		client.onPageFinished(webView, webView.getUrl());
		tap();
		assertEquals(1, screen.reloads);
		assertEquals(BASE_URL, webView.getUrl());
		client.onPageFinished(webView, BASE_URL);
		tap();
		// Once BASE_URL has finished, a tap is ordinary and reloads stays at 1.
		assertEquals(1, screen.reloads);
	}

	@Test
	public void showsAVideoFullScreen() {
		View video = new View(screen);
		// The video's parent is a wrapper added directly to the activity's content view, and the
		// window gets the full-screen flag.
		shadowWebView.getWebChromeClient().onShowCustomView(video, () -> { });
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(screen.findViewById(android.R.id.content), video.getParent().getParent());
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		shadowWebView.getWebChromeClient().onHideCustomView();
		shadowOf(Looper.getMainLooper()).idle();
		// Hiding detaches the video, resumes the web view and runs a script that calls play().
		assertNull(video.getParent());
		assertTrue(shadowWebView.wasOnResumeCalled());
		assertTrue(shadowWebView.getLastEvaluatedJavascript().contains("play()"));
	}

	@Test
	public void pausesMediaWithTheScreen() {
		controller.pause();
		assertTrue(shadowWebView.getLastEvaluatedJavascript().contains("pause()"));
		// Resumed again, so tearDown's pause starts from a resumed screen.
		controller.resume();
	}
}
