/*
 * A ViewPager that decides for each gesture whether its parent may steal touches, and turns a tap
 * into a click that reports a stored position. onTouchEvent keeps the down point and the latest
 * point. An up at the down point calls performClick, which reaches onClick, then onSingleTouch,
 * then the listener with the value from setPosition. setMove sets whether the parent is kept from
 * intercepting drags on pages after the first.
 */
package com.mobile.sosmarthome.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ChildViewPager extends ViewPager  implements View.OnClickListener{  
    public interface OnSingleTouchListener {
        public void onSingleTouch(int position);
    }
    PointF downP = new PointF();
    PointF curP = new PointF();
    private int mposition = 0;
    /**
     * Defaults to false, so unless setMove(true) is called the parent may intercept drags on every
     * page.
     */
    private boolean mbMove = false;
    private boolean mbgetTouch = false;
    
    OnSingleTouchListener onSingleTouchListener;  
    public ChildViewPager(Context context) {  
        super(context);  
    }  
  
    public ChildViewPager(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        // Only this constructor registers the click route, so a pager built with the one-argument
        // constructor never calls onSingleTouch through a tap.
        this.setOnClickListener(this);
    }
    
    public void setMove(boolean bMove)
    {
    	 this.mbMove = bMove;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {  
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
            mbgetTouch = true;
        }
        
        if (ev.getAction() == MotionEvent.ACTION_MOVE) 
        {
        	mbgetTouch = false;
        }
        
        return super.dispatchTouchEvent(ev);  
    }  
  
    @Override  
    public boolean onInterceptTouchEvent(MotionEvent event) {  
        return super.onInterceptTouchEvent(event);  
    }  
  
    @Override  
    public boolean onTouchEvent(MotionEvent event) {
    	 curP.x = event.getX();  
         curP.y = event.getY(); 
         
         if (event.getAction() == MotionEvent.ACTION_DOWN) {  
             downP.x = event.getX();  
             downP.y = event.getY();  
             // Every gesture starts with the parent barred from intercepting, so the pager sees
             // the move that follows.
             getParent().requestDisallowInterceptTouchEvent(true); 
         } 
         
    	if (event.getAction() == MotionEvent.ACTION_MOVE) 
         {
        	 
	    	  if (getCurrentItem() != 0) 
          { 
	        	
	    		getParent().requestDisallowInterceptTouchEvent(mbMove);  
          } 
          else
          {
          	// On the first page the parent may take the drag, whatever setMove chose.
          	getParent().requestDisallowInterceptTouchEvent(false); 
          	
          }
    	    
         }
        
        // An up event at the exact down position is a tap: it is reported as a click and consumed
        // without passing it to the pager
        if (event.getAction() == MotionEvent.ACTION_UP && downP.x==curP.x && downP.y==curP.y) {
            performClick();
            return true;
        }
        return super.onTouchEvent(event); 
        
    } 
    
    public void setPosition(int pos)
    {
		mposition = pos;	    	
    }
    
    /**
    * call OnSingleTouchListener
    */
   public void onSingleTouch() {
           if (onSingleTouchListener != null) {
        	   onSingleTouchListener.onSingleTouch(mposition);
           }
   }

   /**
    * SingTouchListener interface
    * @param onSingleTouchListener
    */
   public void setOnSingleTouchListener(
                   OnSingleTouchListener onSingleTouchListener) {
           this.onSingleTouchListener = onSingleTouchListener;
   }

   @Override
   public void onClick(View v) {
	   onSingleTouch();
   }  
}
