/*
 * A Button that shows a five-second countdown after its label and calls a listener when it runs
 * out. One main-looper Handler reposts the tick each second. startTimer restarts the countdown,
 * and detaching cancels it without calling back.
 */
package com.solbetro.develop.library.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 描述：倒计时按钮，如启动页跳过按钮，显示剩余秒数，到时回调
 */
@SuppressLint("AppCompatCustomView")
public class VMTimerBtn extends Button {
    // 倒计时秒数
    private static final int TIMER_SECONDS = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimerListener timerListener;
    // 倒计时前的文字，如“跳过”
    private CharSequence originalText;
    // 剩余秒数
    private int remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Decrements before showing. The start shows 5s and later ticks show 4s down to 1s;
            // the fifth tick, five seconds in, reaches 0 and calls onTimeOut, and the text stays
            // at 1s.
            remaining--;
            if (remaining > 0) {
                showTime();
                handler.postDelayed(this, 1000);
            } else if (timerListener != null) {
                timerListener.onTimeOut();
            }
        }
    };

    public VMTimerBtn(Context context) {
        this(context, null);
    }

    public VMTimerBtn(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public VMTimerBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 开始倒计时，在主线程调用；回调在结束时才读取监听
     */
    public void startTimer() {
        handler.removeCallbacks(tick);
        // Kept from the first start only, so a restart does not append a second count to a label
        // such as "label 3s".
        if (originalText == null) {
            originalText = getText();
        }
        remaining = TIMER_SECONDS;
        showTime();
        handler.postDelayed(tick, 1000);
    }

    /**
     * 设置倒计时监听，传 null 不再回调
     */
    public void setTimerListener(TimerListener listener) {
        this.timerListener = listener;
    }

    private void showTime() {
        // trim drops the leading space when the label is empty, giving "5s".
        setText((originalText + " " + remaining + "s").trim());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the pending tick is cancelled; the listener is not called and the text keeps the
        // last count.
        handler.removeCallbacks(tick);
    }

    /**
     * 倒计时结束回调接口
     */
    public static interface TimerListener {
        void onTimeOut();
    }
}
