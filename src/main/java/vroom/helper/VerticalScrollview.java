/*
 * A ScrollView that never takes a touch gesture away from its children. It still feeds down and
 * cancel events into its own scroll handling, and it consumes every event that reaches it
 * directly.
 */
package vroom.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollview extends ScrollView {
	  public VerticalScrollview(Context context) {
	        super(context);
	    }

	    public VerticalScrollview(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public VerticalScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
	        super(context, attrs, defStyleAttr);
	    }

	   
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {

	        // Down and cancel go through ScrollView's handling so its state follows the gesture.
	        // Move events are not forwarded here, and returning false leaves each gesture with the
	        // child.
	        switch(ev.getAction()){
	            case MotionEvent.ACTION_DOWN:
	                super.onTouchEvent(ev);
	                break;
	            case MotionEvent.ACTION_CANCEL:
	                super.onTouchEvent(ev);
	                break;
	            default:

	        }
	        return false;
		}
		@Override
		public boolean onTouchEvent(MotionEvent ev){

	         super.onTouchEvent(ev);
	        // Returning true regardless of super keeps the rest of a gesture that began on this
	        // view coming to it.
	        return true;
	    }

}
