/*
 * Draws a horizontal scale of total vertical lines, colours the first current lines with the
 * select colour, and writes current as text just past the last line. Colours, sizes and counts
 * come from the SalceView styleable attributes, with pixel defaults. onSizeChanged derives the
 * drawable area and the gap between lines, and onDraw lays the lines out from the left padding.
 */
package com.rentelin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tj.telecom.R;

public class SalceView extends View {  
  
    private int total ; // 刻度总数  
    private int current ; // 获取当前进度  
  
  
    private final static int DEFAULT_TOTAL = 20 ; // 默认刻度总数  
    private final static int DEFAULT_CURRENT = 10 ; // 默认当前刻度  
    private final static int DEFAULT_SCALE_COLOR = Color.WHITE ; // 刻度颜色  
    private final static int DEFAULT_SELECT_COLOR = Color.YELLOW ; // 默认选中刻度的颜色  
    private final static int DEFAULT_TEXT_COLOR = Color.WHITE ; // 默认文字颜色  
    private final static int DEFAUL_SCALE_WIDTH = 2 ; // 默认刻度宽度  
    private final static int DEFAULT_TEXT_MARGIN = 5 ; //文字离最后一条刻度的距离  
    private final static int DEFAULT_TEXT_SIZE = 20 ; // 默认字体大小  
  
    private int scaleColor , selectColor ; // 刻度颜色 , 选中后的颜色  
    private int textColor ; // 文字颜色  
    private int scaleWidth ; // 刻度宽度  
    private int textSize ; // 字体大小  
    private int textMargin ; // 文字离刻度的距离  
  
    private int width ; // 最大宽度  
    private int height ; // 刻度尺高度  
    private int space ; // 刻度之间的间隙  
  
    private Paint mPaint ; // 画刻度和文字的画笔  
  
    /**
     * Redraws at once. A value above total colours every line, while the text shows the value as
     * given.
     */
    public void setCurrent(int current) {
		this.current = current;
		invalidate();
	}
	/**
	 * Unlike setCurrent, this neither redraws nor updates space, which only onSizeChanged derives
	 * from total.
	 */
	public void setTotal(int total) {
		this.total = total;
	}
	public SalceView(Context context, AttributeSet attrs) {  
        this(context, attrs, 0);  
    }  
  
    public SalceView(Context context, AttributeSet attrs, int defStyleAttr) {  
        super(context, attrs, defStyleAttr);  
        // 读取属性  
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs , R.styleable.SalceView);  
        // The defaults are used as raw pixels, unscaled by screen density.
        scaleWidth = mTypedArray.getDimensionPixelSize(R.styleable.SalceView_scaleWidth, DEFAUL_SCALE_WIDTH) ;  
        textMargin = mTypedArray.getDimensionPixelSize(R.styleable.SalceView_textMargin, DEFAULT_TEXT_MARGIN) ;  
        textSize = mTypedArray.getDimensionPixelSize(R.styleable.SalceView_scaleTextSize, DEFAULT_TEXT_SIZE) ;  
        textColor = mTypedArray.getColor(R.styleable.SalceView_scaleTextColor, DEFAULT_TEXT_COLOR) ;  
        total = mTypedArray.getInteger(R.styleable.SalceView_total, DEFAULT_TOTAL) ;  
        current = mTypedArray.getInteger(R.styleable.SalceView_current, DEFAULT_CURRENT) ;  
        selectColor = mTypedArray.getColor(R.styleable.SalceView_selectColor, DEFAULT_SELECT_COLOR) ;  
        scaleColor = mTypedArray.getColor(R.styleable.SalceView_scaleColor, DEFAULT_SCALE_COLOR) ;  
        mTypedArray.recycle() ;  
  
        mPaint = new Paint() ;  
        mPaint.setStyle(Paint.Style.FILL);  
        mPaint.setAntiAlias(true);  
    }  
  
    public SalceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {  
        this(context, attrs, defStyleAttr);  
    }  
  
    @Override  
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
        super.onSizeChanged(w, h, oldw, oldh);  
        // A zero size leaves the previous width, height and space in place.
        if(w == 0 || h == 0 ) return ; // 宽高是0，返回  
        // 得到最大的宽度和高度  
        this.height = h - getPaddingTop() - getPaddingBottom() ;  
        this.width = w - getPaddingLeft() - getPaddingRight() ;  
  
        // 计算空隙  
        space = total > 1 ? (width - textMargin - height - total * scaleWidth - 20) / (total - 1) : 0 ;  
        // A negative gap is clamped to 0, so each line is placed at or right of the one before.
        if(space < 0) {  
            space = 0 ;  
        }  
    }  
  
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        // Uses default measuring, so wrap_content takes all the space the parent offers.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
    }  
  
  
    @Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
        drawScaleLine(canvas, total, current, scaleWidth, space, getPaddingLeft());  
    }  
  
    private void drawScaleLine(Canvas canvas, int scaleNum, int currValue, int scaleWidth, int space, int paddingLeft) {  
        int color ; // 定义线条的颜色  
        // Starting one step left of the padding makes the first increment land on the left
        // padding. Line i then sits at paddingLeft + i*(scaleWidth+space), for example 0, 12, 24
        // with width 2 and space 10.
        int startX = getPaddingLeft()  - scaleWidth - space; // 起始x坐标  
        for(int i = 0 ; i < scaleNum ; i ++ ) {  
            color = scaleColor ;  
            if(i < currValue) {  
                color = selectColor ;  
            }  
            startX += scaleWidth + space ;  
            drawLine(canvas, startX, getPaddingTop(), startX, getPaddingTop() + height, color) ;  
        }  
        // The text baseline is the bottom of the lines. With no lines, x stays at paddingLeft -
        // scaleWidth - space + textMargin.
        drawText(canvas, startX + textMargin, getPaddingTop() + height, textSize, textColor, currValue + "");  
    }  
  
    /** 
     * 画线 
     */  
    private void drawLine(Canvas canvas, int sx, int sy, int ex, int ey, int color) {  
        // The stroke width is set on every call because drawText changes it on the shared Paint.
        mPaint.setStrokeWidth(scaleWidth);  
        mPaint.setColor(color);  
        canvas.drawLine(sx, sy, ex, ey, mPaint);  
    }  
    /** 
     * 画文字 
     */  
    private void drawText(Canvas canvas, int x, int y, int textSize, int textColor, String text) {  
        mPaint.setStrokeWidth(2);  
        mPaint.setColor(textColor);  
        // Text size is in pixels, taken from scaleTextSize or the default of 20.
        mPaint.setTextSize(textSize);  
        canvas.drawText(text, x, y, mPaint); // 画当前进度的数  
    }  
  
}
