/*
 * A RelativeLayout that inflates a layout holding two labels and a SeekBar, then lets a Handler
 * advance the bar one step per second after start() is called. setTime sets the bar's maximum to
 * the span in whole seconds and fills the labels. In cost mode, the start label follows the
 * elapsed time as mm:ss each time progress changes. Dragging the bar cancels the pending tick and
 * stop() resets everything to zero. Only the two-argument constructor inflates the layout and
 * binds the views that the other methods use.
 */
package com.rentelin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tj.telecom.R;

public class XtMultiSeekBar extends RelativeLayout {

	private static final int TYPE_COST = 0;
	private static final int TYPE_TIME = 1;
	
	private TextView tvStart;

	private TextView tvEnd;

	private SeekBar sb;

	private OnProgressChangListener listener;

	/**
	 * Selects label formatting: TYPE_COST shows mm:ss text, and any other value shows raw
	 * timestamps.
	 */
	private int type;

	/**
	 * Mirrors the SeekBar position, so the ticker resumes from wherever a drag left it.
	 */
	private int progress = 0;

	private int max;

	private long startTime;

	private long endTime;

	private static final int PROGRESS = 0x0362;

	private boolean fromUser;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS:
				// Each tick increments progress, schedules another tick only while below the
				// maximum, then applies the value. With max 3, the ticks go 1, 2, 3 and then stop.
				progress++;
				if (progress < sb.getMax()) {
					this.sendEmptyMessageDelayed(PROGRESS, 1000);
				}
				sb.setProgress(progress);
				break;

			default:
				break;
			}
		};
	};

	public interface OnProgressChangListener {

		void onChangEnd(int progress, boolean fromUser);

		void onChanging(int progress, boolean fromUser);

	}

	public void setListener(OnProgressChangListener listener) {
		this.listener = listener;
	}

	public void setTime(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		// The span is truncated to whole seconds: 90500 ms gives max 90 and an end label of
		// "01:30". Minutes are not wrapped, so 3600 s shows "60:00".
		max = (int) ((this.endTime - this.startTime) / 1000);
		sb.setMax(max);
		String end =  String.format("%02d", max / 60) + ":" + String.format("%02d", max % 60);
		switch (type) {
		case TYPE_COST:
			tvStart.setText("00:00");
			tvEnd.setText(end);
			break;
		default:
			// Non-cost types show the type number and the raw millisecond value joined by "@".
			tvStart.setText(type + "@" + startTime);
			tvEnd.setText(type + "@" + endTime);
			break;
		}
	}

	public XtMultiSeekBar(Context context) {
		super(context);
	}

	public XtMultiSeekBar(final Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.multi_seek_bar, this);
		tvStart = (TextView) findViewById(R.id.tv_start);
		tvEnd = (TextView) findViewById(R.id.tv_end);
		sb = (SeekBar) findViewById(R.id.sb);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MultiSeekBar);
		// Reads the first attribute of the MultiSeekBar styleable, falling back to cost mode.
		type = typedArray.getInt(0,
				TYPE_COST);
		typedArray.recycle();
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (null != listener) {
					// fromUser here is whatever the last onProgressChanged recorded, not a value
					// from this touch.
					listener.onChangEnd(seekBar.getProgress(), fromUser);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				XtMultiSeekBar.this.progress = progress;
				XtMultiSeekBar.this.fromUser = fromUser;
				if (fromUser) {
					// A user drag halts the automatic ticking, and only another start() call
					// resumes it.
					mHandler.removeMessages(PROGRESS);
				}
				switch (type) {
				case TYPE_COST:
					String cost = String.format("%02d", progress / 60) + ":"
							+ String.format("%02d", progress % 60);
					tvStart.setText(cost);
					break;

				default:
					break;
				}

				if (null != listener) {
					listener.onChanging(progress, fromUser);
				}
			}
		});
	}

	public XtMultiSeekBar(final Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setType(int type) {
		this.type = type;
	}

	public void start() {
		// Each call queues its own self-renewing tick, so calling it while already running starts
		// a second chain.
		mHandler.sendEmptyMessageDelayed(PROGRESS, 1000);
	}

	public void stop() {
		mHandler.removeMessages(PROGRESS);
		progress = 0;
		sb.setProgress(0);
	}
}
