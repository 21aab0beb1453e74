/*
 * Stand-in for the ADG ad view (com.socdm.d.adgeneration): a plain grey placeholder of the
 * frame size. It loads and shows no ad.
 */
package com.socdm.d.adgeneration;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class ADG extends View {

	public enum AdFrameSize {
		SP(320, 50), RECT(300, 250);

		final int width;
		final int height;

		AdFrameSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	private AdFrameSize frameSize = AdFrameSize.SP;
	private String locationId;

	public ADG(Context context) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public void setAdFrameSize(AdFrameSize frameSize) {
		this.frameSize = frameSize;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (frameSize.width * density), (int) (frameSize.height * density));
	}
}
