/*
 * Runs the frames of an AnimationDrawable shown in the view when it is set, attached or made
 * visible, and stops them when it is hidden, detached or replaced. Starting is deferred:
 * startFrames only sets startPending and requests a redraw, and onDraw calls start on the next
 * draw, so the animation begins once the drawable is actually drawn.
 */
package jp.solvolin.android.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AnimatedImageView extends ImageView {
	private static final String TAG = AnimatedImageView.class.getSimpleName();
	
	/**
	 * Set by startFrames, cleared by stopFrames or after onDraw starts the animation; read only in
	 * onDraw.
	 */
	private boolean	startPending	= false;

	public AnimatedImageView(Context context) {
		super(context);
	}

	public AnimatedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void startFrames() {
		int visibility = this.getVisibility();
		// A hidden or gone view never gets a pending start; a later change to visible queues one
		// through setVisibility or onVisibilityChanged.
		if (visibility != View.VISIBLE) {
			return;
		}

		AnimationDrawable anim = getAnimationDrawable();
		if (anim == null) {
			return;
		}

		// 実際の開始は onDraw で行う
		startPending = true;
		postInvalidate();
	}

	private void stopFrames() {
		AnimationDrawable anim = getAnimationDrawable();
		if (anim != null) {
			anim.stop();
		}

		startPending = false;
		postInvalidate();
	}

	private AnimationDrawable getAnimationDrawable() {
		Drawable drawable = this.getDrawable();
		if (drawable == null || !(drawable instanceof AnimationDrawable)) {
			return null;
		}
		
		return (AnimationDrawable)getDrawable();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Both calls run after super, so they act on the new drawable: its frames are stopped and
		// a fresh start is queued if it is an AnimationDrawable.
		stopFrames();
		startFrames();
	}
	
	@Override
	public void setVisibility(int visibility) {
		if (this.getVisibility() != visibility) {
			if (visibility == View.GONE || visibility == View.INVISIBLE) {
				stopFrames();
			} else {
				startFrames();
			}
		}
		super.setVisibility(visibility);
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			stopFrames();
		} else {
			startFrames();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startFrames();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopFrames();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		AnimationDrawable anim = getAnimationDrawable();
		if (anim == null) {
			return;
		}
		if (anim != null && startPending) {
			anim.start();
			startPending = false;
		}
	}

}
