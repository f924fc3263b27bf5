/*
 * A tab view that inflates its own icon-and-label layout; the setters below fill the icon and text
 * after construction.
 */
package com.dorravio.sinovery.widget.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorravio.sinovery.R;

/**
 * Description: Tab 选项项目
 */
public class VTabItem extends LinearLayout {

    @BindView(R.id.img_tab_icon)
    ImageView tabIconView;
    @BindView(R.id.text_tab)
    TextView tabTextView;

    private Context context;

    public VTabItem(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        // The children must be attached before ButterKnife.bind, which assigns tabIconView and
        // tabTextView from them.
        LayoutInflater.from(context).inflate(R.layout.widget_tab_item, this);
        ButterKnife.bind(this);
    }

    public void setTabIcon(int res) {
        tabIconView.setImageResource(res);
    }

    /**
     * Takes a string resource id, unlike the overload below, which takes the text itself.
     */
    public void setTabText(int stringId) {
        tabTextView.setText(stringId);
    }

    public void setTabText(String text) {
        tabTextView.setText(text);
    }
}
