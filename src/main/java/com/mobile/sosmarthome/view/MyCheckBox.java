/*
 * An image button used as a check box: each press flips the stored state, swaps between the
 * check_on and check_off images, and reports the index from setPosition and the new state to an
 * OnMyClickListener. setChecked sets the state and image without calling the listener.
 */
package com.mobile.sosmarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.utils.OutputDebug;

public class MyCheckBox extends ImageButton {
	 private static final String MYLOG = "MyCheckBox";
	 private boolean mbChecked = false;
	 private int mPosition = 0;
	 
	 private OnMyClickListener mClickLs;
	 
	 public interface OnMyClickListener {
	        public void onMyClick(View v,int pos, boolean bChecked);
	    }
	 
	 public MyCheckBox(Context context, AttributeSet attrs) {  
	        super(context, attrs);    
	   }
	 
	 public void setPosition(int pos)
	 {
		 mPosition = pos;
	 }
	 
	 public final void setOnMyClickListener(OnMyClickListener myClick) {
		 mClickLs = myClick;
	 }

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// The state flips on the press itself, not on release, so a press that is later
			// dragged away or cancelled still counts.
			mbChecked = !mbChecked;
			 if(mbChecked)
			 {
				 this.setImageResource(R.drawable.check_on);
			 }
			 else
			 {
				 this.setImageResource(R.drawable.check_off);
			 }
			 
			 // A listener must be set before the first press, since it is called without a null
			 // check.
			 mClickLs.onMyClick(this, mPosition, mbChecked);
			 OutputDebug.OutputDebugLogD(MYLOG, "pos2:"+mPosition);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.onTouchEvent(event);
	}
	
	public boolean getChecked()
	{
		 return this.mbChecked;
	}
	
	public void setChecked(boolean bChecked)
	{
		 mbChecked = bChecked;
		 if(bChecked)
		 {
			 this.setImageResource(R.drawable.check_on);
		 }
		 else
		 {
			 this.setImageResource(R.drawable.check_off);
		 }
	}
	
}
