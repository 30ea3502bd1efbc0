/*
 * A floating alert panel that shows a message and two buttons, each of which removes the panel
 * through MyWindowManager and stops FloatWindowService. The confirm button also cancels the posted
 * notification. When MyUtils.getBackClassName returns a class name, it also starts that activity
 * as a launcher entry brought to the front of its task. The close button instead sets
 * MusicService.isPause and leaves the notification in place.
 */
package com.mobile.sosmarthome.view;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.service.FloatWindowService;
import com.mobile.sosmarthome.service.MusicService;
import com.mobile.sosmarthome.utils.MyUtils;
import com.mobile.sosmarthome.utils.MyWindowManager;

/**
 * 悬浮窗口大界面
 */
public class FloatWindowBigView extends LinearLayout {

	/**
	 * 记录大悬浮窗的宽度
	 */
    public static int viewWidth;
 
    /**
     * 记录大悬浮窗的高度
     */
    public static int viewHeight;
    
    private NotificationManager mNotificationManager;
 
    public FloatWindowBigView(final Context context,final String alarmmsg) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.float_window_big, this);
        View bigLayout = findViewById(R.id.big_window_layout);
        // The static size fields are shared by all instances and hold the values from the most
        // recently built panel. They are the declared layout sizes, so a match_parent or
        // wrap_content entry gives a negative constant, not pixels.
        viewWidth = bigLayout.getLayoutParams().width;
        viewHeight = bigLayout.getLayoutParams().height;
        Button ok = (Button) findViewById(R.id.ok);
        ImageButton cancel= (ImageButton) findViewById(R.id.cancel);
        TextView msg= (TextView) findViewById(R.id.msg);
        
        mNotificationManager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
        
        msg.setText(alarmmsg);
        
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	String classname;
            	mNotificationManager.cancel(110);
            	
            	MyWindowManager.removeBigWindow(context);
            	Intent intent = new Intent(getContext(), FloatWindowService.class);
                context.stopService(intent);
            	
                // A null name means no activity is started after the panel closes.
                classname = MyUtils.getBackClassName(context);

        		Intent it = new Intent();
        		
        		if(classname != null)
				{
					it.setAction("android.intent.action.MAIN");
					it.addCategory("android.intent.category.LAUNCHER");
					try {
						it.setComponent(new ComponentName(context,Class.forName(classname)));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					// NEW_TASK is required when starting from a non-activity context, and
					// REORDER_TO_FRONT brings an existing instance forward instead of stacking a
					// new one.
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	                context.startActivity(it);
				}
                
            }
        });
        
        cancel.setOnClickListener(new OnClickListener() 
        {
			
			@Override
			public void onClick(View v) {
				MusicService.isPause = true;
				MyWindowManager.removeBigWindow(context);
				Intent intent = new Intent(getContext(), FloatWindowService.class);
	            context.stopService(intent);
			}
		});
        
    }
 
}
