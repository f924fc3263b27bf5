/*
 * Event object carrying flags for auth failure, refresh and recreate, plus an optional toast
 * message given either as text or as an int id.
 */
package com.dorravio.sinovery.bus;

public class VEvent {

    public boolean isAuthFailed = false; // 授权失败
    public boolean isRefresh = false;
    public boolean isRecreate = false;

    public boolean isToast = false;
    public String msg = "";
    public int msgId = 0;

    public VEvent() {

    }

    public VEvent(int msgId) {
        setMsgId(msgId);
    }

    public VEvent(String msg) {
        setMsg(msg);
    }

    public VEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    /**
     * Setting either message also sets isToast, so the int and String constructors mark the event
     * as a toast.
     */
    public void setMsg(String msg) {
        this.msg = msg;
        isToast = true;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
        isToast = true;
    }


}
