// Stand-in for AgentWeb (com.just.agentweb), not served by any registry.
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;
import java.util.List;

/**
 * AgentWeb's WebViewClient: web links load in place; a link of another scheme goes to the app
 * that handles it (after asking, with ASK), and is dropped when none does and unknown schemes are
 * intercepted. A failed main page shows the error view until the next page starts.
 */
public class DefaultWebClient extends WebViewClient {

    /** How a link for another app is opened. */
    public enum OpenOtherAppWays { ASK }

    private static final List<String> WEB_SCHEMES = Arrays.asList("http", "https", "file", "about", "data", "javascript");

    private final Activity activity;
    private final boolean ask;
    private final boolean interceptUnknownScheme;
    private final View errorView;

    DefaultWebClient(Activity activity, boolean ask, boolean interceptUnknownScheme, View errorView) {
        this.activity = activity;
        this.ask = ask;
        this.interceptUnknownScheme = interceptUnknownScheme;
        this.errorView = errorView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if (uri.getScheme() == null || WEB_SCHEMES.contains(uri.getScheme().toLowerCase())) return false;
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(activity.getPackageManager()) == null) return interceptUnknownScheme;
        if (!ask) {
            activity.startActivity(intent);
            return true;
        }
        new AlertDialog.Builder(activity)
                .setMessage(uri.toString())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (errorView != null) errorView.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (errorView != null && request.isForMainFrame()) errorView.setVisibility(View.VISIBLE);
    }
}
