/*
 * Runs a web sign-in inside a dialog. The constructors store the start URL, the callback prefix
 * and the handler, and onCreate builds a full-size WebView with JavaScript on and loads the start
 * URL. The first navigation to a URL starting with the prefix, or any reported load error,
 * dismisses the dialog and then hands that URL or the error description to the handler.
 */
package com.lanlevia.socialconnect.twitter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a sign-in page in a WebView and reports the URL that the page redirects to when it
 * starts with the callback URL (onComplete), or a load error (onError).
 */
public class TwitterLoginDialog extends Dialog {

	private static final String TWITTER_CALLBACK_URL = "x-oauthflow-twitter://callback";

	private String url;
	private String callbackUrl;
	private TwitterLoginResponseHandler listener;

	public TwitterLoginDialog(Context context, String url, TwitterLoginResponseHandler listener) {
		this(context, url, TWITTER_CALLBACK_URL, listener);
	}

	public TwitterLoginDialog(Context context, String url, String callbackUrl, TwitterLoginResponseHandler listener) {
		super(context);
		this.url = url;
		this.callbackUrl = callbackUrl;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView further down, because Android refuses window features
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This is a prefix test, so any query part after the prefix stays in the URL given
				// to onComplete. Returning true keeps the WebView from loading the callback
				// address itself.
				if (url.startsWith(callbackUrl)) {
					dismiss();
					listener.onComplete(url);
					return true;
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				dismiss();
				listener.onError(description);
			}
		});
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(url);
	}
}
