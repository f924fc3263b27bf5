/*
 * A Button that, while selected, draws a line along its bottom edge after its normal drawing,
 * using a thickness and color stored by two setters that take effect on the next draw.
 */
package com.solbetro.develop.library.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 描述：自定义选择器按钮
 */
@SuppressLint("AppCompatCustomView")
public class VMSelectedBtn extends Button {
    //底部线高度
    protected int underLineHeight;
    //底部线颜色
    protected int underLineColor;

    public VMSelectedBtn(Context context) {
        // Passes null attributes, so only the style's defaults apply.
        this(context, null);
    }

    public VMSelectedBtn(Context context, AttributeSet attrs) {
        // Uses the platform button style attribute as the default style.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public VMSelectedBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super so the line sits above the background and text.
        drawUnderline(canvas);
    }

    /**
     * 绘制底部线
     *
     * @param canvas 画布
     */
    private void drawUnderline(Canvas canvas) {
        // Unselected buttons draw nothing extra; the state comes from setSelected.
        if (!isSelected()) {
            return;
        }
        Paint paint = new Paint();
        // The stroke is centered on the line at y = getHeight(), so half of it lies below the
        // bottom edge; a height of 4 leaves 2 pixels inside.
        paint.setStrokeWidth(underLineHeight);// 描绘宽度
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(underLineColor);
        paint.setAntiAlias(true);
        // 画布使用视图自身坐标系
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
    }

    /**
     * 设置底部下划线颜色
     *
     * @param color 颜色
     */
    public void setUnderlineColor(int color) {
        // Only stored; it is read on the next draw.
        this.underLineColor = color;
    }

    /**
     * 设置底部下划线高度
     *
     * @param height 高度值
     */
    public void setUnderLineHeight(int height) {
        // Used directly as the stroke width in pixels.
        this.underLineHeight = height;
    }
}
