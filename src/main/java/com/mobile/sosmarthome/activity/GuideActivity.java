/*
 * Shows three full-screen guide images in a ViewPager, a row of dots that marks the current page,
 * and a button that opens LoginActivity and finishes. init builds the page views and one dot per
 * page, sizing the dots from the screen density. It then attaches GuidePageAdapter to supply the
 * pages and GuidePageChangeListener to move the highlight. initData shows the jump button and
 * records in shared preferences that the guide was seen, except when the launching Intent's flags
 * equal 1. onDestroy empties the pager, the dot row and the page list.
 */
package com.mobile.sosmarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobile.sosmarthome.R;

import java.util.ArrayList;

public class GuideActivity extends Activity{
	private ViewPager viewPager; // 提供了可以由用户左右滑动的视图插件  
	private Button mJumpBtn;
    private ArrayList<View> pageViews; // 存放引导页面的数组列表  
    private ImageView imageView;
    private ImageView[] imageViews; // 包含3个image的数组  
    private ViewGroup viewPoints;//将3个点包含在内的线性布局  
    /**
     * Set in onCreate before init runs, because init sizes the dots from it.
     */
    private float mDensity;
    /** Called when the activity is first created. */  
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.guide);  
        DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDensity = dm.density;

        // init has to run before initData, since initData uses mJumpBtn, which init looks up.
        init();
        initData();
    }// onCreate()  
    
    private void init() {
    	// 取得装引导页面View的 ArrayList 数组形式   
        pageViews = new ArrayList<View>();  
        imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.guide_img1);  
        pageViews.add(imageView);  
  
        //以此同样的方法添加余下的引导页面   
        imageView = new ImageView(this);  
        imageView.setImageResource(R.drawable.guide_img2);  
        pageViews.add(imageView);  
  
        imageView = new ImageView(this);  
        imageView.setImageResource(R.drawable.guide_img3);
        pageViews.add(imageView);  
  
        // 创建3个点的数组  
        imageViews = new ImageView[pageViews.size()];  
  
        viewPoints = (ViewGroup) findViewById(R.id.guide_ll);  
  
        viewPager = (ViewPager) findViewById(R.id.vp);  
  
        // 循环创建3个点，之后根据用户选择的页面来设置点的颜色为高亮  
        for (int i = 0; i < pageViews.size(); i++) {  
            imageView = new ImageView(this);  
            imageViews[i] = imageView;
            // Each dot is 10 dp square with 3 dp side margins, turned into pixels; at density 2.0
            // that gives 20 px with 6 px margins, and the int cast truncates any fraction.
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams((int)(10 * mDensity), (int)(10 * mDensity));
            mParams.setMargins((int)(3 * mDensity), 0, (int)(3 * mDensity), 0);
            imageViews[i].setLayoutParams(mParams);
            // Only dot 0 starts highlighted, matching the pager's first page.
            if (i == 0) {  
                // 初始化页面 默认为第一页   
                imageViews[i].setBackgroundResource(R.drawable.page_dian_1);  
            } else {  
                imageViews[i].setBackgroundResource(R.drawable.page_dian_3);  
            }  
  
            viewPoints.addView(imageViews[i]);  
        }  
  
        // 设置开始页面的适配器  
        viewPager.setAdapter(new GuidePageAdapter());  
        // 设置页面被改变事件监听器，因为PageAdapter没有像ListView 的 BaseAdapter 一样的getView 方法
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        
        mJumpBtn = (Button)findViewById(R.id.jumpbtn);
        mJumpBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Intent it = new Intent(GuideActivity.this,LoginActivity.class);  
	            startActivity(it);
	            finish();
				
			}
        	
        });
	}
    private void initData(){
    	Intent it=this.getIntent(); 
        // Any flag value other than 1 shows the jump button and marks the guide as seen; when the
        // flags equal 1 the button keeps its layout visibility and nothing is stored.
        if (it.getFlags()!=1){            
            mJumpBtn
                    .setVisibility(View.VISIBLE);
            setGuided();
        }
    	
    }
    /**
     * Stores false under "guide_activity" in "my_pref". commit writes synchronously.
     */
    private void setGuided(){
        SharedPreferences settings = getSharedPreferences(  
                "my_pref", MODE_PRIVATE);  
        SharedPreferences.Editor editor = settings.edit();  
        editor.putBoolean("guide_activity",  
                false);  
        // Commit the edits!  
        editor.commit();
    }

    /**
     * Serves the fixed pageViews list: a page view is added to the pager when it is instantiated
     * and removed when it is destroyed, and the view itself is the key object that
     * isViewFromObject compares by identity.
     */
    class GuidePageAdapter extends PagerAdapter {  
    	// 获取要滑动的引导页面的数量   
        @Override  
        public int getCount() {  
            return pageViews.size();  
        }  
  
        //container:当前页面，即外层包含的页面对象;position:要显示的位置   
        @Override  
        public Object instantiateItem(View container, int position) {  
            ((ViewPager) container).addView(pageViews.get(position));  
  
            return pageViews.get(position);  
        }  
  
        @Override  
        public boolean isViewFromObject(View view, Object object) {  
            return view == object;  
        }  
  
        @Override  
        public void restoreState(Parcelable state, ClassLoader loader) {  
        }  
  
        /**
         * No state is saved, so restoreState has nothing to restore.
         */
        @Override  
        public Parcelable saveState() {  
            return null;  
        }  
  
        @Override  
        public void startUpdate(View container) {  
        }  
        //container:要释放的页面对象;position:页面的位置
        //添加和销毁都是相对滑动的时候，而不是相对整体（整个viewPager容器）
        @Override  
        public void destroyItem(View container, int position, Object object) {  
            ((ViewPager) container).removeView(pageViews.get(position));
        }  
  
        @Override  
        public void finishUpdate(View container) {  
        }  
        
        @Override
        public int getItemPosition(Object object) {
        	// Keeps the base PagerAdapter result, which leaves pages in place; the page list never
        	// changes after init.
        	return super.getItemPosition(object);
        }
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {  
  
        @Override  
        public void onPageScrollStateChanged(int state) {  
  
        }  
  
        @Override  
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
  
        }  
  
        @Override  
        public void onPageSelected(int position) {  
            // 设置底部小点选中状态  为了设置点的颜色高亮状态
            for (int i = 0; i < imageViews.length; i++) {  
                // Each pass sets the selected dot to page_dian_1 and any other index to
                // page_dian_3. With three pages and position 1, dots 0 and 2 end dimmed and dot 1
                // ends highlighted.
                imageViews[position].setBackgroundResource(R.drawable.page_dian_1);
                if (position != i) {  
                    imageViews[i].setBackgroundResource(R.drawable.page_dian_3);  
                }  
            }  
  
        }  
  
    }
    @Override
    protected void onDestroy(){
    	if(viewPager != null ) {
    		viewPager.removeAllViews();
    		viewPager = null;
		}
    	if(imageViews != null  ) {
			// Bounded by pageViews.size(), which equals imageViews.length because the array was
			// sized from it; pageViews is cleared only after this loop.
			for(int i=0;i<pageViews.size();i++) {
				imageViews[i]=null;
			}
		}
    	if(pageViews != null) {
			pageViews.clear();
			pageViews = null;
		}
    	imageView = null;
    	if(viewPoints != null) {
    		viewPoints.removeAllViews();
    		viewPoints = null;
		}
    	System.gc();
    	super.onDestroy();
    }
}
