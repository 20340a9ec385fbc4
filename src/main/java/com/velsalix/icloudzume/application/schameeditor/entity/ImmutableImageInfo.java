/*
 * Holds one image record as a read-only value: position x, y and z, width and height, zoom values,
 * rotation, skew, brightness, mirror and cut flags, mask and goods references, room and scheme
 * ids, creator and update fields, and a bitmap. Each field is final and set once in the
 * constructor, and each getter returns its field unchanged. Numbers and flags are all stored as
 * strings, so callers must parse them and deal with null or malformed text themselves. Only the
 * Bitmap reference is fixed, and the bitmap object itself can still be changed or recycled
 * elsewhere.
 */
package com.velsalix.icloudzume.application.schameeditor.entity;

import android.graphics.Bitmap;

/**
 * Because the class is final, no subclass can add mutable state or override these getters.
 */
public final class ImmutableImageInfo {
	/**
	 * The fields are public as well as final, so code can read them directly without the getters.
	 */
	public final String is_cutable;
	public final String rotate_angle;
	public final String rotate;
	public final String img_id;
	public final String zoom;
	public final String create_by;
	public final String is_mirror;
	public final String type;
	public final String update_by;
	public final String id;
	public final String zoom_y;
	public final String brightness;
	public final String zoom_x;
	public final String design_room_id;
	public final String goods_pic_url;
	public final String goods_bigpic_url;
	public final String mask_id;
	public final String width;
	public final String height;
	public final String design_scheme_id;
	public final String update_time;
	public final String goods_id;
	public final String seq;
	public final String create_time;
	public final String z;
	public final String skew;
	public final String x;
	public final String y;
	/**
	 * The only field that is not a String; final fixes which Bitmap is held but not its pixels.
	 */
	public final Bitmap bit;
	
	/**
	 * The 29 parameters are positional and nearly all Strings, so swapping two of them still
	 * compiles, and callers must keep exactly this order. No argument is checked, so any null is
	 * stored as given and comes back from its getter.
	 */
	public ImmutableImageInfo(String is_cutable, String rotate_angle,
			String rotate, String img_id, String zoom, String create_by,
			String is_mirror, String type, String update_by, String id,
			String zoom_y, String brightness, String zoom_x,
			String design_room_id, String goods_pic_url,
			String goods_bigpic_url, String mask_id, String width,
			String height, String design_scheme_id, String update_time,
			String goods_id, String seq, String create_time, String z,
			String skew, String x, String y, Bitmap bit) {
		this.is_cutable = is_cutable;
		this.rotate_angle = rotate_angle;
		this.rotate = rotate;
		this.img_id = img_id;
		this.zoom = zoom;
		this.create_by = create_by;
		this.is_mirror = is_mirror;
		this.type = type;
		this.update_by = update_by;
		this.id = id;
		this.zoom_y = zoom_y;
		this.brightness = brightness;
		this.zoom_x = zoom_x;
		this.design_room_id = design_room_id;
		this.goods_pic_url = goods_pic_url;
		this.goods_bigpic_url = goods_bigpic_url;
		this.mask_id = mask_id;
		this.width = width;
		this.height = height;
		this.design_scheme_id = design_scheme_id;
		this.update_time = update_time;
		this.goods_id = goods_id;
		this.seq = seq;
		this.create_time = create_time;
		this.z = z;
		this.skew = skew;
		this.x = x;
		this.y = y;
		this.bit = bit;
	}

	public String getIs_cutable() {
		return is_cutable;
	}

	public String getRotate_angle() {
		return rotate_angle;
	}

	public String getRotate() {
		return rotate;
	}

	public String getImg_id() {
		return img_id;
	}

	public String getZoom() {
		return zoom;
	}

	public String getCreate_by() {
		return create_by;
	}

	public String getIs_mirror() {
		return is_mirror;
	}

	public String getType() {
		return type;
	}

	public String getUpdate_by() {
		return update_by;
	}

	public String getId() {
		return id;
	}

	public String getZoom_y() {
		return zoom_y;
	}

	public String getBrightness() {
		return brightness;
	}

	public String getZoom_x() {
		return zoom_x;
	}

	public String getDesign_room_id() {
		return design_room_id;
	}

	public String getGoods_pic_url() {
		return goods_pic_url;
	}

	public String getGoods_bigpic_url() {
		return goods_bigpic_url;
	}

	public String getMask_id() {
		return mask_id;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}

	public String getDesign_scheme_id() {
		return design_scheme_id;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public String getSeq() {
		return seq;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getZ() {
		return z;
	}

	public String getSkew() {
		return skew;
	}

	public String getX() {
		return x;
	}

	public String getY() {
		return y;
	}

	/**
	 * Returns the stored reference itself, so a caller that recycles this bitmap affects every
	 * holder of this record.
	 */
	public Bitmap getBit() {
		return bit;
	}
	
}
