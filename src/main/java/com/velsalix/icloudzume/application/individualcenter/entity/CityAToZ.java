package com.velsalix.icloudzume.application.individualcenter.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 按首字母分组的城市，User 缓存它，所以可序列化。
 */
public class CityAToZ implements Serializable {
	/** 首字母 */
	public String code;
	/** 该字母下的城市，每项形如 "编码|名称" */
	public ArrayList<String> cityList;
}
