package cz.dorvezo.broswer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;

/**
 * The web view client of the internal browser: tells of page loads and certificate errors, shows an error page
 * (a {@code data:text/html;} URL) when a page cannot be loaded, and lets a callback take over the loading of URLs.
 */
public class BrowserClient extends WebViewClient
{
    private SSLErrorHandler mSslErrorHandler;
    private OnPageChangeListener mOnPageChangeListener;
    UrlLoadingCallback mUrlLoadingCallback;

    /**
     * Every client made here is an Api21.
     */
    public static Api21 create(Context context)
    {
        return new Api21();
    }

    public void setSslErrorHandler(SSLErrorHandler handler)
    {
        mSslErrorHandler = handler;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener)
    {
        mOnPageChangeListener = listener;
    }

    public void setUrlLoadingCallback(UrlLoadingCallback callback)
    {
        mUrlLoadingCallback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        if (mOnPageChangeListener != null)
            mOnPageChangeListener.onPageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        if (mOnPageChangeListener != null)
            mOnPageChangeListener.onPageFinished();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        // Not handled: the default cancels the load.
        if (mSslErrorHandler == null || !mSslErrorHandler.onSslErrorReceived(handler, error))
            super.onReceivedSslError(view, handler, error);
    }

    /** The main frame failed to load: shows the error instead. */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        // The description is HTML-escaped, so its text cannot add markup to the page.
        String page = "<html><body><p>" + TextUtils.htmlEncode(description) + "</p></body></html>";
        // Base64 keeps characters such as '#' and '%' in the page from being read as parts of the
        // URL. NO_WRAP keeps it on one line.
        view.loadUrl("data:text/html;charset=utf-8;base64,"
                + Base64.encodeToString(page.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    /** The client from API 21 (the app's minimum) on; newer levels pass their URL requests on to this form. */
    public static class Api21 extends BrowserClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // With no callback, false lets the web view load every URL itself.
            return mUrlLoadingCallback != null && mUrlLoadingCallback.onUrlLoading(Uri.parse(url));
        }
    }

    /**
     * Decides on certificate errors before the default handling.
     */
    public interface SSLErrorHandler
    {
        /** @return true when the error is handled (the handler will be answered), false to cancel the load. */
        boolean onSslErrorReceived(SslErrorHandler handler, SslError error);
    }

    /**
     * Told when the web view starts and finishes loading a page.
     */
    public interface OnPageChangeListener
    {
        void onPageStarted();

        void onPageFinished();
    }

    /**
     * Given a URL before the web view loads it.
     */
    public interface UrlLoadingCallback
    {
        /** @return true when the callback takes over the URL, false to let the web view load it. */
        boolean onUrlLoading(Uri url);
    }
}
