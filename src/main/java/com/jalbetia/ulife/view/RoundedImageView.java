/*
 * On each draw it builds an oval path from the view's padded bounds, clips the canvas to it, lets
 * ImageView draw inside the clip and then restores the canvas.
 */
package com.jalbetia.ulife.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片裁成视图内的椭圆（宽高相等时为圆）
 */
public class RoundedImageView extends ImageView {

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		// Reset before each draw, because the view size and padding can change between draws.
		clipPath.reset();
		clipPath.addOval(rect, Path.Direction.CW);
		// Save and restore keep the clip from applying to anything drawn on this canvas
		// afterwards.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
