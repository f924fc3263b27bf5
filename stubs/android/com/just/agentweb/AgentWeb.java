// Stand-in for AgentWeb (com.just.agentweb), not served by any registry:
// the platform WebView in a frame with a progress bar and an error view, built by the same chain.
package com.just.agentweb;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A WebView added to the given parent, with JavaScript and DOM storage on.
 */
public class AgentWeb {

    /** strict: pages may not read local files. */
    public enum SecurityType { strict }

    /** Reloads the page. */
    public interface Loader {
        void reload();
    }

    /** Gives the WebView. */
    public interface WebCreator {
        WebView get();
    }

    private final WebView webView;

    private AgentWeb(final AgentBuilder b) {
        Activity activity = b.activity;
        FrameLayout frame = new FrameLayout(activity);
        webView = new WebView(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (b.securityType == SecurityType.strict) settings.setAllowFileAccess(false);

        final ProgressBar bar = b.indicator ? new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal) : null;
        if (bar != null) {
            int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
            frame.addView(bar, new FrameLayout.LayoutParams(-1, height));
        }
        View errorView = null;
        if (b.errorLayout != 0) {
            errorView = LayoutInflater.from(activity).inflate(b.errorLayout, frame, false);
            errorView.setVisibility(View.GONE);
            frame.addView(errorView);
            View reload = b.reloadId == -1 ? errorView : errorView.findViewById(b.reloadId);
            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            });
        }
        webView.setWebViewClient(new DefaultWebClient(activity, b.ask, b.interceptUnknownScheme, errorView));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (bar == null) return;
                bar.setProgress(progress);
                bar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (b.titleCallback != null) b.titleCallback.onReceivedTitle(view, title);
            }
        });
        if (b.download) webView.setDownloadListener(new Downloads(activity));
        b.parent.addView(frame, b.layoutParams);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        webView.loadUrl(url);
        return this;
    }

    public Loader getLoader() {
        return new Loader() {
            @Override
            public void reload() {
                webView.reload();
            }
        };
    }

    public WebCreator getWebCreator() {
        return new WebCreator() {
            @Override
            public WebView get() {
                return webView;
            }
        };
    }

    /** Hands each download to the system DownloadManager, which runs them side by side. */
    private static class Downloads implements DownloadListener {
        private final Context context;

        Downloads(Context context) {
            this.context = context;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String disposition, String mimeType, long length) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setMimeType(mimeType)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, disposition, mimeType));
            ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        }
    }

    /** Builds an AgentWeb; each setter returns the builder. */
    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean indicator;
        private int errorLayout;
        private int reloadId = -1;
        private SecurityType securityType;
        private ChromeClientCallbackManager.ReceivedTitleCallback titleCallback;
        private boolean download;
        private boolean ask;
        private boolean interceptUnknownScheme;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** Shows a thin progress bar over the top of the page. */
        public AgentBuilder useDefaultIndicator() {
            indicator = true;
            return this;
        }

        /** Keeps the theme's progress colour. */
        public AgentBuilder defaultProgressBarColor() {
            return this;
        }

        /** Shown when the main page fails; a click on reloadId (-1: anywhere on it) reloads. */
        public AgentBuilder setMainFrameErrorView(int layoutRes, int reloadId) {
            errorLayout = layoutRes;
            this.reloadId = reloadId;
            return this;
        }

        public AgentBuilder setSecutityType(SecurityType type) {
            securityType = type;
            return this;
        }

        public AgentBuilder setReceivedTitleCallback(ChromeClientCallbackManager.ReceivedTitleCallback callback) {
            titleCallback = callback;
            return this;
        }

        public AgentBuilder openParallelDownload() {
            download = true;
            return this;
        }

        public AgentBuilder setOpenOtherAppWays(DefaultWebClient.OpenOtherAppWays ways) {
            ask = ways == DefaultWebClient.OpenOtherAppWays.ASK;
            return this;
        }

        public AgentBuilder interceptUnkownScheme() {
            interceptUnknownScheme = true;
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }
}
