/*
 * Shows a list of image records as stacked MyImageView children and lets the user select one and
 * drag, scale, stretch or rotate it. On attach, a worker thread resizes the bitmaps from setImages
 * and mirrors them where flagged. A handler on the UI thread then adds the views in z order and
 * records the first history snapshot. Each image's placement lives both in its view matrix and in
 * the string fields of its ImageInfo (centre x and y, width, height, rotate_angle in radians), and
 * the touch code updates both together. A down touch either grabs a handle on the shared border
 * view or selects the topmost image with a non-zero pixel under the finger. Moves then change
 * topImageInfo according to currentState, and an up touch pushes a snapshot onto historyStack if
 * the gesture changed anything.
 */
package com.velsalix.icloudzume.application.schameeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velsalix.icloudzume.application.schameeditor.SchameEditor;
import com.velsalix.icloudzume.application.schameeditor.entity.ImageInfo;
import com.velsalix.icloudzume.application.schameeditor.entity.ImmutableImageInfo;
import com.velsalix.icloudzume.framework.utility.ImageUtil;
import com.velsalix.icloudzume.framework.utility.LogUtil;
import com.velsalix.icloudzume.framework.utility.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class DrawImageLayout extends FrameLayout implements
		ImageLoadListener {
	
	private final int MESSAGE_TYPE_LOADIMAGE_SUCCESS = 1;
	
	private float widthScale,heightScale;//缩放比例
	
	/**
	 * Image records to show. setImages fills it, loadSuccess sets it again to the same list once
	 * its bitmaps are resized, and addImage inserts into it.
	 */
	private List<ImageInfo> images = null;
	
	private float X = 0;
	private float Y = 0;
	
	/**
	 * Offset from the finger to the selected image's centre, taken on a body touch so a drag keeps
	 * the grab point under the finger. Example: centre (100,100) touched at (120,90) gives CX -20
	 * and CY 10, so dragging to (200,150) puts the centre at (180,160).
	 */
	private float CX = 0;
	private float CY = 0;
	
	private String tag = getClass().getSimpleName();
	
	private Context context;
	
	/**
	 * The selected view that drag, scale, stretch and rotate act on and that showFrame outlines;
	 * the touch paths after the first down expect it to be set.
	 */
	private MyImageView topImageInfo = null;
	
	private int width, height;
	
	private float[] rotalP = null;
	private float[] rotalP_2 = null;
	
	private float preLength = 480;
	private float length = 480;
	private float preCos = 0;
	private float cos = 0;
	
	/**
	 * Set on each down and up, so the first move of a gesture can take its baseline and mark the
	 * gesture as a change.
	 */
	private boolean firstMove = true;
	
	/**
	 * True from construction and after each body touch, false after each up. Drags need it, and
	 * ACTION_DOWN seeds history only while it holds.
	 */
	private boolean Begin = true ;
	
	/**
	 * Whether the current gesture changed an image; ACTION_UP pushes a history snapshot only when
	 * it is set.
	 */
	private boolean imageStateChange = false;
	
	/**
	 * Scratch points shared by the gestures. In a drag, p1 is the last accepted finger position;
	 * in scale, stretch and rotate, p1 is the image centre and p2 the finger.
	 */
	private float[] p1 = new float[2];
	private float[] p2 = new float[2];
	
	private int TOUCH_ACTION_DOWN = 1;
	private int TOUCH_ACTION_UP = 4;
	
	/**
	 * Touch modes returned by JudgeStatus: 0 body (select or drag), 1 uniform scale from a corner,
	 * 2 and 3 one-axis stretch from an edge midpoint, 4 rotate.
	 */
	private int[] states = new int[]{0,1,2,3,4};
	private int currentState = 0;
	private PointF mControlPoint = new PointF();
	
	/**
	 * Snapshots of every image after each change, newest on top. The load handler, the first touch
	 * and each changing gesture push onto it.
	 */
	public Stack<List<ImmutableImageInfo>> historyStack = new Stack<List<ImmutableImageInfo>>();
	
	
	private static final int stackCount = 20;
	
	public static final int DEFAULT_CONTROL_LOCATION = 1;
	public static final int LEFT_TOP = 0;
	public static final int RIGHT_TOP = 1;
	public static final int RIGHT_BOTTOM = 2;
	public static final int LEFT_BOTTOM = 3;
	
	/**
	 * Created without a looper, so it runs on the thread that constructs the view. This moves the
	 * loader's result off the worker thread before any views are added.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MESSAGE_TYPE_LOADIMAGE_SUCCESS:
				if(images != null){
					loadImage(images);
					addHistoryStack(true);
				}
				break;
			default:
					break;
			};
		};
	};
	
	/**
	 * This layout's one border view. showFrame re-adds it as the last child, and getChildImages and
	 * addHistoryStack rely on that when they skip it.
	 */
	private MyImageView iv_frame = null;
	private boolean canMove = false;
	
	public DrawImageLayout(Context context) {
		super(context);
	}
	
	/**
	 * The constructor the touch code needs: width and height size every child, and a body touch
	 * casts context to SchameEditor, so it must be one.
	 */
	public DrawImageLayout(Context context, int width, int height) {
		super(context);
		this.context = context;
		this.width = width;
		this.height = height;
	}
	/**
	 * The loader receives whatever images holds at attach time, so setImages must be called before
	 * the view is attached. With null or empty images it reports loadFailed.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ImageLoadThread thread = new ImageLoadThread();
		thread.setPath(images);
		thread.setImageLoadListener(this);
		thread.start();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	public void setImages(List<ImageInfo> paths) {
		if (paths != null)
			images = paths;
	}
	/**
	 * Adds one child per record in ascending z order, so the record with z 1 is added first and
	 * drawn lowest, and topImageInfo ends on the last one added. Each matrix centres the bitmap on
	 * the record's x,y and then turns it by rotate_angle.
	 */
	public void loadImage(List<ImageInfo> bitmapList){
		if(bitmapList != null && bitmapList.size() > 0){
			for (int i = bitmapList.size() - 1; i >= 0; i--) {
				ImageInfo temInfo = null;
				for (ImageInfo info : bitmapList) {
					// A record is shown only if its z text matches the text of size - i; a record
					// matching no position is never added.
					if (StringUtil.parseObject2String(info.z).equals(
							StringUtil.parseObject2String(bitmapList.size() - i))) {
						temInfo = info;
						break;
					}
				}
				if(temInfo != null){
					MyImageView iv =  new MyImageView(super.getContext());
					// Example with 3 records: i 2 takes z 1 with priority 2 and level 2, and i 0
					// takes z 3 with priority 0 and level 4.
					iv.setPiority(i);
					iv.setGoodsId(temInfo.goods_id);
					iv.setImageInfo(temInfo);
					iv.setImageBitmap(temInfo.bit);
					iv.setLevel(bitmapList.size() - i + 1);
					iv.setDefaultFrame(Float.valueOf(temInfo.width) / 2,
							Float.valueOf(temInfo.height) / 2);
					iv.setRotationFrame(Float.valueOf(temInfo.width) / 2,
							Float.valueOf(temInfo.height) / 2);
					float preX = Float.valueOf(temInfo.getX());
					float preY = Float.valueOf(temInfo.getY());
					
					iv.setmWidth(Float.valueOf(temInfo.getWidth()));
					iv.setmHeight(Float.valueOf(temInfo.getHeight()));
					LayoutParams layParams = new LayoutParams(width, height);
					topImageInfo = iv;
					iv.setPreX(preX);
					iv.setPreY(preY);
					iv.setLayoutParams(layParams);
					// Moves the bitmap's top-left so its centre lands on (x,y): a 100x60 image at
					// (200,150) is translated by (150,120).
					iv.getmMatrix().postTranslate(
							preX - Float.valueOf(temInfo.getWidth()) / 2,
							preY - Float.valueOf(temInfo.getHeight()) / 2);
					iv.getImageMatrix().set(iv.getmMatrix());
					// Both points are placed on the centre before actionRotal. When firstMove is
					// still set, the change it measures is zero, and the stored angle is applied
					// by the postRotate below.
					if (!StringUtil.parseObject2String(
							temInfo.getRotate_angle()).equals("0")) {
						p1[0] = Float.valueOf(topImageInfo.info.x);
						p1[1] = Float.valueOf(topImageInfo.info.y);
						p2[0] = p1[0];
						p2[1] = p1[1];
						actionRotal(false);
					}
					if (!StringUtil.parseObject2String(
							temInfo.getRotate_angle()).equals("0")) {
						// rotate_angle is kept in radians and converted here because Matrix takes
						// degrees; the turn is about the centre.
						double angle = ImageUtil.radianToDegree(Float
								.valueOf(topImageInfo.info.rotate_angle));
						topImageInfo.getmMatrix().postRotate((float) angle,
								topImageInfo.getPreX(), topImageInfo.getPreY());
					}
					addView(iv, layParams);
					iv.getSavedMatrix().set(topImageInfo.getmMatrix());
					topImageInfo.setImageMatrix(topImageInfo.getmMatrix());
					DrawImageLayout.this.invalidate();
				}
			}
			
		}
		
	}
	/**
	 * Rebuilds children in list order with no z lookup: index i gets priority i and level i + 1.
	 * Bitmaps are resized here rather than on the loader thread, and topImageInfo is not set.
	 */
	public void restoreImages(List<ImageInfo> bitmapList) {
		if (bitmapList != null && bitmapList.size() > 0) {
			for (int i = 0; i < bitmapList.size(); i++) {
				ImageInfo temInfo = bitmapList.get(i);
				if(temInfo != null){
					MyImageView iv = new MyImageView(super.getContext());
					iv.setPiority(i);
					iv.setGoodsId(temInfo.goods_id);
					iv.setImageInfo(temInfo);
					
					Bitmap bit = ImageUtil.zoomImage(temInfo.bit, Float.valueOf(temInfo.getWidth()), Float.valueOf(temInfo.getHeight()));
					iv.setImageBitmap(bit);
					
					iv.setLevel(i + 1);
					iv.setDefaultFrame(Float.valueOf(temInfo.width) / 2,
							Float.valueOf(temInfo.height) / 2);
					iv.setRotationFrame(Float.valueOf(temInfo.width) / 2,
							Float.valueOf(temInfo.height) / 2);
	
					float preX = Float.valueOf(temInfo.getX());
					float preY = Float.valueOf(temInfo.getY());
					iv.setmWidth(Float.valueOf(temInfo.getWidth()));
					iv.setmHeight(Float.valueOf(temInfo.getHeight()));
					LayoutParams layParams = new LayoutParams(width, height);
					iv.setPreX(preX);
					iv.setPreY(preY);
					iv.setLayoutParams(layParams);
					iv.getmMatrix().postTranslate(
							preX - Float.valueOf(temInfo.getWidth()) / 2,
							preY - Float.valueOf(temInfo.getHeight()) / 2);
					iv.getImageMatrix().set(iv.getmMatrix());
	
					if (!StringUtil.parseObject2String(
							temInfo.getRotate_angle()).equals("0")) {
						p1[0] = Float.valueOf(iv.info.x);
						p1[1] = Float.valueOf(iv.info.y);
						p2[0] = p1[0];
						p2[1] = p1[1];
						actionRotal(false);
					}
					if (!StringUtil.parseObject2String(
							temInfo.getRotate_angle()).equals("0")) {
						double angle = ImageUtil.radianToDegree(Float
								.valueOf(iv.info.rotate_angle));
						iv.getmMatrix().postRotate((float) angle,
								iv.getPreX(), iv.getPreY());
					}
					addView(iv, layParams);
					iv.getSavedMatrix().set(iv.getmMatrix());
					iv.setImageMatrix(iv.getmMatrix());
					DrawImageLayout.this.invalidate();
				}
			}
		}

	}
	/**
	 * The border shares the selected view's ImageInfo and copies its current matrix, so each
	 * scale, stretch or rotate step calls this again to keep it aligned.
	 */
	private void showFrame(){
		ImageInfo info = topImageInfo.info;
		if(iv_frame == null){
			iv_frame = new MyImageView(super.getContext());
		}else{
			removeView(iv_frame);
		}
		float currentX = Float.valueOf(info.getX());
		float currentY = Float.valueOf(info.getY());
		iv_frame.setPreX(currentX);
		iv_frame.setPreY(currentY);
		iv_frame.setImageInfo(info);
		iv_frame.setDefaultFrame(Float.valueOf(info.width) / 2,
				Float.valueOf(info.height) / 2);
		iv_frame.setRotationFrame(Float.valueOf(info.width) / 2,
				Float.valueOf(info.height) / 2);
		iv_frame.setDrawBorder(true);
		iv_frame.getImageMatrix().set(topImageInfo.getmMatrix());
		LayoutParams layParams1 = new LayoutParams(width, height);
		iv_frame.setLayoutParams(layParams1);
		addView(iv_frame, layParams1);
		iv_frame.setImageMatrix(topImageInfo.getmMatrix());
		iv_frame.invalidate();
	}
	/**
	 * Inserts at currentIndex both in images (only when add is true) and in the child order. Both
	 * addView and the matrix setup must finish before showFrame, which copies topImageInfo's
	 * matrix.
	 */
	public void addImage(ImageInfo info,boolean add) {
		if(add && images != null && info != null ){
			images.add(currentIndex, info);
		}
		// The record's bitmap is replaced by a copy resized to its width and height, so the record
		// itself now holds the scaled copy.
		Bitmap bit = ImageUtil.zoomImage(info.getBit(), Float.valueOf(info.getWidth()), Float.valueOf(info.getHeight()));
		info.setBit(bit);
		MyImageView iv = new MyImageView(super.getContext());
		iv.setPiority(currentIndex);
		
		iv.setImageBitmap(info.getBit());
		
		iv.setGoodsId(info.goods_id);
		iv.setImageInfo(info);
		iv.setLevel(currentIndex);
		
		LayoutParams pa = new LayoutParams(width, height);
		// Set before the rotation steps below, because actionRotal and the postRotate read
		// topImageInfo.
		topImageInfo = iv;

		float preX = Float.valueOf(info.getX());
		float preY = Float.valueOf(info.getY());
		iv.setPreX(preX);
		iv.setPreY(preY);

		iv.setmWidth(Float.valueOf(info.getWidth()));
		iv.setmHeight(Float.valueOf(info.getHeight()));
		iv.setLayoutParams(pa);
		iv.setDrawBorder(false);
		iv.getmMatrix().postTranslate(
				preX - Float.valueOf(info.getWidth()) / 2,
				preY - Float.valueOf(info.getHeight()) / 2);
		iv.getImageMatrix().set(iv.getmMatrix());

		if (!StringUtil.parseObject2String(info.getRotate_angle()).equals("0")) {
			p1[0] = Float.valueOf(topImageInfo.info.x);
			p1[1] = Float.valueOf(topImageInfo.info.y);
			p2[0] = p1[0];
			p2[1] = p1[1];
			actionRotal(false);
		}
		if (!StringUtil.parseObject2String(info.getRotate_angle()).equals("0")) {
			double angle = ImageUtil.radianToDegree(Float.valueOf(topImageInfo.info.rotate_angle));
			topImageInfo.getmMatrix().postRotate((float) angle, topImageInfo.getPreX(), topImageInfo.getPreY());
		}
		addView(iv, currentIndex, pa);
		iv.getSavedMatrix().set(topImageInfo.getmMatrix());
		showFrame();
		topImageInfo.setImageMatrix(topImageInfo.getmMatrix());
		DrawImageLayout.this.invalidate();
	}
	
	/**
	 * Removes the child at currentIndex, which findTopImage or setCurrentIndex set, and then the
	 * border if it is showing. images keeps its record, and history is not touched.
	 */
	public void deleteImage(boolean delete) {
		if(currentIndex < this.getChildCount())
			this.removeViewAt(currentIndex);
		if(iv_frame != null && iv_frame.isShown())
			removeView(iv_frame);
	}

	/**
	 * Gives the selected view another record's content while keeping its place. Identity, bitmap,
	 * angle and mirror fields are copied into the existing ImageInfo, the size is recomputed, and
	 * the view is rebuilt at currentIndex.
	 */
	public void replaceImage(ImageInfo info){
		ImageInfo tempInfo = topImageInfo.info;
		
		tempInfo.id = info.id;
		tempInfo.goods_id = info.goods_id;
		tempInfo.bit = info.bit;
		tempInfo.rotate_angle = info.rotate_angle;
		tempInfo.rotate = info.rotate;
		tempInfo.goods_pic_url = info.goods_pic_url;
		tempInfo.goods_bigpic_url = info.goods_bigpic_url;
		tempInfo.is_mirror = info.is_mirror;
		
		// The width comes from the border, and the height keeps the new bitmap's aspect; this
		// local heightScale is that ratio, not the export zoom. Example: border width 200 and a
		// 400x300 bitmap give height 150. With no border, both come out 0.
		tempInfo.width = String.valueOf(getFrameWidth());
		float heightScale = (float)tempInfo.bit.getHeight() / tempInfo.bit.getWidth();
		tempInfo.height = String.valueOf(getFrameWidth() * heightScale);
		
		deleteImage(false);
		
		// add is false, so images is left as it is and the same mutated ImageInfo object is
		// reused.
		addImage(tempInfo, false);
	}
	
	/**
	 * Moves the selected child one place later in child order, so it draws over its next
	 * neighbour; priorities stay the same.
	 */
	public void goUpperStory(){
		if(currentIndex < this.getChildCount() -1){
			MyImageView currentView = (MyImageView)this.getChildAt(currentIndex);
			this.removeViewAt(currentIndex);
			this.addView(currentView, currentIndex+1);
			currentIndex ++;
			this.invalidate();
		}
	}
	public void goDownStory(){
		if(currentIndex > 0 ){
			MyImageView currentView = (MyImageView)this.getChildAt(currentIndex);
			this.removeViewAt(currentIndex);
			this.addView(currentView, currentIndex-1);
			currentIndex -- ;
			this.invalidate();
		}
	}
	
	public void setMove(boolean canMove){
		this.canMove = canMove;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no images yet, or none left, there is nothing to select.
		if (getChildCount() == 0) {
			return true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 主点按下
		case MotionEvent.ACTION_DOWN:
			actionDown(event);
			// Records a baseline snapshot before the first edits, while history holds fewer than
			// two entries.
			if(Begin && historyStack.size() < 2){
				addHistoryStack(false);
			}
			firstMove = true;
			imageStateChange = false;
			break;
		case MotionEvent.ACTION_UP:
			CX = 0;
			CY = 0;
			topImageInfo.setTouchState(TOUCH_ACTION_UP);
			if(iv_frame != null)
			{
				iv_frame.setSelectedPoint(-1);
				iv_frame.invalidate();
			}
			if(imageStateChange){
				addHistoryStack(false);
			}
			Begin = false;
			firstMove = true;
			return true;
			// 移动事件
		case MotionEvent.ACTION_MOVE:
			// When canMove is false, or actionMove did not return true, control falls through to
			// the next case's break and then to refresh.
			if(canMove){
				boolean b = actionMove(event);
				if(b){
					return b;
				}
			}
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		default:
			break;
		}
		refresh();
		return true;
	}

	private void refresh(){
		topImageInfo.setImageMatrix(topImageInfo.getmMatrix());
		this.invalidate();
		// 执行重画事件
	}
	/**
	 * Hit-tests the touch against the border's handles, each with a 30-pixel radius, in a fixed
	 * order. Points 0 to 3 return 1, the midpoints of edges 1-2 and 3-0 return 2, those of edges
	 * 0-1 and 2-3 return 3, and the rotation point returns 4. The first match wins, and it also
	 * highlights that handle. With no border shown, or no match, the result is 0.
	 */
	private int JudgeStatus(float x,float y){
		PointF currentPoint = new PointF(x,y);
		if(iv_frame != null && iv_frame.isShown()){
			MyImageView temp = iv_frame;
			MyImageView.MyPoint myPointsF = temp.getMyPoint();
			float distance = 0; 
			mControlPoint.set(myPointsF.x1, myPointsF.y1);
			distance = distance4PointF(currentPoint,mControlPoint);
			if (distance < 30) {
				iv_frame.setSelectedPoint(1);
				iv_frame.invalidate();
				return states[1];
			}
			
			mControlPoint.set(myPointsF.x0, myPointsF.y0);
			distance = distance4PointF(currentPoint,mControlPoint);
			if (distance < 30) {
				iv_frame.setSelectedPoint(0);
				iv_frame.invalidate();
				return states[1];
			}
			
			mControlPoint.set(myPointsF.x2, myPointsF.y2);
			distance = distance4PointF(currentPoint,mControlPoint);
			if (distance < 30) {
				iv_frame.setSelectedPoint(2);
				iv_frame.invalidate();
				return states[1];
			}
			
			mControlPoint.set(myPointsF.x3, myPointsF.y3);
			distance = distance4PointF(currentPoint,mControlPoint);
			if (distance < 30) {
				iv_frame.setSelectedPoint(3);
				iv_frame.invalidate();
				return states[1];
			}
			
			// x2 - (x2 - x1) / 2 is the midpoint (x1 + x2) / 2; for example, x1 10 and x2 50 give
			// 30.
			mControlPoint.set(
					(myPointsF.x2 - (myPointsF.x2 - myPointsF.x1) / 2),
					(myPointsF.y2 - (myPointsF.y2 - myPointsF.y1) / 2));
			distance = distance4PointF(currentPoint,mControlPoint);
			if (distance < 30) {
				iv_frame.setSelectedPoint(5);
				iv_frame.invalidate();
				return states[2];
			}

			mControlPoint.set(
					(myPointsF.x3 - (myPointsF.x3 - myPointsF.x0) / 2),(myPointsF.y3 - (myPointsF.y3 - myPointsF.y0) / 2));
			distance = distance4PointF(currentPoint,mControlPoint);
			if (distance < 30) {
				iv_frame.setSelectedPoint(7);
				iv_frame.invalidate();
				return states[2];
			}
			
			mControlPoint.set(
					(myPointsF.x1 - (myPointsF.x1 - myPointsF.x0) / 2), 
					(myPointsF.y1 - (myPointsF.y1 - myPointsF.y0) / 2));
			distance = distance4PointF(currentPoint,mControlPoint);
			if (distance < 30) {
				iv_frame.setSelectedPoint(4);
				iv_frame.invalidate();
				return states[3];
			}
			
			mControlPoint.set(
					(myPointsF.x2 - (myPointsF.x2 - myPointsF.x3) / 2), 
					(myPointsF.y2 - (myPointsF.y2 - myPointsF.y3) / 2));
			distance = distance4PointF(currentPoint,mControlPoint);
			if (distance < 30) {
				iv_frame.setSelectedPoint(6);
				iv_frame.invalidate();
				return states[3];
			}
			
			mControlPoint.set(temp.getRotationPointX(), temp.getRotationPointY());
			distance = distance4PointF(currentPoint,mControlPoint);
			if (distance < 30) {
				iv_frame.setSelectedPoint(8);
				iv_frame.invalidate();
				return states[4];
			}
		}
		return states[0];
		
	}
	private float distance4PointF(PointF pf1,PointF pf2){
        float disX=pf2.x - pf1.x;
        float disY=pf2.y - pf1.y;
        return FloatMath.sqrt(disX * disX + disY * disY);
	}
	private boolean actionMove(MotionEvent event){
		// A drag needs Begin, the down touch state and body mode. Since actionDown clears canMove on a
		// body touch, moves are ignored until setMove(true) is called.
		if (Begin && topImageInfo.getTouchState() == TOUCH_ACTION_DOWN && currentState == states[0]) 
		{
			// Moves of under 5 pixels from the last accepted point return true, which makes
			// onTouchEvent skip refresh.
			if (ImageUtil.spacingSingel(event.getX(0), event.getY(0),p1[0], p1[1]) < 5) {
				return true;
			}
			if (firstMove) {
				firstMove = false;
				imageStateChange = true;
			}
			p1[0] = event.getX(0);
			p1[1] = event.getY(0);

			X = event.getX();
			Y = event.getY();
			// Starting from the matrix saved on down means each step sets an absolute position
			// rather than adding to the previous step.
			topImageInfo.getmMatrix().set(topImageInfo.getSavedMatrix());
			rotalP = ImageUtil.rotalPoint(new float[] { X, Y },
					topImageInfo.getPreX(), topImageInfo.getPreY(),
					topImageInfo.getmMatrix());
			// Puts the bitmap centre at the finger plus the grab offset, and keeps the record's
			// x,y equal to that centre.
			ImageUtil.translateCenterTo(topImageInfo.getmWidth()/2,
					topImageInfo.getmHeight()/2,X + CX,
					Y + CY, topImageInfo.getmMatrix());
			float preX = topImageInfo.getPreX();
			float preY = topImageInfo.getPreY();
			topImageInfo.setPreX(X + CX);
			topImageInfo.setPreY(Y + CY);
			topImageInfo.info.x = String.valueOf(X + CX);
			topImageInfo.info.y = String.valueOf(Y + CY);
			if (iv_frame != null) {
				iv_frame.transFrame(topImageInfo.getPreX() - preX,
						topImageInfo.getPreY() - preY);
				iv_frame.invalidate();
			}
		}else if(  currentState == states[1] ||  currentState == states[2] || currentState == states[3]){
			// p1 is the image centre and p2 the finger, so length is the centre-to-finger
			// distance.
			p1[0] = Float.valueOf(topImageInfo.info.x); 
			p1[1] = Float.valueOf(topImageInfo.info.y); 
			p2[0] = event.getX(0);
			p2[1] = event.getY(0);
			rotalP = ImageUtil.rotalPoint(new float[] { p1[0], p1[1] },
					topImageInfo.getPreX(), topImageInfo.getPreY(),
					topImageInfo.getmMatrix());
			rotalP_2 = ImageUtil.rotalPoint(new float[] { p2[0], p2[1] },
					topImageInfo.getPreX(), topImageInfo.getPreY(),
					topImageInfo.getmMatrix());
			if ((Math.abs((topImageInfo.getPreX() - rotalP[0])) < topImageInfo
					.getmWidth() / 2)
					&& Math.abs((topImageInfo.getPreY() - rotalP[1])) < topImageInfo
							.getmHeight() / 2
					&& Math.abs((topImageInfo.getPreX() - rotalP_2[0])) < topImageInfo
							.getmWidth() / 2
					&& Math.abs((topImageInfo.getPreY() - rotalP_2[1])) < topImageInfo
							.getmHeight() / 2) {
			}

			// firstMove is true only on the first move of a gesture, so the baseline distance is taken
			// there.
			if (firstMove) {
				preLength = ImageUtil.spacingSingel(p1[0], p1[1],
						p2[0], p2[1]);
				firstMove = false;
				imageStateChange = true;
			}
			length = ImageUtil.spacingSingel(p1[0], p1[1],
					p2[0], p2[1]);
			float width = Float.valueOf(topImageInfo.info.width);
			float height = Float.valueOf(topImageInfo.info.height);
			if (length - preLength != 0) {
				// The factor is relative to the last move: preLength 100 and length 110 give 1 +
				// 10/110, about 1.091. The record's size is multiplied by the same factor so it
				// tracks the matrix.
				float scW = 1 + ((length - preLength) / length);
				if(currentState == states[1]){
					topImageInfo.info.width = String.valueOf(width * scW);
					topImageInfo.info.height = String.valueOf(height * scW);
					topImageInfo.getmMatrix().postScale(scW, scW,
							topImageInfo.getPreX(), topImageInfo.getPreY());
				}
				else if( currentState == states[2]){
					double angle = (ImageUtil.radianToDegree(Float.valueOf(topImageInfo.info.rotate_angle)));
					topImageInfo.info.width = String.valueOf(width * scW);
					// Undoing the angle, scaling on x and reapplying the angle stretches the image
					// along its own width axis, not the screen's. The height branch does the same
					// on y.
					topImageInfo.getmMatrix().postRotate((float) -angle,
							topImageInfo.getPreX(), topImageInfo.getPreY());
					topImageInfo.getmMatrix().postScale(scW, 1,
							topImageInfo.getPreX(), topImageInfo.getPreY());
					topImageInfo.getmMatrix().postRotate((float) angle,
							topImageInfo.getPreX(), topImageInfo.getPreY());
				}else if(currentState == states[3]){
					double angle = (ImageUtil.radianToDegree(Float.valueOf(topImageInfo.info.rotate_angle)));
					topImageInfo.info.height = String.valueOf(height * scW);
					topImageInfo.getmMatrix().postRotate((float) -angle, topImageInfo.getPreX(), topImageInfo.getPreY());
					topImageInfo.getmMatrix().postScale( 1,scW, topImageInfo.getPreX(), topImageInfo.getPreY());
					topImageInfo.getmMatrix().postRotate((float) angle, topImageInfo.getPreX(), topImageInfo.getPreY());
				}
				showFrame();
			}
			// Updated even when nothing changed, so the next factor is relative to this move.
			preLength = length;
		}else if(currentState == states[4]){
			p1[0] = Float.valueOf(topImageInfo.info.x); 
			p1[1] = Float.valueOf(topImageInfo.info.y);
			p2[0] = event.getX(0);
			p2[1] = event.getY(0);
			actionRotal(true);
			imageStateChange = true;
		}
		return false;
	}
	
    /**
     * Turns the selected image by the change in the p1-to-p2 line angle since the last step. That
     * angle is in degrees: it goes straight to postRotate, and through angleToRadian into
     * rotate_angle, which is in radians.
     */
    private void actionRotal(boolean showFrame) {
            rotalP = ImageUtil.rotalPoint(new float[] { p1[0], p1[1] },
                            topImageInfo.getPreX(), topImageInfo.getPreY(),
                            topImageInfo.getmMatrix());
            rotalP_2 = ImageUtil.rotalPoint(new float[] { p2[0], p2[1] },
                            topImageInfo.getPreX(), topImageInfo.getPreY(),
                            topImageInfo.getmMatrix());
            if ((Math.abs((topImageInfo.getPreX() - rotalP[0])) < topImageInfo
                            .getmWidth() / 2)
                            && Math.abs((topImageInfo.getPreY() - rotalP[1])) < Float
                                            .valueOf(topImageInfo.info.height) / 2
                            && Math.abs((topImageInfo.getPreX() - rotalP_2[0])) < Float
                                            .valueOf(topImageInfo.info.width) / 2
                            && Math.abs((topImageInfo.getPreY() - rotalP_2[1])) < Float
                                            .valueOf(topImageInfo.info.height) / 2) {
            }
    
            if (firstMove) {
                    preCos = ImageUtil.lineAngle(p1[0], p1[1],
                                    p2[0], p2[1]);
                    firstMove = false;
            }
            cos = ImageUtil.lineAngle(p1[0], p1[1], p2[0], p2[1]);
            float width = topImageInfo.getmWidth();
            float height = topImageInfo.getmHeight();
            // A step is applied only while the angle's magnitude is strictly between 5 and 177 and
            // the change since the last step is under 15. For example, 40 after 30 turns by 10,
            // but 40 after 20 is skipped.
            if (Math.abs(cos) > 5 && Math.abs(cos) < 177
                            && Math.abs(cos - preCos) < 15) {
                    topImageInfo.getmMatrix().postRotate(cos - preCos);
                    // postRotate turns about the origin, so this moves the bitmap centre back to
                    // preX,preY.
                    ImageUtil.translateCenterTo(width / 2, height / 2, topImageInfo
                                    .getPreX(), topImageInfo.getPreY(), topImageInfo
                                    .getmMatrix());
                    topImageInfo.info.rotate_angle = String.valueOf((Float.valueOf(topImageInfo.info.rotate_angle) + (ImageUtil.angleToRadian(cos - preCos))));
                    if(showFrame)
                       showFrame();
            }
    
            // Taken even for skipped steps, so the next change is measured from the latest angle
            // and a skipped jump is never applied later.
            preCos = cos;
    }
	
	/**
	 * Chooses this gesture's mode. Only a body touch changes the selection: order raises the hit
	 * image, findTopImage selects it, the border is redrawn, and the grab offset and saved matrix
	 * are taken. A handle touch keeps the current selection.
	 */
	private boolean actionDown(MotionEvent event){
		currentState = JudgeStatus(event.getX(), event.getY());
		if(currentState == states[0]){
			canMove = false;
			order(event);
			topImageInfo = findTopImage();
			showFrame();
			X = event.getX();
			Y = event.getY();
			CX = topImageInfo.getPreX() - event.getX();
			CY = topImageInfo.getPreY() - event.getY();
			topImageInfo.getSavedMatrix().set(topImageInfo.getmMatrix());
			Begin = true;
			p1[0] = event.getX();
			p1[1] = event.getY();
			
			// The context is cast to SchameEditor to report the selected goods id, along with the
			// record's rotate_angle.
			topImageInfo.setTouchState(TOUCH_ACTION_DOWN);
			((SchameEditor)context).downLoadSingleGoods(topImageInfo.getGoodsId(), false);
			((SchameEditor)context).getReplaceGoods(topImageInfo.getGoodsId(), topImageInfo.info.rotate_angle, false, false);
		}
		return true;
	}
	private int currentIndex = 0;
	/**
	 * Returns the child with the highest priority above zero, the first one on ties, and stores
	 * its index in currentIndex. If no priority is above zero, it returns child 0 and leaves
	 * currentIndex as it was.
	 */
	private MyImageView findTopImage() {
		int pre = 0;
		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			MyImageView myTemp = (MyImageView) getChildAt(i);
			if (myTemp.getPiority() > pre) {
				pre = myTemp.getPiority();
				index = i;
				currentIndex = i;
			}
		}
		return (MyImageView) getChildAt(index);
	}

	/**
	 * Runs on the loader thread, so it only stores the list and posts a message; the handler
	 * builds the views on its own thread.
	 */
	@Override
	public void loadSuccess(List<ImageInfo> images) {
		Message msg = handler.obtainMessage();
		msg.what = MESSAGE_TYPE_LOADIMAGE_SUCCESS;
		this.images = images;
		handler.sendMessage(msg);
	}

	@Override
	public void loadFailed() {
		LogUtil.i(tag, "loadFailed()");
	}
	

	/**
	 * Scanning from the last child down, the first one with a non-zero pixel under the touch gets
	 * the top priority, count - 1. Priorities above its old value drop by one: priorities 0,1,2
	 * with the first child hit become 2,0,1. Every border flag is cleared, and with no hit nothing
	 * changes.
	 */
	public void order(MotionEvent event) {
		for (int i = getChildCount() - 1; i > -1; i--) {
			MyImageView temp = (MyImageView) getChildAt(i);
			
			float tx = event.getX();
			float ty = event.getY();
			float[] dst = new float[2];
			float[] src = new float[] { tx, ty };
			Matrix matrix = new Matrix();
			// The inverse matrix maps the touch into bitmap pixels, so bounds are checked against
			// mWidth and mHeight, the size the bitmap was built at, even after scaling.
			if (temp.getImageMatrix().invert(matrix)) {
				matrix.mapPoints(dst, src);
			}
			boolean isSelect = false;
			if (dst[0] >= 0 && dst[0] <= temp.getmWidth() && dst[1] >= 0
					&& dst[1] <= (temp.getmHeight())) {
				Bitmap bitmap = temp.getmBitmap();
				int m = (int) dst[0];
				int n = (int) dst[1];
				// A pixel value of 0 (fully transparent black) counts as a miss, so the touch
				// selects whatever lies beneath a clear area.
				int p = bitmap.getPixel(m, n);
				if (p != 0)
					isSelect = true;
			}

			if (isSelect) {
				for (int j = getChildCount() - 1; j > -1; j--) {
					MyImageView myTemp = (MyImageView) getChildAt(j);
					if (myTemp.getPiority() > temp.getPiority())
						myTemp.setPiority(myTemp.getPiority() - 1);
					
					myTemp.setDrawBorder(false);
					myTemp.invalidate();
				}

				temp.setPiority(getChildCount() - 1);
				break;
			}
		}

	}

	public String getGoodsId() {
		return (topImageInfo != null) ? StringUtil.parseObject2String(topImageInfo.getGoodsId()) : "";
	}

	/**
	 * Removes the border and points currentIndex past the last child, so the next addImage appends
	 * the image and draws it on top.
	 */
	public void setCurrentIndex() {
		if(iv_frame != null){
			removeView(iv_frame);
		}
		currentIndex = this.getChildCount();
	}

	public void setFrameVisible(boolean isVisiable) {	
		if(iv_frame != null && !isVisiable){
			removeView(iv_frame);
		}else if(iv_frame != null && isVisiable){
			showFrame();
		}
	}

	public void setWidthScale(float widthScale){
		this.widthScale = widthScale;
	}
	public void setHeightScale(float heightScale){
		this.heightScale = heightScale;
	}
	
	public float getFrameWidth(){
		return (iv_frame != null) ? iv_frame.getFrameWidth() : 0;
	}
	public float getFrameHeight(){
		return (iv_frame != null) ? iv_frame.getFrameHeight() : 0;
	}
	List<ImageInfo> childList = null;
	/**
	 * Returns a copy of each child's info, converted: the centre becomes a scaled top-left, sizes
	 * are divided by the zoom, z is renumbered from child order, and the bitmap is dropped. The
	 * children keep their own info, so every call converts the same way. widthScale and
	 * heightScale default to 0 until set. Example: centre 200, width 100 and widthScale 2 give x
	 * 300. The returned list is reused and cleared on every call.
	 */
	public List<ImageInfo> getChildImages() {
		
		childList = childList != null ? childList : new ArrayList<ImageInfo>();
		childList.clear();
		
		int count = this.getChildCount();
		if(iv_frame != null && iv_frame.isShown()){
			count = this.getChildCount() - 1;
		}
		for (int i = 0; i < count; i++) {
			MyImageView iv = (MyImageView) this.getChildAt(i);
			ImageInfo info = iv.info.copy();
			String preX = info.getX();
			String preY = info.getY();
			String preWidth = info.width;
			String preHeight = info.height;
			
			info.x = String.valueOf((Float.valueOf(preX) - Float.valueOf(preWidth) / 2) * widthScale);
			info.y = String.valueOf((Float.valueOf(preY) - Float.valueOf(preHeight) / 2) * heightScale);
			
			info.width = String.valueOf(Float.valueOf(preWidth) * widthScale / Float.valueOf(info.getZoom_x()));
			info.height = String.valueOf(Float.valueOf(preHeight) * heightScale / Float.valueOf(info.getZoom_y()));

			info.z = String.valueOf(i+1);
			info.bit = null;
			childList.add(info);
		}
		return childList;
	}
	
	
	/**
	 * Stores each image view's record as an ImmutableImageInfo, leaving out the border while it is
	 * shown, with z renumbered from child order starting at 1.
	 */
	public synchronized void addHistoryStack(boolean removeFrame){
		List<ImmutableImageInfo> childList = new ArrayList<ImmutableImageInfo>();
		ImmutableImageInfo info ;
		int count = this.getChildCount();
		if(iv_frame != null&& iv_frame.isShown()){
			count = this.getChildCount() -1;
		
		}
		for (int i = 0; i < count; i++) {
			MyImageView iv = (MyImageView) this.getChildAt(i);
			if (iv != null && iv.info != null) {
				ImageInfo iv_info = iv.info;
				info = new ImmutableImageInfo(iv_info.is_cutable,
						iv_info.rotate_angle, iv_info.rotate,
						iv_info.img_id, iv_info.zoom,
						iv_info.create_by, iv_info.is_mirror,
						iv_info.type, iv_info.update_by,
						iv_info.id, iv_info.zoom_y,
						iv_info.brightness, iv_info.zoom_x,
						iv_info.design_room_id, iv_info.goods_pic_url,
						iv_info.goods_bigpic_url, iv_info.mask_id,
						iv_info.width, iv_info.height,
						iv_info.design_scheme_id, iv_info.update_time,
						iv_info.goods_id, iv_info.seq,
						iv_info.create_time, String.valueOf(i + 1),
						iv_info.skew, iv_info.x, iv_info.y,
						iv_info.bit);
				childList.add(info);
			}	
		}
		// Removes the oldest entry once more than 20 are held, before pushing, so the stack
		// settles at 21: at 21, one entry is removed and one pushed.
		if(historyStack.size() > stackCount){
			historyStack.remove(0);
		}
		historyStack.push(childList);
	}
	
	
	/**
	 * Worker thread that prepares the bitmaps in place on the given records, then reports to the
	 * listener from this thread.
	 */
	class ImageLoadThread extends Thread {

		private List<ImageInfo> paths = null;
		private ImageLoadListener listener = null;
		private String tag = getClass().getSimpleName();

		public void setPath(List<ImageInfo> paths) {
			this.paths = paths;
		}

		public void setImageLoadListener(ImageLoadListener lis) {
			listener = lis;
		}

		@Override
		public void run() {
			LogUtil.i(tag, "run()");
			if (paths != null && paths.size() > 0) {
				for (int i = 0; i < paths.size(); i++) {
					ImageInfo info = paths.get(i);
					// Each record's bitmap is replaced by a copy resized to its width and height,
					// then flipped with symmetricYImage when is_mirror is "1".
					Bitmap bit = ImageUtil.zoomImage(info.getBit(), Float.valueOf(info.getWidth()), Float.valueOf(info.getHeight()));
					paths.get(i).setBit(bit);
					if(StringUtil.parseObject2String(info.is_mirror).equals("1"))
						paths.get(i).setBit(ImageUtil.symmetricYImage(paths.get(i).getBit()));
				}
				// The same list object is passed back, so the layout's images now holds the
				// prepared bitmaps. A null or empty list reports loadFailed instead.
				listener.loadSuccess(paths);
			} else {
				if (listener != null)
					listener.loadFailed();
			}
		}
	}
}
