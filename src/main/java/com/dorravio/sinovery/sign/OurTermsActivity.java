/*
 * Shows the user terms by loading an HTML page bundled in the app assets into a WebView under a
 * fixed title, and the back button closes the page.
 */
package com.dorravio.sinovery.sign;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;

/**
 * 我们的条款
 */
public class OurTermsActivity extends VActivity {

    @BindView(R.id.text_title_bar)
    TextView titleBarText;

    @BindView(R.id.web_view)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_terms);
        ButterKnife.bind(activity);

        init();
    }

    private void init() {
        titleBarText.setText(R.string.user_terms);
        webView.loadUrl("file:///android_asset/OurTerms.html");
    }

    @OnClick(R.id.btn_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onFinish();
                break;
        }
    }
}
