/*
 * Draws the drawable as a circle spanning the view's smaller side, filled through a BitmapShader
 * whose matrix scales and centres the picture, then draws a stroked ring when the border width is
 * above zero. Drawables that are not BitmapDrawables are drawn into a new bitmap on every onDraw.
 * Because super.onDraw is never called, ImageView's scaleType has no effect. The one-argument
 * constructor reads no attributes and keeps the defaults of black and no ring.
 */
package com.velsalix.icloudzume.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velsalix.icloudzume.R;

/**
 * An ImageView that shows its picture cropped to a circle (centre crop), with a ring of
 * border_width in border_color around it (attributes of R.styleable.CircleImageView; no ring by
 * default).
 */
public class CircleImageView extends ImageView {

	private int borderColor = Color.BLACK;

	private int borderWidth = 0;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float outerRadius = Math.min(getWidth(), getHeight()) / 2f;
		// The picture fills the circle inside the ring: a 100px view with a 4px border gives
		// outerRadius 50 and radius 46.
		float radius = outerRadius - borderWidth;

		// Centre crop: scale the picture until it covers the circle, then centre it.
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		// For a 200x100 bitmap and radius 46, scale = max(92/200, 92/100) = 0.92, so it becomes
		// 184x92 and its short side just covers the 92px diameter.
		shaderMatrix.setScale(scale, scale);
		// This centres the scaled bitmap: at 184 wide with centreX 50, the x offset is 50 - 92 =
		// -42.
		shaderMatrix.postTranslate(centerX - bitmap.getWidth() * scale / 2f,
				centerY - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(centerX, centerY, radius, bitmapPaint);

		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			// A stroke is centred on its path, so this radius makes the ring run from outerRadius
			// minus borderWidth out to outerRadius, meeting the picture's edge and staying inside
			// the view.
			canvas.drawCircle(centerX, centerY, outerRadius - borderWidth / 2f, borderPaint);
		}
	}

	/** The drawable's bitmap, drawn into a new one when it is not a BitmapDrawable. */
	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as a colour, take the view's size.
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The old bounds are saved and then restored, so the drawable is left where it was after
		// it is drawn into the bitmap.
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		drawable.setBounds(bounds);
		return bitmap;
	}
}
