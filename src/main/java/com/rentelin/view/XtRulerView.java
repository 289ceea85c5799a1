/*
 * A horizontally draggable 24-hour time ruler that is drawn entirely in onDraw. It shows a tick
 * every degreePer minutes spaced perWidth pixels apart, with optional labels, shaded blocks for
 * recorded time ranges, and a thick line at the current time. offset is the x position of today's
 * local midnight. Scroll gestures change offset, and onDraw clamps it before drawing. Timestamps
 * are turned into pixels relative to midnight, which is recomputed through Calendar on every call.
 * Only the two-argument constructor reads attributes and creates the gesture detector.
 */
package com.rentelin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.tj.telecom.R;

import java.util.ArrayList;
import java.util.Calendar;

public class XtRulerView extends HorizontalScrollView {

	private int height;

	private int width;

	/**
	 * Minutes represented by one small tick step.
	 */
	private int degreePer;

	/**
	 * Minutes between large ticks, rounded in onDraw to a whole multiple of degreePer.
	 */
	private int degreePerLager;

	/**
	 * Pixel distance between adjacent ticks.
	 */
	private int perWidth;

	private int degreeColor;

	private int degreeTextColor;

	private int degreeScaleColor;

	private int rulerBackgroundColor;

	private boolean showDegree;
	
	private boolean showLargerDegree;

	private GestureDetector gestureDetector;

	private float offset = 0;

	/**
	 * Millisecond [start, end] pairs that addRecord inserts, extends and merges in place.
	 */
	private ArrayList<long[]> recordsTime = new ArrayList<long[]>();

	private long current;
	

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// A rightward drag reports a negative distanceX, so offset grows and the ruler moves
			// right.
			offset -= distanceX;
			invalidate();
			return false;
		}
	};

	public XtRulerView(Context context) {
		super(context);
	}

	public XtRulerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RulerView);
		degreePer = typedArray.getInteger(
				0, 30);
		degreePerLager = typedArray.getInteger(
				1, 60);
		perWidth = typedArray.getInteger(2,
				100);
		showDegree = typedArray.getBoolean(
				3, false);
		showLargerDegree = typedArray.getBoolean(4,
				true);
		degreeColor = typedArray.getColor(
				5,
				Color.parseColor("#3e3e3e"));
		degreeTextColor = typedArray.getColor(
				6,
				Color.parseColor("#000000"));
		degreeScaleColor = typedArray.getColor(
				7,
				Color.parseColor("#ddff0000"));
		rulerBackgroundColor = typedArray.getColor(
				8,
				Color.parseColor("#ffff00"));
		typedArray.recycle();
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	public XtRulerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCurrent(long time) {
		current = time;
		invalidate();
	}

	public void scrollToCurrent(long time) {
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		long startMillis = c.getTimeInMillis();
		
		// Computes the offset that places time at the horizontal centre. With width 600, perWidth
		// 100, degreePer 30 and a time of 10:00, offMin = 90 - 600 = -510, giving offset -1700.
		// 10:00 then lands at -1700 + 2000 = 300. Before measuring, width is 0.
		float offMin = width / 2f / perWidth * degreePer - (time - startMillis )/1000f/60f;
		offset = (offMin/degreePer)*perWidth;
		invalidate();
	}

	public void scrollToCurrent() {
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		long startMillis = c.getTimeInMillis();
		
		float offMin = width / 2f / perWidth * degreePer - (current - startMillis )/1000f/60f;
		offset = (offMin/degreePer)*perWidth;
		invalidate();
		
	}

	public void clear() {
		recordsTime.clear();
	}

	/**
	 * 
	 * @param startTime
	 * @param endTime
	 */
	public void addRecord(long startTime, long endTime) {
		// Reversed ranges are ignored, while zero-length ranges are accepted.
		if (startTime > endTime) {
			return;
		}
		if (!recordsTime.isEmpty()){
			int index = -1;
			boolean contains = false;
			int nextIndex = -1;
			for (int i = 0; i < recordsTime.size(); i++) {
				long[] record = recordsTime.get(i);
				// The new range ends before this record. If no earlier record overlapped it, it is
				// inserted at this position.
				if (endTime < record[0]) {
					if (nextIndex == -1 && !contains) {
						index = i;
					}
					break;
				}
				// The new range ends exactly where this record starts, so the record's start is
				// pulled back and scanning stops.
				if (endTime == record[0]) {
					record[0] = startTime;
					contains = true;
					break;
				}
				// The new range starts at or before this record. If it reaches past the record's
				// end, the index is remembered so later records can be merged.
				if( (startTime<= record[0])){
					record[0] = startTime;
					if (endTime > record[1]) {
						nextIndex = i;
					}
					else{
						contains = true;
					}
				}
				else if((startTime > record[0]) && (startTime <= record[1])){
				
					// The new range starts inside this record, and it is either covered or needs
					// merging forward.
					if(endTime <= record[1]){
						contains = true;
					}	
					else{
						nextIndex = i;
					}
				}
			}
			if (index != -1) {
				recordsTime.add(index,new long[]{startTime,endTime});
				return;
			}
			
			// Folds later records into the one at nextIndex. Records the new range fully covers
			// are queued for removal, and one it partly overlaps donates its end. For example,
			// adding [15,35] to [10,20],[30,40] yields [10,40].
			if(nextIndex != -1){
				if(recordsTime.size()>nextIndex+1){
					int next = nextIndex+1;
					ArrayList<Integer> arrs = new ArrayList<Integer>();
					for(int i = next ; i<recordsTime.size() ; i++){
						long[] tmp = recordsTime.get(i);
						if(endTime < tmp[0] ){
							long[] nextTmp = recordsTime.get(nextIndex);
							nextTmp[1] = endTime;
							break;
						}
						else if(endTime <= tmp[1]){
							recordsTime.get(nextIndex)[1] = tmp[1];
							arrs.add(0, i);
							break;
						}
						else{
							arrs.add(0, i);
						}
					}
					
					if(!arrs.isEmpty()){
						// If the new end lies beyond the last record, it becomes the merged
						// record's end.
						long[] tmpEnd = recordsTime.get(recordsTime.size()-1);
						if(endTime>tmpEnd[1]){
							recordsTime.get(nextIndex)[1] = endTime;
						}
						// 索引按降序排列，逐个按位置删除
						for(Integer i : arrs){
							recordsTime.remove(i.intValue());
						}	
					}
				}
				else{
					// The overlapping record is the last one, so only its end needs extending.
					long[] nextTmp = recordsTime.get(nextIndex);
					nextTmp[1] = endTime;
				}
				return;
			}
			
			// Reached when the range overlaps nothing and lies after every record, so it is
			// appended.
			if(!contains){
				recordsTime.add(new long[] { startTime, endTime });
			}

		}else{
			recordsTime.add(new long[] { startTime, endTime });
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(3);
		paint.setColor(rulerBackgroundColor);
		canvas.drawRect(0, 0, width, height, paint);

		// Tick steps in a day of 1440 minutes, for example 48 when degreePer is 30.
		int num = 1440 / degreePer;
		if (degreePerLager < degreePer) {
			degreePerLager = degreePer;
		}
		// Rounds the large interval down to a multiple of degreePer, so 70 becomes 60 and count
		// becomes 2.
		degreePerLager = (degreePerLager / degreePer) * degreePer;
		int count = degreePerLager / degreePer;
		// Keeps midnight from moving right of the view's centre.
		if (offset > width / 2) {
			offset = width / 2;
		}

		// Keeps the day's end from leaving the right edge. With 48 ticks of 100 px and width 600,
		// offset cannot go below -4200.
		if (-offset > perWidth * num - width) {
			offset = -num * perWidth + width;
		}

		// 画刻度
		paint.setColor(degreeColor);
		// Includes i == num, which draws a closing tick at 24:00. The label loop stops one short
		// of it.
		for (int i = 0; i <= num; i++) {
			if (i % count == 0) {
				// 大刻度
				canvas.drawLine(offset + perWidth * i, 0, offset + perWidth * i,
						height / 2, paint);
			} else {
				// 小刻度
				canvas.drawLine(offset + perWidth * i, 0, offset + perWidth * i,
						height / 3, paint);
			}
		}

		// 画刻度文字
		paint.setColor(degreeTextColor);
		paint.setTextSize(14);

		TextPaint fontPaint = new TextPaint();
		fontPaint.setTextSize(14);
		float textWidth = fontPaint.measureText("00:00");

		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		long startMillis = c.getTimeInMillis();

		for (int i = 0; i < num; i++) {
			if (i != 0) {
				// The calendar advances one step per tick, so the label at index i reads midnight
				// plus i·degreePer minutes.
				c.add(Calendar.MINUTE, degreePer);
			}
			int hour;
			int minute;
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
			String time = String.format("%02d", hour) + ":"
					+ String.format("%02d", minute);
			if (i % count == 0) {
				// 大刻度
				if(showLargerDegree){
				// Subtracting half the measured text width centres the label under its tick.
				canvas.drawText(time, offset + perWidth * i - textWidth / 2,
						height / 2 + 20, paint);
				}

			} else {
				// 小刻度
				if(showDegree){
				canvas.drawText(time, offset + perWidth * i - textWidth / 2,
						height / 3 + 20, paint);
				}

			}
		}

		if (!recordsTime.isEmpty()) {
			paint.setColor(Color.parseColor("#aa00ff00"));
			for (long[] record : recordsTime) {
				float starMillis = record[0] - startMillis;
				float min = starMillis / 1000f / 60f;
				float startWidth = (min / degreePer) * perWidth;

				float endSecond = record[1] - startMillis;
				float endMin = endSecond / 1000f / 60f;
				// Only the end is capped at midnight, and ranges from other days are placed
				// relative to today's midnight.
				if (endMin > 1440) {
					endMin = 1440;
				}
				float endWidth = (endMin / degreePer) * perWidth;
				canvas.drawRect(offset + startWidth, 0, offset + endWidth,
						height, paint);
			}
		}

		
		// 当前时间线
		paint.setStrokeWidth(10);
		paint.setColor(degreeScaleColor);
		// The current-time line uses the same minutes-to-pixels conversion as the records.
		canvas.drawLine(offset+(current - startMillis )/1000f/60f/degreePer * perWidth, 0, offset+(current - startMillis )/1000f/60f/degreePer * perWidth, height,
				paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Uses the spec size rather than the measured size, so width and height are zero until the
		// first measure.
		width = View.MeasureSpec.getSize(widthMeasureSpec);
		height = View.MeasureSpec.getSize(heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed, and super.onTouchEvent is never called, so only the gesture
		// detector moves the ruler.
		performClick();
		gestureDetector.onTouchEvent(event);
		return true;
	}

}
