/*
 * Inflates the log layout and finds its content text view; the layout is only held in a field and
 * is never shown or attached to a window here.
 */
package com.mobile.sosmarthome.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.sosmarthome.R;

public class LogDlg{

	private Context mContext;
	private LayoutInflater mInflater;
	private View mLayout;
	private TextView mLogTv;
	private ImageView mLogOpen;
	
	public LogDlg(Context context) {
		mContext = context;
	    
		initLayout();
		
	}
	private void initLayout(){
		// A null context leaves every view field null.
		if(mContext != null){
			mInflater = LayoutInflater.from(mContext);
			mLayout = mInflater.inflate(R.layout.log, null);
			mLogTv = (TextView)mLayout.findViewById(R.id.content);
		}
	}
}
