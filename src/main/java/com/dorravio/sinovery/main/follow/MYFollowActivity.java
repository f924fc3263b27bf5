/*
 * Opens the follows screen with two tabs, topics then channels; the topics fragment shows first,
 * and the channels fragment is added when its tab is first picked.
 */
package com.dorravio.sinovery.main.follow;

import android.os.Bundle;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VFragment;
import com.dorravio.sinovery.VTabsActivity;

/**
 * 我的关注：the followed topics and the followed channels, one tab each.
 */
public class MYFollowActivity extends VTabsActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragments and the tab titles pair by index, so their orders must match.
        initTabs(getString(R.string.my_follows),
                new VFragment[] {new MYFollowTopicsFragment(), new MYFollowChannelsFragment()},
                R.string.topic, R.string.channel);
    }
}
