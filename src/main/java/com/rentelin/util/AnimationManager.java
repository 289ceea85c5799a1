/*
 * Plays short property animations on views: a like burst with an optional button pulse, a gift
 * fade-in and fade-out, and a three-second fade-out of a preview image. The like animation reuses
 * one AnimatorSet per instance and will not start again while it is still running. The preview
 * fade lives in a static animator shared by all callers, so showing, pausing and resuming act on
 * whichever preview was started last.
 */
package com.rentelin.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationManager {

	private  AnimatorSet mLikeAnimatorSet;
	/**
	 * Static, so only one preview fade exists at a time across every instance;
	 * showPreviewIvAnimation replaces it, and the pause and resume methods act on it.
	 */
	private static ObjectAnimator previewAnim;

	public AnimationManager() {
		mLikeAnimatorSet = new AnimatorSet();
	}

	public void likeAnimation(final View likeView, View mSendLikeBtn) {

		if (likeView != null) {
			// 如果按钮动画正在播放中，则不再播放点赞动画
			if (mLikeAnimatorSet.isStarted() || mLikeAnimatorSet.isRunning()) {
				// Returning here also skips the button pulse below, so a tap during a running like
				// animates nothing.
				return;
			}
			// 开始点赞动画
			likeView.setVisibility(View.VISIBLE);

			// 缩放动画开始方法
			AnimatorSet startAnimator = new AnimatorSet();
			ObjectAnimator tvXScaleObjectAnimatorstart = ObjectAnimator
					.ofFloat(likeView, View.SCALE_X, 0.5f, 1.4f, 1.0f);
			tvXScaleObjectAnimatorstart.setDuration(300);
			ObjectAnimator tvYScaleObjectAnimatorStart = ObjectAnimator
					.ofFloat(likeView, View.SCALE_Y, 0.5f, 1.4f, 1.0f);
			tvYScaleObjectAnimatorStart.setDuration(300);
			ObjectAnimator tvAlphaAnimatorStart = ObjectAnimator.ofFloat(
					likeView, View.ALPHA, 0f, 1f);
			tvAlphaAnimatorStart.setDuration(300);
			startAnimator.playTogether(tvXScaleObjectAnimatorstart,
					tvYScaleObjectAnimatorStart, tvAlphaAnimatorStart);

			// 缩放动画结束方法
			AnimatorSet endAnimator = new AnimatorSet();
			ObjectAnimator tvXScaleObjectAnimatorEnd = ObjectAnimator.ofFloat(
					likeView, View.SCALE_X, 1f, 0.5f);
			tvXScaleObjectAnimatorEnd.setDuration(300);
			ObjectAnimator tvYScaleObjectAnimatorEnd = ObjectAnimator.ofFloat(
					likeView, View.SCALE_Y, 1f, 0.5f);
			tvYScaleObjectAnimatorEnd.setDuration(300);
			ObjectAnimator tvAlphaAnimatorEnd = ObjectAnimator.ofFloat(likeView,
					View.ALPHA, 1f, 0f);
			tvAlphaAnimatorEnd.setDuration(300);
			endAnimator.playTogether(tvXScaleObjectAnimatorEnd,
					tvYScaleObjectAnimatorEnd, tvAlphaAnimatorEnd);
			// With the 800 ms delay, the shrink to half size and the fade-out run from 800 to 1100
			// ms, so the view stays fully shown for about 500 ms after the 300 ms pop-in.
			endAnimator.setStartDelay(800);
			// 加入监听关闭动画
			endAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) {

				}

				@Override
				public void onAnimationRepeat(Animator arg0) {

				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					// Hiding the view after the fade stops the invisible view from taking layout
					// space; the next like shows it again.
					likeView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator arg0) {

				}
			});

			mLikeAnimatorSet.playTogether(startAnimator, endAnimator);
		}
		if (mSendLikeBtn != null) {
			AnimatorSet mLikeBtnAnimatorSet = new AnimatorSet();
			ObjectAnimator scaleXAnimatorBtn = ObjectAnimator.ofFloat(
					mSendLikeBtn, View.SCALE_X, 1f, 1.4f, 1.0f);
			scaleXAnimatorBtn.setDuration(300);
			ObjectAnimator scaleYAnimatorBtn = ObjectAnimator.ofFloat(
					mSendLikeBtn, View.SCALE_Y, 1f, 1.4f, 1.0f);
			scaleYAnimatorBtn.setDuration(300);

			mLikeBtnAnimatorSet.playTogether(scaleXAnimatorBtn,
					scaleYAnimatorBtn);
			mLikeAnimatorSet.playTogether(mLikeBtnAnimatorSet);
		}

		// Starts only when something was added to the set, so a call with two null views does
		// nothing.
		if (likeView != null || mSendLikeBtn != null) {
			mLikeAnimatorSet.start();
		}

	}
	/**
	 *
	 * @Description : Gift animation
	 * @param girfView
	 */
	public  void showGiftAnimation( final View girfView){
		girfView.setVisibility(View.VISIBLE);
		ObjectAnimator gifts = ObjectAnimator.ofFloat(girfView, View.ALPHA, 0f, 1f);
		gifts.setDuration(1000);
		gifts.start();
	}

	/**
	 *
	 * 预览图渐隐动画
	 *
	 * @param view
	 */
	public static ObjectAnimator showPreviewIvAnimation(View view) {
		if (previewAnim != null) {
			// end() jumps the previous fade to its final value, so an earlier preview is left
			// fully transparent before the new one starts.
			previewAnim.end();
		}

		view.clearAnimation();
		view.setVisibility(View.VISIBLE);
		previewAnim = ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 0f);
		previewAnim.setDuration(3000);
		previewAnim.start();
		return previewAnim;
	}

	public static void pausePreviewIvAnimation(View view) {
		// Only a running fade is paused, so calls made before any preview or after it has finished
		// are ignored.
		if (previewAnim != null && previewAnim.isRunning()) {
			previewAnim.pause();
		}
	}

	public static void startPreviewIvAnimation(View view) {
		if (previewAnim != null && previewAnim.isPaused()) {
			previewAnim.resume();
		}
	}

	/**
	 *
	 * @Description : Gift fade-out animation
	 * @param girfView
	 */
	public  void cancelGiftAnimation( final View girfView, final Animator.AnimatorListener animator){
		// Fades from opaque to transparent over one second without changing visibility; a caller
		// that needs the view hidden can do it in the optional listener.
		ObjectAnimator gifts = ObjectAnimator.ofFloat(girfView, View.ALPHA, 1f, 0f);
		gifts.setDuration(1000);
		if (animator!=null) {
			gifts.addListener(animator);
		}
		gifts.start();


	}

}
