// Plain stand-in for a ShareSDK sign-in platform (cn.sharesdk.tencent.qq), not served by any registry.
package cn.sharesdk.tencent.qq;

/**
 * Names the QQ platform for ShareSDK.getPlatform.
 */
public final class QQ {

    public static final String NAME = QQ.class.getSimpleName();

    private QQ() {
    }
}
