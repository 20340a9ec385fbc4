/*
 * Stand-in for the GifView widget of com.ant.liao: a view that shows one drawable resource, played
 * with android.graphics.Movie when it decodes as a GIF, else drawn as a still.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

	private Movie movie;
	private Drawable still;
	private long movieStart;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws only on a software canvas.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Shows the drawable resource resId: played from its first frame if it is a GIF.
	 */
	public void setGifImage(int resId) {
		movie = null;
		still = null;
		movieStart = 0;
		InputStream in = getResources().openRawResource(resId);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			byte[] data = bytes.toByteArray();
			movie = Movie.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			movie = null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (movie == null) {
			still = getResources().getDrawable(resId, getContext().getTheme());
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (movie != null) {
			width = movie.width();
			height = movie.height();
		} else if (still != null) {
			width = Math.max(still.getIntrinsicWidth(), 0);
			height = Math.max(still.getIntrinsicHeight(), 0);
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (movie != null) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0) {
				movieStart = now;
			}
			int duration = movie.duration();
			movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop());
			if (movie.width() > 0 && movie.height() > 0) {
				canvas.scale((float) width / movie.width(), (float) height / movie.height());
			}
			movie.draw(canvas, 0, 0);
			canvas.restore();
			if (duration > 0) {
				// Draws the next frame.
				invalidate();
			}
		} else if (still != null) {
			still.setBounds(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width,
					getPaddingTop() + height);
			still.draw(canvas);
		}
	}
}
