/*
 * Watches each global layout of the decor view and compares the visible frame with the root height
 * to infer whether the keyboard is up and how tall it is. It reports only changes. Toggling goes
 * through InputMethodManager.
 */
package com.solbetro.develop.library.tools.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * 描述：软键盘工具
 */
public class VMIME {

    /**
     * 监听软键盘的显示与隐藏，只在状态或高度变化时回调；需要窗口 adjustResize
     */
    public static void setIMEListener(Activity activity, final OnIMEListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // State is kept per registration. It starts as hidden with height 0, so a first layout
            // with no keyboard reports nothing.
            private boolean lastShow = false;
            private int lastHeight = 0;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int rootHeight = decorView.getRootView().getHeight();
                int imeHeight = rootHeight - rect.bottom;
                // A gap of a quarter of the screen is the keyboard, less is a navigation bar.
                boolean isShow = imeHeight > rootHeight / 4;
                if (!isShow) {
                    imeHeight = 0;
                }
                if (isShow != lastShow || imeHeight != lastHeight) {
                    lastShow = isShow;
                    lastHeight = imeHeight;
                    listener.onIMEChange(isShow, imeHeight);
                }
            }
        });
    }

    /**
     * 切换软键盘显示状态，不需要获得焦点的输入框
     */
    @SuppressWarnings("deprecation")
    public static void toggleIME(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 软键盘变化回调接口
     */
    public static interface OnIMEListener {
        /**
         * @param isShow    是否显示
         * @param imeHeight 键盘高度（像素），隐藏时为 0
         */
        void onIMEChange(boolean isShow, int imeHeight);
    }
}
