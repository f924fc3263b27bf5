// Plain stand-in for a ShareSDK sign-in platform (cn.sharesdk.wechat.friends), not served by any registry.
package cn.sharesdk.wechat.friends;

/**
 * Names the Wechat platform for ShareSDK.getPlatform.
 */
public final class Wechat {

    public static final String NAME = Wechat.class.getSimpleName();

    private Wechat() {
    }
}
