// Plain stand-in for a ShareSDK sign-in platform (cn.sharesdk.pinterest), not served by any registry.
package cn.sharesdk.pinterest;

/**
 * Names the Pinterest platform for ShareSDK.getPlatform.
 */
public final class Pinterest {

    public static final String NAME = Pinterest.class.getSimpleName();

    private Pinterest() {
    }
}
