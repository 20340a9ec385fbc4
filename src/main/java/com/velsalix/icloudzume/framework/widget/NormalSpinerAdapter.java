/*
 * Binds AbstractSpinerAdapter to String items, adding nothing of its own.
 */
package com.velsalix.icloudzume.framework.widget;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String>{

	public NormalSpinerAdapter(Context context) {
		super(context);
	}

}
