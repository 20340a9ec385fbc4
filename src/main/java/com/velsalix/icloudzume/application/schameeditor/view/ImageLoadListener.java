/*
 * Callback pair for an image load: a list of ImageInfo on success, nothing on failure.
 */
package com.velsalix.icloudzume.application.schameeditor.view;

import com.velsalix.icloudzume.application.schameeditor.entity.ImageInfo;

import java.util.List;

interface ImageLoadListener
{
	void loadSuccess(List<ImageInfo> list);

	void loadFailed();
}
