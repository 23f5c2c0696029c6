/*
 * Shows the tapped notification's title and loads its url in a full-screen WebView.
 */
package tw.valnolix.bus.fcm;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tw.valnolix.bus.activity.BaseActivity;

/**
 * The page of a tapped push notification: its "title" over the page at its "url".
 */
public class NotificationViewer extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		WebView webView = new WebView(this);
		// With a WebViewClient set, links followed in the page load in this view rather than being
		// handed to another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
