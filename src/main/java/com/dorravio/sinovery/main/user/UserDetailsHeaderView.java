/*
 * Profile header shown above the user's topic list. It inflates its layout, binds its views, and
 * setData fills the avatar, name, fan count, sex icon and follow button from a UserModel. At
 * construction the signed-in user's id is read once from VMSPUtil under the key userId, defaulting
 * to 0, and setData compares it with the shown user to hide the follow button on that user's own
 * profile. Tapping the avatar routes to the single-image screen once data has been set.
 */
package com.dorravio.sinovery.main.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.imageloader.VImageLoader;
import com.dorravio.sinovery.main.bean.UserModel;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.utils.VModelUtil;
import com.solbetro.develop.library.tools.utils.VMSPUtil;

/**
 * Description 用户详情 header view
 */
public class UserDetailsHeaderView extends LinearLayout {

    private Context context;
    /**
     * Last non-null model passed to setData; while it is still null, avatar taps do nothing.
     */
    private UserModel user;
    /**
     * Defaults to 0 when nothing is stored under userId.
     */
    private int currUserId;

    @BindView(R.id.img_user_banner)
    ImageView bannerView;
    @BindView(R.id.img_avatar)
    ImageView avatarView;
    @BindView(R.id.btn_follow)
    Button followBtn;
    @BindView(R.id.text_title)
    TextView nameView;
    @BindView(R.id.img_sex)
    ImageView sexView;
    @BindView(R.id.text_fans_count)
    TextView fansCountView;

    public UserDetailsHeaderView(Context ctx) {
        super(ctx);
        this.context = ctx;
        init();
    }

    public void init() {
        LayoutInflater.from(context).inflate(R.layout.widget_header_user_details, this);
        //注册 ButterKnife
        ButterKnife.bind(this);
        // The stored value is cast to Integer, so it must have been saved as an int.
        currUserId = (Integer) VMSPUtil.get("userId", 0);

        avatarView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (user != null) {
                    VParams params = new VParams();
                    // The image screen gets the same sex and avatar values that setData passes to
                    // loadAvatar.
                    params.what = user.sex;
                    params.arg0 = user.avatar;
                    VNavRouter.goDisplaySingleImage(context, params);
                }
            }
        });
    }

    public void setData(UserModel userModel) {
        // A null model is ignored, keeping whatever the header last showed.
        if (userModel != null) {
            this.user = userModel;

            VImageLoader.loadAvatar(context, user.avatar, avatarView, user.sex);
            fansCountView.setText(String.valueOf(user.fansCount));
            nameView.setText(user.nickname);

            // Sex 1 and sex 2 each get their own icon; any other value, 0 included, gets the
            // neutral icon.
            if (user.sex == 1) {
                sexView.setImageResource(R.drawable.ic_info_sex_man);
            } else if (user.sex == 2) {
                sexView.setImageResource(R.drawable.ic_info_sex_woman);
            } else {
                sexView.setImageResource(R.drawable.ic_info_sex_none);
            }
            // The follow button stays as the layout defines it (hidden) until the first data
            // arrives, and on the signed-in user's own profile.
            followBtn.setVisibility(user.userId == currUserId ? GONE : VISIBLE);
            // Label and colours flip with the follow state; the activity's click handler applies
            // the same VModelUtil.isFollow test, so the label and the action stay in step.
            if (VModelUtil.isFollow(user)) {
                followBtn.setText(R.string.unfollow);
                followBtn.setBackgroundResource(R.drawable.btn_border_black);
                followBtn.setTextColor(getResources().getColor(R.color.btn_black));
            } else {
                followBtn.setText(R.string.follow);
                followBtn.setBackgroundResource(R.drawable.btn_border_blue);
                followBtn.setTextColor(getResources().getColor(R.color.btn_blue));
            }
        }
    }
}
