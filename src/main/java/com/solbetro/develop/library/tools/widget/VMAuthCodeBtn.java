/*
 * A Button that, once started, disables itself, counts down sixty seconds in its text, then
 * re-enables and restores its earlier text. All state is touched on the main thread through one
 * main-looper Handler that reposts the tick each second. Detaching from the window cancels the
 * countdown.
 */
package com.solbetro.develop.library.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 描述：验证码发送按钮，发送后禁用并倒计时，结束后恢复
 */
@SuppressLint("AppCompatCustomView")
public class VMAuthCodeBtn extends Button {
    // 倒计时秒数
    private static final int COUNT_DOWN_SECONDS = 60;

    /**
     * Main-looper handler: every tick and view update runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // 倒计时前的文字
    private CharSequence originalText;
    // 剩余秒数
    private int remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Shows the current count, then decrements. "60s" comes first and "1s" last; the tick
            // after "1s" finds 0 and restores the button, about 60 seconds in all.
            if (remaining > 0) {
                setText(remaining + "s");
                remaining--;
                handler.postDelayed(this, 1000);
            } else {
                stopCountDown();
            }
        }
    };

    public VMAuthCodeBtn(Context context) {
        this(context, null);
    }

    public VMAuthCodeBtn(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public VMAuthCodeBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 开始倒计时，可在任意线程调用
     */
    public void startCountDown() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Drops a pending tick so a restart does not run two tick chains.
                handler.removeCallbacks(tick);
                // Captured only when idle, so restarting mid-countdown keeps the real label
                // instead of e.g. "42s".
                if (originalText == null) {
                    originalText = getText();
                }
                remaining = COUNT_DOWN_SECONDS;
                setEnabled(false);
                tick.run();
            }
        });
    }

    /**
     * 结束倒计时，恢复按钮
     */
    private void stopCountDown() {
        handler.removeCallbacks(tick);
        remaining = 0;
        setEnabled(true);
        if (originalText != null) {
            setText(originalText);
            originalText = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopCountDown();
    }
}
