package cz.dorvezo.util;

import android.webkit.WebView;

import org.json.JSONObject;

/** Plays and pauses the media elements of the page in a web view through JavaScript. */
public class DOMPlayer {
	private final WebView mWebView;

	public DOMPlayer(WebView webView) {
		mWebView = webView;
	}

	/** Plays the index-th element of that tag (e.g. "video"), if the page has it. */
	public void play(String tag, int index) {
		// JSONObject.quote makes the tag a valid script string, and the index is an int, so
		// neither can break the script. A missing element is skipped.
		mWebView.evaluateJavascript("(function(){var m=document.getElementsByTagName(" + JSONObject.quote(tag)
				+ ")[" + index + "];if(m)m.play();})()", null);
	}

	/** Pauses every video and audio of the page that is playing. */
	public void pauseActivePlayback() {
		// Runs asynchronously; no result is awaited.
		mWebView.evaluateJavascript("document.querySelectorAll('video,audio').forEach(function(m){"
				+ "if(!m.paused)m.pause();})", null);
	}
}
