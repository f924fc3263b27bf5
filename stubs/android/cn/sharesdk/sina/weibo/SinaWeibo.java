// Plain stand-in for a ShareSDK sign-in platform (cn.sharesdk.sina.weibo), not served by any registry.
package cn.sharesdk.sina.weibo;

/**
 * Names the SinaWeibo platform for ShareSDK.getPlatform.
 */
public final class SinaWeibo {

    public static final String NAME = SinaWeibo.class.getSimpleName();

    private SinaWeibo() {
    }
}
