/*
 * A ViewPager that pages by touch only after setEnabled(true), since the flag starts false.
 */
package vroom.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

	private boolean enabled = false;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The && chain short-circuits, so a disabled pager never passes the event to ViewPager.
		return this.enabled && super.onTouchEvent(event) && this.performClick();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return this.enabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean performClick() {

		return this.enabled && super.performClick();

	}

	/**
	 * Only the touch flag changes here, because super.setEnabled is not called.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


}
