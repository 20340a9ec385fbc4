package com.velsalix.icloudzume.application.schameeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

import com.velsalix.icloudzume.application.schameeditor.entity.ImageInfo;

/**
 * One picture of the scheme editor, drawn through its own matrix (scale type MATRIX). The same
 * class also serves as the selection frame (DrawImageLayout.iv_frame): with setDrawBorder(true)
 * it draws the frame of its ImageInfo, a rectangle centred on (preX, preY) and turned by
 * info.rotate_angle, with nine handles: the corners 0-3 (left-top, right-top, right-bottom,
 * left-bottom), the edge midpoints 4-7 (top, right, bottom, left) and the rotation handle 8, out
 * from the right-top corner. The handle given to setSelectedPoint is drawn filled.
 */
public class MyImageView extends ImageView {

	/** The frame's corners on screen: 0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom. */
	public static class MyPoint {
		public float x0, y0, x1, y1, x2, y2, x3, y3;
	}

	/** How far the rotation handle sits out from the right-top corner, along each axis (px). */
	private static final float ROTATION_HANDLE_OFFSET = 30;

	private static final float HANDLE_RADIUS = 8;

	private static final int FRAME_COLOR = Color.rgb(0x33, 0x99, 0xff);

	private static final int SELECTED_COLOR = Color.rgb(0xff, 0x99, 0x00);

	public ImageInfo info;

	private String goodsId;

	/** Higher is picked first; DrawImageLayout.findTopImage takes the highest. */
	private int piority;

	/** Half the frame's width and height, unturned. */
	private float frameHalfWidth, frameHalfHeight;

	/** Half the width and height of the rectangle the rotation handle is placed from. */
	private float rotationHalfWidth, rotationHalfHeight;

	/** Size of the bitmap as placed. */
	private float mWidth, mHeight;

	/** Centre of the picture (and of the frame) on screen. */
	private float preX, preY;

	private Matrix mMatrix = new Matrix();

	private Matrix savedMatrix = new Matrix();

	private Bitmap mBitmap;

	private boolean drawBorder = false;

	/** Touch state set by DrawImageLayout: 1 finger down, 4 finger up. */
	private int touchState;

	/** Handle being dragged, 0-8, or -1 for none. */
	private int selectedPoint = -1;

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);
		linePaint.setColor(FRAME_COLOR);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mBitmap = bm;
		super.setImageBitmap(bm);
	}

	public Bitmap getmBitmap() {
		return mBitmap;
	}

	public void setImageInfo(ImageInfo info) {
		this.info = info;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setPiority(int piority) {
		this.piority = piority;
	}

	public int getPiority() {
		return piority;
	}

	/** Nothing reads the level: the canvas stacks its goods by their order among its children. */
	public void setLevel(int level) {
	}

	/** Sets the frame's half width and half height (before turning). */
	public void setDefaultFrame(float halfWidth, float halfHeight) {
		this.frameHalfWidth = halfWidth;
		this.frameHalfHeight = halfHeight;
	}

	/** Sets the half width and half height of the rectangle the rotation handle is placed from. */
	public void setRotationFrame(float halfWidth, float halfHeight) {
		this.rotationHalfWidth = halfWidth;
		this.rotationHalfHeight = halfHeight;
	}

	public float getFrameWidth() {
		return frameHalfWidth * 2;
	}

	public float getFrameHeight() {
		return frameHalfHeight * 2;
	}

	public void setmWidth(float mWidth) {
		this.mWidth = mWidth;
	}

	public float getmWidth() {
		return mWidth;
	}

	public void setmHeight(float mHeight) {
		this.mHeight = mHeight;
	}

	public float getmHeight() {
		return mHeight;
	}

	public void setPreX(float preX) {
		this.preX = preX;
	}

	public float getPreX() {
		return preX;
	}

	public void setPreY(float preY) {
		this.preY = preY;
	}

	public float getPreY() {
		return preY;
	}

	public Matrix getmMatrix() {
		return mMatrix;
	}

	public Matrix getSavedMatrix() {
		return savedMatrix;
	}

	public void setDrawBorder(boolean drawBorder) {
		this.drawBorder = drawBorder;
	}

	public void setTouchState(int touchState) {
		this.touchState = touchState;
	}

	public int getTouchState() {
		return touchState;
	}

	public void setSelectedPoint(int selectedPoint) {
		this.selectedPoint = selectedPoint;
	}

	/** Moves the frame by (dx, dy). */
	public void transFrame(float dx, float dy) {
		preX += dx;
		preY += dy;
	}

	public MyPoint getMyPoint() {
		MyPoint point = new MyPoint();
		float[] p = turn(-frameHalfWidth, -frameHalfHeight);
		point.x0 = p[0];
		point.y0 = p[1];
		p = turn(frameHalfWidth, -frameHalfHeight);
		point.x1 = p[0];
		point.y1 = p[1];
		p = turn(frameHalfWidth, frameHalfHeight);
		point.x2 = p[0];
		point.y2 = p[1];
		p = turn(-frameHalfWidth, frameHalfHeight);
		point.x3 = p[0];
		point.y3 = p[1];
		return point;
	}

	public float getRotationPointX() {
		return rotationPoint()[0];
	}

	public float getRotationPointY() {
		return rotationPoint()[1];
	}

	private float[] rotationPoint() {
		return turn(rotationHalfWidth + ROTATION_HANDLE_OFFSET, -(rotationHalfHeight + ROTATION_HANDLE_OFFSET));
	}

	/**
	 * The screen point at offset (dx, dy) from the centre, turned by the picture's rotation as
	 * Matrix.postRotate turns (clockwise on screen).
	 */
	private float[] turn(float dx, float dy) {
		double angle = info != null ? Double.valueOf(info.rotate_angle) : 0;
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		return new float[] { (float) (preX + dx * cos - dy * sin), (float) (preY + dx * sin + dy * cos) };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!drawBorder) {
			return;
		}
		MyPoint p = getMyPoint();
		Path frame = new Path();
		frame.moveTo(p.x0, p.y0);
		frame.lineTo(p.x1, p.y1);
		frame.lineTo(p.x2, p.y2);
		frame.lineTo(p.x3, p.y3);
		frame.close();
		canvas.drawPath(frame, linePaint);
		float rotationX = getRotationPointX();
		float rotationY = getRotationPointY();
		canvas.drawLine(p.x1, p.y1, rotationX, rotationY, linePaint);

		float[][] handles = { { p.x0, p.y0 }, { p.x1, p.y1 }, { p.x2, p.y2 }, { p.x3, p.y3 },
				{ (p.x0 + p.x1) / 2, (p.y0 + p.y1) / 2 }, { (p.x1 + p.x2) / 2, (p.y1 + p.y2) / 2 },
				{ (p.x2 + p.x3) / 2, (p.y2 + p.y3) / 2 }, { (p.x3 + p.x0) / 2, (p.y3 + p.y0) / 2 },
				{ rotationX, rotationY } };
		for (int i = 0; i < handles.length; i++) {
			handlePaint.setStyle(Paint.Style.FILL);
			handlePaint.setColor(i == selectedPoint ? SELECTED_COLOR : Color.WHITE);
			canvas.drawCircle(handles[i][0], handles[i][1], HANDLE_RADIUS, handlePaint);
			handlePaint.setStyle(Paint.Style.STROKE);
			handlePaint.setStrokeWidth(2);
			handlePaint.setColor(FRAME_COLOR);
			canvas.drawCircle(handles[i][0], handles[i][1], HANDLE_RADIUS, handlePaint);
		}
	}
}
