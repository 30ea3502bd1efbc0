/*
 * A button that carries two indices and, when clicked, hands them with the view to an
 * OnMyClickListener and logs them; if setPosition was never called, both are reported as 0.
 */
package com.mobile.sosmarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.mobile.sosmarthome.utils.OutputDebug;

public class MyButton extends Button implements View.OnClickListener {
	private int g_position = 0;
	private int c_position = 0;
	private OnMyClickListener onMyClickListener;
	
	public interface OnMyClickListener {
		public void onMyClick(View v,int g_pos,int c_pos);
	}
	
	public MyButton(Context context) {
		super(context);
	}
	
	public MyButton(Context context, AttributeSet attrs) {
		super(context,attrs);
		// Only this constructor routes clicks to onClick, so a button made with the one-argument
		// constructor never reaches the listener.
		this.setOnClickListener(this);
	}

	public void setPosition(int g_pos,int c_pos)
	{
		this.g_position = g_pos;
		this.c_position = c_pos;
	}
	
	/**
     * call OnMyClickListener
     */
    @Override
    public void onClick(View v) {
	    	if(onMyClickListener != null) {
	    		
	    		onMyClickListener.onMyClick(v,g_position,c_position);
	        }
	    	OutputDebug.OutputDebugLogD("View", "g_pos:"+g_position+" c_pos:"+c_position);
    }

    /**
     * OnMyClickListener interface
     * @param onMyClickListener
     */
    public void setOnMyClickListener(OnMyClickListener onMyClickListener) {
    	this.onMyClickListener = onMyClickListener;
    }

}
