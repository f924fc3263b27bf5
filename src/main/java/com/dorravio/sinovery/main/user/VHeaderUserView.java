/*
 * Header strip listing users side by side under a title, with a more button, built to collapse to
 * nothing when there is no data. It starts hidden at a height of 1; setType picks the title and
 * the screen the more button opens; setData adds one VHotUserHorizontal per user, or collapses the
 * strip again when the list is null or empty. Tapping a user opens that user's details by id.
 */
package com.dorravio.sinovery.main.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.main.bean.UserModel;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;

import java.util.List;

/**
 * Description 用户 header view
 */

public class VHeaderUserView extends LinearLayout {

    private Context context;

    @BindView(R.id.text_title) TextView titleText;
    @BindView(R.id.layout_hot_users) LinearLayout hotUsersLayout;
    @BindView(R.id.btn_more) Button moreBtn;

    public VHeaderUserView(Context context) {
        super(context);
        this.context = context;

        init();
    }

    private void init() {
        // GONE plus a height of 1 keeps the header effectively invisible until setData receives
        // users; match-parent width lets it span its parent.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = 1;
        setLayoutParams(lp);
        setVisibility(GONE);

        LayoutInflater.from(context).inflate(R.layout.widget_header_hot_users, this);
        //注册 ButterKnife
        ButterKnife.bind(this);
    }

    /**
     * Until this runs, the more button has no click listener.
     */
    public void setType(int type) {
        // 1 为我的关注，其他为热门用户
        if(type == 1) {
            titleText.setText(R.string.my_follows);
            moreBtn.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    VNavRouter.goMyFollowUsers(context);
                }
            });
        }else{
            titleText.setText(R.string.hot_users);
            moreBtn.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    VNavRouter.goHotUsers(context);
                }
            });
        }
    }

    public void setData(List<UserModel> users) {
        // Only the height of the current params is changed, whether they are the ones set in init
        // or ones a parent assigned since.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (users == null || users.size() == 0) {
            setVisibility(GONE);
            lp.height = 1;
            setLayoutParams(lp);
            return;
        }
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(lp);

        // Old rows are removed first, so repeated calls replace the strip instead of adding to it.
        hotUsersLayout.removeAllViews();
        setVisibility(VISIBLE);
        // user is final, so each click listener opens the user its row was built for.
        for (final UserModel user : users) {
            VHotUserHorizontal hotView = new VHotUserHorizontal(context);
            hotView.setData(user);
            hotUsersLayout.addView(hotView);
            hotView.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    VParams params = new VParams();
                    params.what = user.userId;
                    VNavRouter.goUserDetails(context, params);
                }
            });
        }
    }
}
