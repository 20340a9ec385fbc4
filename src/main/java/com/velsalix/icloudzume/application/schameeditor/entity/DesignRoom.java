package com.velsalix.icloudzume.application.schameeditor.entity;

/**
 * <p>
 * Description: 设计方案的房间，读自 design_room.json
 * </p>
 */
public class DesignRoom {
	/** 房间图片路径，如 a/b/c/room.jpg */
	public String web_picture;

	public String getWeb_picture() {
		return web_picture;
	}
}
