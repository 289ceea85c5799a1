/*
 * Plays a local video file whose path comes in the launching intent. It draws onto a SurfaceView
 * and has a play/pause button, a seek bar, and elapsed and total time labels. onCreate builds the
 * views before it creates the MediaPlayer, which is then prepared asynchronously. Only after
 * onPrepared sets prepared do the button, the seek bar, pause-on-leave and the progress loop act
 * on the player. A repeating runnable posted to handler moves the seek bar during playback, and
 * onDestroy removes that runnable before it releases the player.
 */
package com.rentelin.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.util.MyLogger;
import com.rentelin.util.ToastUtils;

import java.util.Locale;

/**
 * 播放本地视频文件，路径来自extra "videoFilePath"
 */
public class VideoActivity extends BaseActivity {
	/** 进度刷新间隔(ms) */
	private static final int PROGRESS_INTERVAL = 500;

	private SurfaceView surfaceView;
	private ImageButton ibPlay;
	private SeekBar sbVideo;
	private TextView tvTime, tvLength;
	private MediaPlayer mediaPlayer;
	/**
	 * Set once in onPrepared and never reset. It guards the playback calls, so they do nothing if
	 * setDataSource or preparation failed.
	 */
	private boolean prepared = false;

	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (prepared && mediaPlayer.isPlaying()) {
				int position = mediaPlayer.getCurrentPosition();
				sbVideo.setProgress(position);
				tvTime.setText(formatTime(position));
			}
			// Reposts itself every 500 ms whether or not playback is running, so the loop keeps
			// going through pauses and after completion until onDestroy removes it.
			handler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		initView();
		String videoFilePath = getIntent().getStringExtra("videoFilePath");
		MyLogger.hLog().i("videoFilePath:" + videoFilePath);
		initPlayer(videoFilePath);
	}

	private void initView() {
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		ibPlay = (ImageButton) findViewById(R.id.ib_play);
		sbVideo = (SeekBar) findViewById(R.id.sb_video);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvLength = (TextView) findViewById(R.id.tv_length);
		findViewById(R.id.iv_back).setOnClickListener(this);
		ibPlay.setOnClickListener(this);
		sbVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags update the label here, because the progress loop sets the label
				// itself when it moves the bar.
				if (fromUser) {
					tvTime.setText(formatTime(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks once, when the finger is lifted. The bar's value is in milliseconds
				// because setMax received the duration.
				if (prepared) {
					mediaPlayer.seekTo(seekBar.getProgress());
				}
			}
		});
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The surface is created after layout, later than onCreate, so mediaPlayer already
				// exists when this runs.
				mediaPlayer.setDisplay(holder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				mediaPlayer.setDisplay(null);
			}
		});
	}

	private void initPlayer(String videoFilePath) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				sbVideo.setMax(mp.getDuration());
				tvLength.setText(formatTime(mp.getDuration()));
				mp.start();
				ibPlay.setImageResource(R.drawable.stop);
				handler.post(progressRunnable);
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				ibPlay.setImageResource(R.drawable.play);
				// The progress loop stops updating once isPlaying is false, so completion snaps
				// the bar and label to the full length, e.g. 02:05 for a 125000 ms video.
				sbVideo.setProgress(sbVideo.getMax());
				tvTime.setText(formatTime(sbVideo.getMax()));
			}
		});
		try {
			mediaPlayer.setDataSource(videoFilePath);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// On failure prepared stays false, so the play button, seek bar and pause logic stay
			// inert and only the toast shows.
			e.printStackTrace();
			ToastUtils.showToast("视频无法播放");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.ib_play:
				if (!prepared) {
					break;
				}
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					ibPlay.setImageResource(R.drawable.play);
				} else {
					mediaPlayer.start();
					ibPlay.setImageResource(R.drawable.stop);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			ibPlay.setImageResource(R.drawable.play);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(progressRunnable);
		mediaPlayer.release();
	}

	@Override
	protected void onLogin(boolean loginSuccess, String msg) {
		// 全屏播放页没有状态提示栏
	}

	/** 毫秒 → mm:ss */
	private static String formatTime(int mills) {
		// Integer division drops the milliseconds: 125900 ms gives 125 s, shown as 02:05. Minutes
		// are not capped, so 6000000 ms gives 100:00.
		int seconds = mills / 1000;
		return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
	}
}
