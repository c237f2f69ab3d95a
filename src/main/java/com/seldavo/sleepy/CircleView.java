/*
 * Draws a single anti-aliased disc centred in its bounds, and redraws it whenever the radius or
 * colour setter is called.
 */
package com.seldavo.sleepy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One filled circle in the middle of the view. MainActivity sizes it to the sound level or the
 * threshold and colours it by the alarm state.
 */
public class CircleView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Radius in pixels, so the constructor converts the default from dp.
	 */
	int radius;
	int color;

	/**
	 * Takes attrs, so the view can be inflated from a layout.
	 */
	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRadius(MainActivity.DPtoPX(MainActivity.circleRadiusDefault, context));
		setColor(context.getResources().getColor(R.color.ok));
	}

	public void setRadius(int radius) {
		this.radius = radius;
		// invalidate schedules onDraw, so a new radius shows on the next frame.
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
