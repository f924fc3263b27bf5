/*
 * Shows a web page inside this screen through AgentWeb and copies each page title the web view
 * reports into the title bar. onCreate sets the layout and binds views, then init reads the
 * navigation parameters (a type in what, the address in arg0) and builds the web view, which
 * starts loading that address at once. The back control and the system back key both end the
 * screen through onFinish, which first opens the main screen when the type is 0. The refresh
 * control reloads whatever page is shown at the time.
 */
package com.dorravio.sinovery.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.ChromeClientCallbackManager;
import com.just.agentweb.DefaultWebClient;

public class WebActivity extends VActivity {

    @BindView(R.id.web_view_container)
    LinearLayout webViewContainer;
    @BindView(R.id.text_title_bar)
    TextView titleBarView;

    /**
     * Starts at 1 and is replaced in init by the caller's what value; only 0 changes how the
     * screen closes.
     */
    private int urlType = 1;
    private String url;

    private AgentWeb agentWeb;
    /**
     * Fires each time the loaded page reports a title, so the bar tracks the current page, not the
     * first one.
     */
    private ChromeClientCallbackManager.ReceivedTitleCallback titleCallback = new ChromeClientCallbackManager.ReceivedTitleCallback() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            titleBarView.setText(title);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        // Binding has to run before init, because initWebView puts the web view into
        // webViewContainer and the callback writes to titleBarView.
        ButterKnife.bind(activity);

        init();
    }

    private void init() {
        // The type and address come from the parcelable that the router put on the launching
        // intent.
        VParams params = VNavRouter.getParcelableExtra(activity);
        urlType = params.what;
        url = params.arg0;

        initWebView();
    }

    private void initWebView() {
        // The web view fills the container. Loading starts at once with url.
        agentWeb = AgentWeb.with(activity)
                .setAgentWebParent(webViewContainer, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .defaultProgressBarColor()
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecutityType(AgentWeb.SecurityType.strict)
                .setReceivedTitleCallback(titleCallback)
                .openParallelDownload()
                .setOpenOtherAppWays(DefaultWebClient.OpenOtherAppWays.ASK)
                .interceptUnkownScheme()
                .createAgentWeb()
                .ready()
                .go(url);

    }

    private void refreshWeb() {
        // Reloads the page currently in the web view, which can differ from url after the user
        // follows links.
        agentWeb.getLoader().reload();
    }

    private void openUrlBrowser() {
        String url = agentWeb.getWebCreator().get().getUrl();
        if (TextUtils.isEmpty(url) || url.startsWith("file://")) return;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    protected void onFinish() {
        // Type 0 opens the main screen before this one closes; any other type just closes.
        if (urlType == 0) {
            VNavRouter.goMain(activity);
        }
        super.onFinish();
    }

    @Override
    public void onBackPressed() {
        // Does not call super and does not step back through web history, so the back key always
        // leaves the screen.
        onFinish();
    }

    @OnClick({R.id.btn_back, R.id.btn_refresh})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onFinish();
                break;
            case R.id.btn_refresh:
                refreshWeb();
                break;
        }
    }
}
