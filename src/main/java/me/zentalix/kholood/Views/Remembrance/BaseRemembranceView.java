/*
 * Base class for the remembrance item views. It holds the one RemembranceListener that subclasses
 * notify when the thank-you button or the obituary link is tapped.
 */
package me.zentalix.kholood.Views.Remembrance;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BaseRemembranceView extends RelativeLayout {

	public RemembranceListener getListener() {
		return mListener;
	}

	public void setListener(RemembranceListener mListener) {
		this.mListener = mListener;
	}

	RemembranceListener mListener;
	
	public BaseRemembranceView(Context context) {
		super(context);
	}

	public BaseRemembranceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Does the same as setListener. Both overwrite the single field, so the last call wins.
	 */
	public void setOnRemembranceListener(RemembranceListener listener) {
		this.mListener = listener;
	}

}
