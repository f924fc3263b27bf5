/*
 * Shows the search results for one word as three tabs (topics, channels and users), each fragment
 * built with that same word.
 */
package com.dorravio.sinovery.main.search;

import android.os.Bundle;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VFragment;
import com.dorravio.sinovery.VTabsActivity;
import com.dorravio.sinovery.router.VNavRouter;

/**
 * 搜索结果：topics, channels and users found for the word in arg0, one tab each.
 */
public class SearchResultActivity extends VTabsActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The word comes from arg0 of the routed parameters. It becomes both the title bar text
        // and each fragment's query.
        String word = VNavRouter.getParcelableExtra(activity).arg0;
        initTabs(word, new VFragment[] {SearchTopicsFragment.newInstance(word),
                SearchChannelsFragment.newInstance(word), SearchUsersFragment.newInstance(word)},
                R.string.topic, R.string.channel, R.string.user);
    }
}
