// Plain stand-in for a ShareSDK sign-in platform (cn.sharesdk.facebook), not served by any registry.
package cn.sharesdk.facebook;

/**
 * Names the Facebook platform for ShareSDK.getPlatform.
 */
public final class Facebook {

    public static final String NAME = Facebook.class.getSimpleName();

    private Facebook() {
    }
}
