/*
 * Draws a circular progress ring: a background circle, a centred text for the current value, and a
 * coloured arc whose sweep follows progress from 0 to 100. Values above 100 show fixed texts
 * instead, and exactly 200 shows a full green ring. setProgress stores the value and invalidates,
 * and onDraw reads it on the next frame.
 */
package com.rentelin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.tj.telecom.R;

/**
 * 圆形进度条
 */
public class CircleProgress extends View {
    /**
     * 下载成功完成后，定义的显示值
     */
    public static final int DOWNLOAD_COMPLETE = 200;
    private Paint paint = new Paint(); // 创建画笔
    float progress; // 进度
    private int roundColor; // 圆环颜色
    private int progressColor; // 进度条颜色
    private int textColor; // 显示的文字颜色
    private float textSize; // 文字大小
    private float roundWidth; // 圆环宽度

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取自定义属性和默认值
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);
        roundColor = attributes.getColor(0, Color.GRAY);
        progressColor = attributes.getColor(1, Color.RED);
        textColor = attributes.getColor(2, Color.RED);
        textSize = attributes.getDimension(3, 15);
        roundWidth = attributes.getDimension(4, 15);
        attributes.recycle();  // 用完后释放资源
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the width serves as both x and y of the centre, so the ring fits only when the view
        // is at least as tall as it is wide.
        int centre = getWidth() / 2; // 获取圆心的x坐标
        // Subtracting half the stroke puts the stroke's outer edge on the view edge; width 200 and
        // ring width 15 give centre 100 and radius 92.
        int radius = (int) (centre - roundWidth / 2); // 圆环的半径

        /** 画圆环的背景部分 */
        paint.setColor(roundColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); // 画出圆环
        /** 画百分比 */
        int per = (int) (progress / 100.0 * 100.0); // 中间的进度百分比，先转换成float在进行除法运算，不然都为0
        if (progress > 0) {
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize); // 设置字体大小
            paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体加粗
            String drawText;
            // Below 101 the text is the percentage; from 101 to under 105 it is one fixed text,
            // and from 105 on another. At 0 or below no text is drawn.
            if (progress < 101) {
                drawText = per + "%";
            } else if (progress < 105) {
                drawText = "\u8f6c\u7801\u4e2d...";
            } else {
                drawText = "\u5b8c\u6210";
            }
            float textWidth = paint.measureText(drawText); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
            canvas.drawText(drawText, centre - textWidth / 2, centre + roundWidth / 2 , paint); // 画出进度百分比
        }
        /** 设置进度是实心还是空心 */
        paint.setColor(progressColor); // 设置进度的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        RectF oval;
        // 200 draws a full green ring. Values up to 100 sweep 360 * progress / 100 degrees from
        // the 3 o'clock position, so 25 gives 90. Other values above 100 leave only the background
        // ring.
        if (progress == DOWNLOAD_COMPLETE) {
            paint.setColor(Color.GREEN);
            oval = new RectF(roundWidth / 2, roundWidth / 2, centre * 2 - roundWidth / 2, centre * 2 - roundWidth / 2);
            canvas.drawArc(oval, 0, 360, false, paint); // 根据进度画圆弧
        } else if (progress < 101) {
            oval = new RectF(roundWidth / 2, roundWidth / 2, centre * 2 - roundWidth / 2, centre * 2 - roundWidth / 2); // 用于定义的圆弧的形状和大小的界限
            canvas.drawArc(oval, 0, 360 * (progress / 100), false, paint); // 根据进度画圆弧
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
