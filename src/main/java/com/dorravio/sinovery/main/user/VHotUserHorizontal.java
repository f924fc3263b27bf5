/*
 * One user cell for the horizontal strip: it inflates its layout into itself, binds the avatar and
 * the name, and setData loads the avatar and sets the nickname.
 */
package com.dorravio.sinovery.main.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.imageloader.VImageLoader;
import com.dorravio.sinovery.main.bean.UserModel;

/**
 * Description 用户列表 item 横向排列
 */

public class VHotUserHorizontal extends LinearLayout {

    private Context context;

    @BindView(R.id.img_avatar) ImageView avatarView;
    @BindView(R.id.text_title) TextView nameView;

    public VHotUserHorizontal(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_hot_user_horizontal, this);
        //注册 ButterKnife
        ButterKnife.bind(this);
    }

    public void setData(UserModel userModel) {
        // Needs a non-null model, since its fields are read without a check; the sex value goes to
        // loadAvatar along with the avatar.
        VImageLoader.loadAvatar(context, userModel.avatar, avatarView, userModel.sex);
        nameView.setText(userModel.nickname);
    }
}
