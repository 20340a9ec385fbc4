/*
 * Holds three string values for a design scheme entry; each is a public field that can also be
 * read or set through its paired getter and setter, and nothing validates or links them.
 */
package com.velsalix.icloudzume.application.individualcenter.entity;

public class MyDesignScheme {
	public String schemeId;
	public String picture;
	public String design_scheme_id;

	public String getSchemeId() {
		return schemeId;
	}

	public void setSchemeId(String schemeId) {
		this.schemeId = schemeId;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getDesign_scheme_id() {
		return design_scheme_id;
	}

	public void setDesign_scheme_id(String design_scheme_id) {
		this.design_scheme_id = design_scheme_id;
	}
}
