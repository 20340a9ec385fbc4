package com.velsalix.icloudzume.application.schameeditor.entity;

import android.graphics.Bitmap;

/**
 * Mutable holder for one goods image: its bitmap, file path, angle and goods id. isMirrored
 * starts false. The fields are public, so they can be changed without the setters.
 */
public class GoodsFile {
	public Bitmap goodsBitmap;
	public String filePath;
	public int angle;
	public String goodsId;
	public boolean isMirrored = false;

	public Bitmap getGoodsBitmap() {
		return goodsBitmap;
	}

	public void setGoodsBitmap(Bitmap goodsBitmap) {
		this.goodsBitmap = goodsBitmap;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getAngle() {
		return angle;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public boolean isMirrored() {
		return isMirrored;
	}

	public void setMirrored(boolean isMirrored) {
		this.isMirrored = isMirrored;
	}

}
