/*
 * Carried over VBus from the third-party authorization and the sign-in request to
 * ThirdPartyActivity.onEventBus. The Platform and UserModel constructors each set one success
 * flag; the message constructors leave both flags false to mark a failure.
 */
package com.dorravio.sinovery.sign.third;

import cn.sharesdk.framework.Platform;

import com.dorravio.sinovery.bus.VEvent;
import com.dorravio.sinovery.main.bean.UserModel;

public class VThirdEvent extends VEvent {

    public boolean isThirdSuccess = false;
    public boolean isSignSuccess = false;

    public Platform platform;
    public UserModel userModel;

    public VThirdEvent() {
        super();
    }

    public VThirdEvent(int msgID) {
        super(msgID);
    }

    public VThirdEvent(String msg) {
        super(msg);
    }

    public VThirdEvent(Platform platform) {
        this.platform = platform;

        isThirdSuccess = true;
    }

    public VThirdEvent(UserModel userModel) {
        this.userModel = userModel;

        isSignSuccess = true;
    }
}
