/*
 * Handles JPush callbacks for tag and alias operations and records each successful set in shared
 * preferences. Each callback checks the error code first. It then matches the sequence number
 * against the request codes that MyPushManager passes when it sets or removes. Only a successful
 * set stores isSetTags or isSetAlias as true, and MyPushManager reads these flags to skip repeated
 * requests. Removals and failures are only logged.
 */
package com.dorravio.sinovery.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.solbetro.develop.library.tools.utils.VMLog;
import com.solbetro.develop.library.tools.utils.VMSPUtil;

/**
 * describe: 推送附加功能
 */
public class MyJPushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        int errorCode = jPushMessage.getErrorCode();
        if (errorCode == 0) {// 错误码为0，表示成功
            // Sequence PUSH_REQ_SET (0) marks a set request; once true is stored, later setTags
            // calls send nothing.
            if (jPushMessage.getSequence() == MyPushManager.PUSH_REQ_SET) {// 0表示设置标记
                VMLog.i("set push tags success");
                VMSPUtil.put("isSetTags", true);
            } else if (jPushMessage.getSequence() == MyPushManager.PUSH_REQ_REMOVE) {// 1表示删除标记
                VMLog.i("remove push tags success");
            }
        } else {
            // A failed request leaves the stored flag as it was, so if it was false a later set
            // call is sent again.
            VMLog.e("set push tags failed! errorCode:%d", errorCode);
        }

        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        int errorCode = jPushMessage.getErrorCode();
        if (errorCode == 0) {// 错误码为0，表示成功
            if (jPushMessage.getSequence() == MyPushManager.PUSH_REQ_SET) {// 0表示设置标记
                VMLog.i("set push alias success");
                // A stored true makes later setAlias calls send nothing until removeAlias clears
                // it.
                VMSPUtil.put("isSetAlias", true);
            } else if (jPushMessage.getSequence() == MyPushManager.PUSH_REQ_REMOVE) {// 1表示删除标记
                VMLog.i("remove push alias success");
            }
        } else {
            VMLog.e("set push alias failed! errorCode:%d", errorCode);
        }

        super.onAliasOperatorResult(context, jPushMessage);
    }
}
