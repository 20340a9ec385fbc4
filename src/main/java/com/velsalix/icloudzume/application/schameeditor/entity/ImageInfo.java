/*
 * Holds one goods picture placed in the scheme editor, read from and written to
 * design_room_item.json. Every position, size, zoom and angle is kept as text, so each reader
 * parses it itself; only bit is a live object, and copy() makes a field-for-field duplicate.
 */
package com.velsalix.icloudzume.application.schameeditor.entity;

import android.graphics.Bitmap;

/**
 * <p>
 * Description: 方案编辑器中的一张商品图，读写 design_room_item.json。
 * 数值都以字符串保存（x、y、width、height、zoom_x、zoom_y、rotate_angle 须能被 Float.valueOf 解析）；
 * bit 是加载后的图片，不写入 JSON。
 * </p>
 */
public class ImageInfo implements Cloneable {
	public String id;
	public String img_id;
	public String goods_id;
	public String design_room_id;
	public String design_scheme_id;
	/** 商品图片路径 */
	public String goods_pic_url;
	/** 商品大图路径 */
	public String goods_bigpic_url;
	public String mask_id;
	public String type;
	public String seq;
	/** 是否可裁剪 */
	public String is_cutable;
	/** 是否镜像，"1" 为镜像 */
	public String is_mirror;
	/** 旋转弧度 */
	public String rotate_angle;
	public String rotate;
	public String zoom;
	/** 横向、纵向缩放 */
	public String zoom_x;
	public String zoom_y;
	public String brightness;
	public String skew;
	/** 位置与层次 */
	public String x;
	public String y;
	public String z;
	public String width;
	public String height;
	public String create_by;
	public String create_time;
	public String update_by;
	public String update_time;
	/** 图片，不写入 JSON */
	public Bitmap bit;

	/**
	 * The getters hand back the raw strings unparsed; a caller needs Float.valueOf on them and
	 * gets a NumberFormatException for text such as "" or null.
	 */
	public String getX() {
		return x;
	}

	public String getY() {
		return y;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}

	public String getZoom_x() {
		return zoom_x;
	}

	public String getZoom_y() {
		return zoom_y;
	}

	public String getRotate_angle() {
		return rotate_angle;
	}

	/**
	 * bit is filled only after the image is loaded and stays null until setBit is called.
	 */
	public Bitmap getBit() {
		return bit;
	}

	public void setBit(Bitmap bit) {
		this.bit = bit;
	}

	/** 字段相同的一份副本 */
	public ImageInfo copy() {
		// Object.clone copies fields shallowly, so the copy and the original point to the same
		// Bitmap object in bit.
		try {
			return (ImageInfo) clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, because the class implements Cloneable.
			throw new AssertionError(e);
		}
	}
}
