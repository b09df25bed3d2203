/*
 * Hosts a WebView with a progress indicator for an in-app browser, and wires it to BrowserClient
 * callbacks, a ChromeClientHandler, app-wide network-change notifications and a host Lifecycle.
 * Page start hides the WebView behind the progress view, and page finish shows it again and
 * refreshes the error-page flag. While that error page is up, a tap or a return from no network
 * asks the Listener to reload the base URL. Popup windows open in a Dialog, full-screen video goes
 * through FullScreenFragment once setLifecycleOwner has run, and downloads go to the system
 * DownloadManager after a storage permission request.
 */
package cz.dorvezo.broswer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.app.Application;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.network.Network;
import cz.dorvezo.libsoftphone.permission.Permission;
import cz.dorvezo.libsoftphone.support.Listeners;
import cz.dorvezo.qrcode.QRCodeUtils;
import cz.dorvezo.qrcode.QrScannerInterface;
import cz.dorvezo.util.ChromeClientHandler;
import cz.dorvezo.util.DOMPlayer;
import cz.dorvezo.util.FullScreenFragment;
import cz.dorvezo.util.ViewUtil;

import java.io.File;
import java.util.List;

/**
 * A view that can be used to render web pages in an internal browser.
 */
public class BrowserView extends LinearLayout implements
        Listeners.OnNetworkChangeDetected,
        BrowserClient.SSLErrorHandler,
        BrowserClient.OnPageChangeListener,
        LifecycleEventObserver
{
    private static final Log LOG = new Log(BrowserView.class);

    /**
     * Set from isErrorPageShown() on every page finish; the touch listener reads it to decide
     * whether a tap asks for a reload.
     */
    boolean mNoInternetConnection = false;
    protected WebView mWebView;
    private View mProgressView;
    /**
     * Client for the main WebView only; popup WebViews get their own client without the SSL,
     * page-change or URL-loading hooks.
     */
    private BrowserClient.Api21 mBrowserClient;
    private Network mLastNetwork;
    private boolean mIsChildShown;
    private WebView mNewWebView;
    /**
     * Dialog that holds the popup WebView mNewWebView; the two are created and released together.
     */
    private Dialog mChildView;
    /**
     * The SSL warning dialog currently on screen, kept so a new SSL error can dismiss it before
     * showing another.
     */
    private AlertDialog mDialog;
    private Listener mListener;
    private ChromeClientHandler mChromeClientHandler;
    private LifecycleOwner mLifecycleOwner;
    ChromeClientHandler.ClientHandlerListener mClientHandlerListener = new ChromeClientHandler.ClientHandlerListener()
    {
        @Override
        public void onStartActivityForResult(Intent intent, int requestCode)
        {
            if (mListener != null)
                mListener.onStartActivity(intent, requestCode);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
        {
            // The hit-test result is read but not used.
            view.getHitTestResult();
            Context context = view.getContext();
            mNewWebView = new WebView(context);
            mNewWebView.getSettings().setJavaScriptEnabled(true);
            mNewWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mNewWebView.getSettings().setSupportMultipleWindows(true);
            BrowserClient.Api21 client = BrowserClient.create(context);
            mNewWebView.setWebViewClient(client);

            // Back inside the popup walks its own history first; at the first page it clears the
            // flag, closes the dialog and destroys the popup WebView.
            mChildView = new Dialog(context)
            {
                @Override
                public void onBackPressed()
                {
                    if (mNewWebView.canGoBack())
                    {
                        mNewWebView.goBack();
                    } else
                    {
                        mIsChildShown = false;
                        super.onBackPressed();
                        mNewWebView.destroy();
                    }
                }
            };
            mChildView.setContentView(mNewWebView);
            mChildView.show();
            // The page's window request is completed by handing the new WebView through the
            // message's transport and sending the message; the popup only loads after
            // sendToTarget.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(mNewWebView);
            resultMsg.sendToTarget();
            mIsChildShown = true;
            return true;
        }
        private FullScreenFragment.FullScreenInterface mFullScreenInterface;

        @Override
        public void onShowCustomView(View view)
        {
            // Without a lifecycle owner (setLifecycleOwner not yet called) full-screen requests
            // are ignored.
            if (mLifecycleOwner == null) {
                return;
            }

            mFullScreenInterface = FullScreenFragment.getFullScreen();
            // When full screen ends, the WebView is resumed and mWebPlayer.play is called with
            // "video" and 0.
            mFullScreenInterface.showFullScreen(view, mLifecycleOwner, () -> {
                mWebView.onResume();
                mWebPlayer.play("video", 0);
            });
        }

        @Override
        public void onHideCustomView()
        {
            // Null when no full-screen view is open, so a hide without a matching show does
            // nothing.
            if (mFullScreenInterface == null) {
                return;
            }

            mFullScreenInterface.closeFullScreen();
            mFullScreenInterface = null;
        }
    };
    private long mTimeTouched;
    private DOMPlayer mWebPlayer;

    public BrowserView(Context context)
    {
        this(context, null);
    }

    public BrowserView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.browser_view, this);
        // Registers for network-change callbacks; the matching unregister happens only on
        // ON_DESTROY from the lifecycle owner.
        Application.listeners.register(this);

        mWebView = findViewById(R.id.webView);
        mProgressView = findViewById(R.id.progress_view);
        mBrowserClient = BrowserClient.create(context);
        mBrowserClient.setSslErrorHandler(this);
        mBrowserClient.setOnPageChangeListener(this);
        mWebView.setWebViewClient(mBrowserClient);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Lets pages start media without a user gesture.
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mChromeClientHandler = new ChromeClientHandler(mClientHandlerListener);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        mWebView.getSettings().setDisplayZoomControls(false);

        mWebView.setWebChromeClient(mChromeClientHandler.getWebChromeClient());
        mWebPlayer = new DOMPlayer(mWebView);

        // Returns false so the WebView still handles every touch; the lambda only records
        // ACTION_DOWN time and, on ACTION_UP while the error page is flagged, asks the listener to
        // reload the base URL.
        mWebView.setOnTouchListener((v, event) ->
        {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN)
            {
                mTimeTouched = System.currentTimeMillis();
            } else if (action == MotionEvent.ACTION_UP && mTimeTouched >= ViewConfiguration.getTapTimeout() && mNoInternetConnection)
            {
                if (mListener != null)
                    mListener.onLoadBaseURL();
            }
            return false;
        });
        // The download starts from the permission request's result callback, which ignores the
        // returned state.
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                Permission.fromStrings(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request((ev, state) -> download(url, contentDisposition, mimetype, context)));
    }

    private void download(String url, String contentDisposition, String mimetype, Context context)
    {
        if (url.startsWith("blob:"))
        {
            url = url.replaceFirst("blob:", "");
        }
        Uri uri = Uri.parse(url);
        try{
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Name sources in order: Content-Disposition filename, the URI's last path segment,
            // then URLUtil.guessFileName. For example, attachment; filename="r.pdf" yields the
            // piece filename="r.pdf" after trimming, which becomes r.pdf once the prefix and
            // quotes are removed.
            String fileName = "";
            String[] split = contentDisposition.split(";");
            for (String s : split) {
                if (s.trim().startsWith("filename=")) {
                    fileName = baseName(s.trim().substring("filename=".length()).replace("\"", ""));
                    break;
                }
            }
            if (TextUtils.isEmpty(fileName))
                fileName = baseName(uri.getLastPathSegment());

            if (TextUtils.isEmpty(fileName))
                fileName = baseName(URLUtil.guessFileName(url, contentDisposition, mimetype));

            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // From Android Q the file goes to the app-specific external Downloads directory; older
            // versions write to the public Downloads directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                request.setDestinationUri(Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)));
            else
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);
            Toast.makeText(context, context.getString(R.string.downloading_file, fileName), Toast.LENGTH_LONG).show();
        }
        catch( IllegalArgumentException e)
        {
            Toast.makeText(context, context.getString(R.string.error_downloading_file), Toast.LENGTH_LONG).show();
            LOG.error("Cannot download “%s”: %s", uri, e);
        }
    }

    /**
     * Keeps only the text after the last '/' or '\', so "a/b\c.txt" becomes "c.txt". A bare "." or
     * ".." becomes "", and null stays null, so callers fall through to the next name source.
     */
    private static String baseName(String name)
    {
        if (name == null)
            return null;
        int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(idx + 1);
        return ".".equals(base) || "..".equals(base) ? "" : base;
    }

    /**
     * Sets the lifecycle owner.
     *
     * @param lifecycleOwner The lifecycle owner
     */
    public void setLifecycleOwner(final LifecycleOwner lifecycleOwner) {
        // Must be called before full-screen video can work; the observer added here removes itself
        // on ON_DESTROY.
        mLifecycleOwner = lifecycleOwner;
        mLifecycleOwner.getLifecycle().addObserver(this);

        // Exposes the lifecycle owner to page scripts under the name softphoneJsInterface.
        mWebView.addJavascriptInterface((QrScannerInterface) () -> lifecycleOwner, "softphoneJsInterface");
    }

    @Override
    public void onNetworkChangeDetected(Network networkAfter)
    {
        // A reload is requested only when the error page is shown and the previous network was
        // None. mLastNetwork starts null, so the first change after construction never triggers
        // one.
        if (mWebView != null && isErrorPageShown())
        {
            if (mLastNetwork == Network.None)
            {
                if (mListener != null)
                    mListener.onLoadBaseURL();
            }
        }
        mLastNetwork = networkAfter;
    }

    @Override
    public void onPageStarted()
    {
        // The WebView is hidden and the progress view shown until onPageFinished.
        updateViewVisibility(false);
    }

    @Override
    public void onPageFinished()
    {
        // The error page is shown until another page finishes: while it is, a tap reloads the base URL.
        mNoInternetConnection = isErrorPageShown();
        // Runs after each page finishes, including the error page, before the WebView is made
        // visible again.
        QRCodeUtils.injectSoftphoneScript(mWebView);
        updateViewVisibility(true);
    }

    @Override
    public boolean onSslErrorReceived(final SslErrorHandler handler, final SslError error)
    {
        // When the listener reports a container available, no dialog is shown and false is
        // returned.
        if (mListener != null && mListener.isContainerAvailable())
        {
            return false;
        }
        // Only one SSL dialog is kept on screen; an older one is dismissed and replaced.
        if (mDialog != null)
        {
            mDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Abort cancels the load through the handler and Trust lets it continue; the handler
        // receives exactly one of these calls through the buttons.
        builder.setNegativeButton(R.string.certificate_invalid_abort, (dialog, which) ->
        {
            dialog.dismiss();
            handler.cancel();
        });
        builder.setPositiveButton(R.string.certificate_invalid_trust, (dialog, which) ->
        {
            dialog.dismiss();
            handler.proceed();
        });
        builder.setTitle(R.string.certificate_invalid_title);
        builder.setMessage(AndroidUtil.getString(R.string.certificate_invalid, error.getUrl()));

        mDialog = builder.create();
        ViewUtil.setDialogShowListener(mDialog);
        mDialog.show();
        return true;
    }

    /** Whether the web view shows the error page that {@link BrowserClient} loads when a page can't be loaded. */
    private boolean isErrorPageShown()
    {
        // Matches any URL containing "data:text/html;", which is how the error page is recognised.
        return mWebView.getUrl() != null && mWebView.getUrl().contains("data:text/html;");
    }

    private void closeChild()
    {
        // Same teardown as the popup dialog's own back handling, triggered from the host's back
        // press instead.
        mIsChildShown = false;
        mNewWebView.setVisibility(View.GONE);
        mChildView.dismiss();
        mNewWebView.destroy();
    }

    private void updateViewVisibility(boolean isLoaded)
    {
        mWebView.setVisibility(isLoaded ? View.VISIBLE : View.GONE);
        mProgressView.setVisibility(isLoaded ? View.GONE : View.VISIBLE);
    }

    public void setUrlLoadingCallback(BrowserClient.UrlLoadingCallback callback)
    {
        mBrowserClient.setUrlLoadingCallback(callback);
    }

    public boolean handleBackPressed()
    {
        // Back closes an open popup first, then walks the main WebView's history; false means
        // nothing was consumed and the caller should handle back itself.
        if (isChildShown())
        {
            closeChild();
            return true;
        }

        if (mWebView.canGoBack())
        {
            mWebView.goBack();
            return true;
        }

        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (resultCode == Activity.RESULT_OK && intent != null)
        {
            // Only the first scanned code is passed to the page; an empty list would make get(0)
            // throw.
            List<String> qrcodes = intent.getStringArrayListExtra("qrcode");
            if (qrcodes != null)
            {
                QRCodeUtils.handleUrl(mWebView, qrcodes.get(0));
            }
        }

        // Every result is also forwarded to the chrome client handler, whatever the QR handling
        // did.
        if (mChromeClientHandler != null)
            mChromeClientHandler.onActivityResult(requestCode, resultCode, intent);
    }

    public void loadUrl(String url)
    {
        // Null or empty URLs are ignored, leaving the current page.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    public boolean isChildShown()
    {
        return mIsChildShown;
    }

    public void setListener(Listener listener)
    {
        mListener = listener;
    }

    @Override
    public void onStateChanged(@NonNull final LifecycleOwner source, @NonNull final Lifecycle.Event event) {
        switch (event) {
            case ON_PAUSE:
                // Playback is paused on pause but not resumed automatically on resume.
                mWebPlayer.pauseActivePlayback();
                break;

            case ON_DESTROY:
                // Undoes the registration made in the constructor and the observer added in
                // setLifecycleOwner, so the destroyed host no longer receives callbacks through
                // this view.
                Application.listeners.unregister(this);
                source.getLifecycle().removeObserver(this);
                break;

            default:
                break;
        }
    }

    /**
     * Callbacks to the hosting screen: reload the base URL after errors, launch activities for the
     * chrome client, and report whether a container is available, which decides whether SSL errors
     * show a dialog here.
     */
    public interface Listener
    {
        void onLoadBaseURL();

        void onStartActivity(Intent newIntent, int requestCode);

        boolean isContainerAvailable();
    }
}
