package com.dorravio.sinovery.widget.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.sinovery.R;
import com.solbetro.develop.library.tools.utils.VMColorUtil;
import com.solbetro.develop.library.tools.utils.VMDimenUtil;

/**
 * Description: 自定义 tag 标签
 */
public class VTagView extends LinearLayout {

    // Tag 文本显示
    private TextView textView;
    private Context context;

    public VTagView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.widget_tag, this);
        textView = findViewById(R.id.text_tag);

        // 设置随机背景色 (mutated, so that tags sharing the shape keep their own colour)
        GradientDrawable shapeBackground = (GradientDrawable) textView.getBackground().mutate();
        shapeBackground.setColor(Color.parseColor(VMColorUtil.getRandomColor()));
    }

    public void setTagText(String tagText) {
        textView.setText(tagText);
    }

    /**
     * sizeId is a dimension resource id, resolved to pixels and set as pixels.
     */
    public void setTagTextSize(int sizeId) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, VMDimenUtil.getDimenPixel(sizeId));
    }
}
