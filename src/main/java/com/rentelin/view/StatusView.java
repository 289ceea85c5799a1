/*
 * Draws a horizontal three-step progress indicator: three circles joined by two line segments,
 * with a text label above each circle and a bitmap below each completed one. init fixes the
 * colours, dip-based sizes and the left start position, and onSizeChanged derives the vertical
 * centre and the length of each connecting line from the view width. setStatus clamps the
 * completed-step count and triggers a redraw. onDraw then lays out each step from that count,
 * colouring completed steps and enlarging the circle of the most recently completed one.
 */
package com.rentelin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.tj.telecom.R;
import com.rentelin.util.DeviceUtil;

import java.util.Locale;

public class StatusView extends View {
	/**
	 * Number of connecting segments between the STATUS circles; it divides the free width in
	 * onSizeChanged and limits which steps draw a line after their circle.
	 */
	private static final int LINE_NUM = 2;
	private Paint mPaint;

	private int mStartX;

	private int mCenterY;

	private int mCircleRadius;

	/**
	 * Radius used only for the circle at index mCompleteCount - 1, so the latest completed step is
	 * drawn larger than the others.
	 */
	private int mCircleLatestRadius;
	private int mLineWidth;

	private int mUnCompleteColor;
	private int mCompleteColor;

	/**
	 * Count of completed steps, kept between 0 and STATUS by setStatus; 0 draws every step
	 * uncompleted.
	 */
	private int mCompleteCount;

	/**
	 * Only element 0 is read, and it stays 0, so it only supplies the sample string measured in
	 * init.
	 */
	private final float[] mStatusValues = new float[3];

	private int mSubLineLength;
	private int mValueSpacing;


	/**
	 * Reused bounds holder: init fills it from the formatted value string, and onDraw overwrites
	 * it with each label's bounds.
	 */
	private Rect mTextWidthRect;

	private Bitmap mCompleteBitmap;

	public static final int STATUS = 3;
	private String[] statusTxtArray = {"设置","重启","上线"};
	private int mStatusColor;

	public StatusView(Context context) {
		this(context, null);
	}

	public StatusView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StatusView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mTextWidthRect = new Rect();
		init();
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCenterY = (h) / 2;
		// Splits what remains after padding, the measured text width and three circle diameters
		// between the two lines; for example, width 300, no padding, text width 30 and radius 8
		// give (300 - 30 - 48) / 2 = 111.
		mLineWidth = (w - getPaddingLeft() - getPaddingRight() - mTextWidthRect.width() - mCircleRadius * 2 * STATUS) / LINE_NUM;
	}

	private void init() {
		mUnCompleteColor = getResources().getColor(R.color.time_line_default);
		mCompleteColor = getResources().getColor(R.color.topbar_background);
		mStatusColor = getResources().getColor(R.color.time_color);

		mCircleRadius = DeviceUtil.dip2px(getContext(),4);
		mCircleLatestRadius = DeviceUtil.dip2px(getContext(),7);
		mSubLineLength = DeviceUtil.dip2px(getContext(),3);

		mValueSpacing = DeviceUtil.dip2px(getContext(),8);

		mPaint = new Paint();
		mPaint.setColor(mUnCompleteColor);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(DeviceUtil.dip2px(getContext(),2));
		mPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
		mPaint.setTextSize(DeviceUtil.sp2px(getContext(), 14));
		String value = getValueString(mStatusValues[0]);
		mPaint.getTextBounds(value, 0, value.length(), mTextWidthRect);
		// Padding is read here at construction time, so mStartX does not follow padding changes
		// made later.
		mStartX = getPaddingLeft() + mTextWidthRect.width() / 2;

		mCompleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_ok);
	}

	public void setStatus(int completeCount) {
		// Out-of-range counts are clamped rather than rejected: -1 becomes 0 and 5 becomes 3.
		if(completeCount < 0)
			completeCount = 0;
		else if(completeCount > STATUS)
			completeCount = STATUS;
		mCompleteCount = completeCount;
		invalidate();
	}

	/**
	 * A non-empty string replaces the first step's label in this instance's array; null or empty
	 * keeps the current label.
	 */
	public void setStatus(int completeCount,String SetBtnStr){
		if(!TextUtils.isEmpty(SetBtnStr))
			statusTxtArray[0] = SetBtnStr;
		setStatus(completeCount);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int circleX;
		for(int i = 0;i < STATUS;i++){
			mPaint.setColor(mUnCompleteColor);
			// The latest completed circle is offset by its larger radius so its left edge still
			// sits where a normal circle's would.
			if(i == mCompleteCount - 1)
				circleX = mStartX + mCircleLatestRadius + (mLineWidth + mCircleRadius * 2) * i;
			else
				circleX = mStartX + mCircleRadius + (mLineWidth + mCircleRadius * 2) * i;
			if(i < mCompleteCount)
				mPaint.setColor(mCompleteColor);
			else
				mPaint.setColor(mUnCompleteColor);
			if(i == mCompleteCount - 1) {
				canvas.drawCircle(circleX, mCenterY, mCircleLatestRadius, mPaint);
			}else {
				canvas.drawCircle(circleX, mCenterY, mCircleRadius, mPaint);
			}

			if(i < mCompleteCount){
				int bitmapX = circleX - mCompleteBitmap.getWidth() / 2;
				// The bitmap's top edge is placed below the small circle's bottom by
				// mValueSpacing, whichever radius the circle was drawn with.
				int bitmapY = mCenterY + mCircleRadius + mValueSpacing;
				canvas.drawBitmap(mCompleteBitmap, bitmapX, bitmapY, mPaint);
			}

			if(!TextUtils.isEmpty(statusTxtArray[i])){
				mPaint.setColor(mStatusColor);
				mPaint.setTextSize(DeviceUtil.sp2px(getContext(), 10));
				mPaint.getTextBounds(statusTxtArray[i], 0, statusTxtArray[i].length(), mTextWidthRect);
				int valueX = circleX - mTextWidthRect.width() / 2;
				// Raises the text baseline above the circle by the radius, the spacing and half
				// the label height.
				int valueY = mCenterY - (mCircleRadius + mValueSpacing + mTextWidthRect.height() / 2);
				canvas.drawText(statusTxtArray[i], valueX, valueY, mPaint);
			}

			if(i < mCompleteCount - 1)
				mPaint.setColor(mCompleteColor);
			else
				mPaint.setColor(mUnCompleteColor);
			if(i < LINE_NUM){
				// The line after the enlarged circle starts beyond its wider diameter and is
				// shortened by mSubLineLength.
				if(i == mCompleteCount - 1){
					circleX = mStartX + (mCircleRadius * 2) * i + (mCircleLatestRadius * 2) +  mLineWidth * i;
					canvas.drawLine(circleX, mCenterY, circleX + mLineWidth - mSubLineLength, mCenterY, mPaint);
				}else{
					circleX = mStartX + (mCircleRadius * 2) * (i + 1) +  mLineWidth * i;
					canvas.drawLine(circleX, mCenterY, circleX + mLineWidth, mCenterY, mPaint);
				}
			}
		}
	}

	private String getValueString(float percent){
		// Uses the default locale, so the decimal separator, and with it the measured width,
		// depends on the device language.
		return String.format(Locale.getDefault(), "+%.2f", percent);
	}
}
