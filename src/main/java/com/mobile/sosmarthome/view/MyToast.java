/*
 * A toast that shows text in a custom layout, centered and short, with the text set through
 * setContent by string or resource id; callers still call show().
 */
package com.mobile.sosmarthome.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.sosmarthome.R;

public class MyToast extends Toast
{
	private TextView mContenttv;
	private Context mContext;

	public MyToast(Context context)
	{
		super(context);
		mContext = context;
		init();
	}


	private void init()
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(R.layout.mytoast, null);
		// Alpha runs from 0 to 255, so 100 leaves the background about 39 percent opaque.
		layout.getBackground().setAlpha(100);
		mContenttv = (TextView) layout.findViewById(R.id.content);
		this.setView(layout);
		this.setGravity(Gravity.CENTER, 0, 0);
		this.setDuration(Toast.LENGTH_SHORT);
	}
	
	public void setContent(CharSequence text)
	{
		if(mContenttv != null)
		{
			mContenttv.setText(text);
		}
	}
	
	public void setContent(int resid)
	{
		if(mContenttv != null)
		{
			mContenttv.setText(resid);
		}
	}
}
