// Plain stand-in for a ShareSDK sign-in platform (cn.sharesdk.google), not served by any registry.
package cn.sharesdk.google;

/**
 * Names the GooglePlus platform for ShareSDK.getPlatform.
 */
public final class GooglePlus {

    public static final String NAME = GooglePlus.class.getSimpleName();

    private GooglePlus() {
    }
}
