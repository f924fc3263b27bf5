// Stand-in for AgentWeb (com.just.agentweb), not served by any registry.
package com.just.agentweb;

import android.webkit.WebView;

/**
 * Holds the callbacks AgentWeb feeds from its WebChromeClient.
 */
public final class ChromeClientCallbackManager {

    /** Hears each page title. */
    public interface ReceivedTitleCallback {
        void onReceivedTitle(WebView view, String title);
    }

    private ChromeClientCallbackManager() {
    }
}
