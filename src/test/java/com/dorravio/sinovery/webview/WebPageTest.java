/*
 * Opens a topic whose content is loaded into a WebView and passes a link tap to its WebView
 * client. It checks that the page screen loads the link, takes its title from the page, and closes
 * on back without starting anything.
 */
package com.dorravio.sinovery.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VJobTest;
import com.dorravio.sinovery.main.topic.TopicDetailsActivity;
import com.dorravio.sinovery.router.VParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WebPageTest extends VJobTest {

    @Test
    public void linkInTopicOpensPageWithItsTitleAndBackCloses() {
        VParams params = new VParams();
        // The nav_extra parcel carries what = 3, and the test then waits until the content has
        // been loaded with loadDataWithBaseURL.
        params.what = 3;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailsActivity.class).putExtra("nav_extra", params);
        TopicDetailsActivity topic = Robolectric.buildActivity(TopicDetailsActivity.class, intent).setup().get();
        WebView content = topic.findViewById(R.id.web_view);
        waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);

        // The user taps a link in the topic's HTML.
        String link = server.url() + "/img/banner3.png";
        // Calling the client's shouldOverrideUrlLoading directly stands for the tap, and true
        // means the topic handles the link itself by starting the page screen.
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, link));
        WebActivity web = next(WebActivity.class);
        ViewGroup container = web.findViewById(R.id.web_view_container);
        // The page's WebView sits one level inside the container's first child.
        WebView page = (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Ridge loop map");
        assertEquals("Ridge loop map", ((TextView) web.findViewById(R.id.text_title_bar)).getText().toString());

        web.onBackPressed();
        assertTrue(web.isFinishing());
        // No further activity start means back only finished the page, which leaves the topic
        // beneath it.
        assertNull("back returns to the topic", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
