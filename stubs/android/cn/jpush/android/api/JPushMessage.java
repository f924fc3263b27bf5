// Plain stand-in for the JPush push service (cn.jpush.android.api), not served by any registry.
package cn.jpush.android.api;

/**
 * The result of a tag or alias request.
 */
public class JPushMessage {

    private final int sequence;
    private final int errorCode;

    public JPushMessage(int sequence, int errorCode) {
        this.sequence = sequence;
        this.errorCode = errorCode;
    }

    /** The sequence number the request was made with. */
    public int getSequence() {
        return sequence;
    }

    /** 0 on success. */
    public int getErrorCode() {
        return errorCode;
    }
}
