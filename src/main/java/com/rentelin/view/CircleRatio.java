/*
 * Draws a ring for a count out of a total: a background circle, a label, the count as online/all
 * with the online part in green, and an arc from 12 o'clock whose sweep is the ratio in percent.
 * setProgress(online, all) computes that percentage and the count text and invalidates; onDraw
 * reads them. The background and text colours come from colour resources at draw time; only the
 * arc colour comes from the attributes.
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
import com.rentelin.util.DeviceUtil;

public class CircleRatio extends View {
    /**
     * 下载成功完成后，定义的显示值
     */
    public static final int DOWNLOAD_COMPLETE = 200;
    private Paint paint; // 创建画笔
    float progress; // 进度
    private int roundColor; // 圆环颜色
    private int progressColor; // 进度条颜色
    private int textColor; // 显示的文字颜色
    private float textSize; // 文字大小
    private float roundWidth; // 圆环宽度
    private int widthSize;
    private int heightSize;
    private int online;
    private int all;
    private String drawText;

    private Context mContext;

    public CircleRatio(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleRatio(Context context) {
        this(context, null);
    }

    public CircleRatio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        paint = new Paint();
        // 获取自定义属性和默认值
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);
        roundColor = attributes.getColor(0, R.color.gray_pop);
        progressColor = attributes.getColor(1, Color.RED);
        textColor = attributes.getColor(2, Color.RED);
        textSize = attributes.getDimension(3, 30);
        roundWidth = attributes.getDimension(4, 15);
        attributes.recycle();  // 用完后释放资源

    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the shorter side so the ring fits in a non-square view; the ring sits at (centre,
        // centre), inside the top-left square.
        int centre = Math.min(getWidth(), getHeight()) / 2; // 获取圆心的x坐标
        int radius = (int) (centre - roundWidth / 2); // 圆环的半径

        /** 画圆环的背景部分 */
        paint.setColor(mContext.getResources().getColor(R.color.gray_pop)); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); // 画出圆环
        /** 画百分比 */
        int per = (int) (progress / 100.0 * 100.0); // 中间的进度百分比，先转换成float在进行除法运算，不然都为0
        if (progress >= 0) {
            paint.setStrokeWidth(0);
            paint.setColor(mContext.getResources().getColor(R.color.black));
            paint.setTextSize(DeviceUtil.sp2px(getContext(), 14)); // 设置字体大小
            paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体加粗
            // Before any setProgress, drawText is null and "0/0" is drawn in black. Assigning it
            // here sends later draws to the else branch, with online and all both 0.
            if (drawText == null) {
                drawText = "0/0";
                float textWidth = paint.measureText(drawText); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
                canvas.drawText(drawText, centre - textWidth / 2, centre + roundWidth * 2.5f, paint); // 画出进度百分比
            } else {

                float textWidth = paint.measureText(drawText); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
                float textWidthOnline = paint.measureText(online + "");

                // The count is drawn in two pieces so the online part can be green. The full
                // text's width centres the pair. "/all" is drawn first, in black, shifted right by
                // the width of the online number. Then the paint turns green and the online number
                // fills the gap. Example: online 3, all 7 centres "3/7" and shifts "/7" by the
                // width of "3".
                canvas.drawText("/" + all, centre - textWidth / 2 + textWidthOnline,
                        centre + roundWidth * 2.5f + 10, paint); // 画出进度百分比

                paint.setColor(mContext.getResources().getColor(R.color.green));
                canvas.drawText(online + "", centre - textWidth / 2, centre + roundWidth * 2.5f + 10, paint); // 画出进度百分比

            }
            paint.setColor(mContext.getResources().getColor(R.color.text_color3));
            paint.setTextSize(DeviceUtil.sp2px(getContext(), 12)); // 设置字体大小
            String text = "\u73b0\u573a\u4eba\u5458/\u6240\u6709\u4eba\u5458";
            float textWidth = paint.measureText(text); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
            // The label sits just above the centre line. The count's baseline is 2.5 ring widths
            // plus 10 px below the centre, which is 47.5 px for a ring width of 15.
            canvas.drawText(text, centre - textWidth / 2, centre + roundWidth * 0.5f -
                    DeviceUtil.sp2px(getContext(), 12) / 2, paint); // 画出进度百分比

        }
        /** 设置进度是实心还是空心 */
        paint.setColor(progressColor); // 设置进度的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        RectF oval;
        if (progress == DOWNLOAD_COMPLETE) {
            paint.setColor(Color.GREEN);
            oval = new RectF(roundWidth / 2, roundWidth / 2, centre * 2 - roundWidth / 2, centre * 2 - roundWidth / 2);
            // Start angle -90 begins the arc at 12 o'clock. 200 draws a full green ring, values up
            // to 100 a partial arc, and 101 to 199 or above 200 no arc.
            canvas.drawArc(oval, -90, 360, false, paint); // 根据进度画圆弧
        } else if (progress < 101) {
            oval = new RectF(roundWidth / 2, roundWidth / 2, centre * 2 - roundWidth / 2, centre * 2 - roundWidth / 2); // 用于定义的圆弧的形状和大小的界限
            canvas.drawArc(oval, -90, 360 * (progress / 100), false, paint); // 根据进度画圆弧
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(int online, int all) {
        this.online = online;
        this.all = all;

        drawText = online + "/" + all;
        if (all == 0) {
            progress = 0;
        } else {
            // Integer division drops the remainder: 3 of 7 gives 300 / 7 = 42. A total of 0 gives
            // 0 instead of dividing by zero. If online is above all, the value goes past 100 and
            // no arc is drawn.
            progress = online * 100 / all;
        }
        invalidate();

    }
}
