/*
 * A paged grid of video windows built on ChildViewPager: the constructor makes one MySurfaceView
 * per channel, each in its own row and table, and the pager shows the tables as pages.
 * onChangeWnds rebuilds the pages either as grids of rows-by-rows windows or as one full-screen
 * window. It also tells NetSdk through LoseData which channels are on screen. Callbacks from the
 * surface views are passed on to the listeners set by the owner, and a double tap switches a
 * window into and out of full screen, with mChns, mPagePos and mwnds carrying the layout between
 * those switches.
 */
package com.mobile.sosmarthome.view;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.config.Config;
import com.mobile.sosmarthome.jni.EphemeralData;
import com.mobile.sosmarthome.utils.MyPath;
import com.mobile.sosmarthome.utils.OutputDebug;
import com.xm.NetSdk;
import com.xm.video.MySurfaceView;

import java.util.ArrayList;

public class MyWindowViews extends ChildViewPager {

    private static final String MYLOG = "MyWindowViews";

    /**
     * All three arrays are fixed at CHN_MAX, so every window, row and page index must stay below it.
     */
    private TableLayout[] tls = new TableLayout[Config.CHN_MAX];
    public MySurfaceView[] views = new MySurfaceView[Config.CHN_MAX];
    private TableRow[] trs = new TableRow[Config.CHN_MAX];
    /**
     * Shared by every row so each row takes an equal share of its table's height.
     */
    private TableLayout.LayoutParams tl;
    private int f_x, f_y;
    /**
     * Rows per page, which is also windows per row, since pages are square grids.
     */
    private int mRows = 1;
    private boolean[] isFullWnd;
    public boolean bFullWnd;
    /**
     * Windows per page before the last switch into full screen, used to find the page to return
     * to.
     */
    private int mwnds = Config.CHN_MAX;
    private NetSdk mNetSdk = null;
    private EphemeralData mEphemeralData = null;
    private int mSocketStyle = 0;

    private MyOneCallBack mOneCallBack = null;
    private MyAddListener myAddListener = null;
    private MyPlayListener myPlayListener = null;
    private NotificationManager mNotificationManager;
    private OnPlayStateListener mOnPlayStateLs;
    private MyPath mPath = new MyPath();

    private int mCurWndSel = 0;
    public int mPagePos = 0;
    
    private ArrayList<View> mPageViewsList;
    private WndPageAdapter mAdapter;

    /**
     * Channel count from the last onChangeWnds call, reused when a double tap rebuilds the layout.
     */
    private int mChns = 0;
    private Handler mHandler = null;

    public MyWindowViews(Context context) {
        super(context);
    }

    public MyWindowViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnPageChangeListener(new WndPageChangeListener());
        // Keeps the parent from intercepting drags on every page after the first.
        setMove(true);
        this.setBackgroundColor(Color.BLACK);


        isFullWnd = new boolean[Config.CHN_MAX];
        tl = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, 1.0f);

        TableRow.LayoutParams llp = new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
        llp.setMargins(0, 0, 0, 0);
        for (int i = 0; i < Config.CHN_MAX; i++) {
            tls[i] = new TableLayout(getContext());
            tls[i].setWeightSum(mRows);
            trs[i] = new TableRow(getContext());
            trs[i].setPadding(0, 0, 0, 0);
            trs[i].setWeightSum(mRows);
            views[i] = new MySurfaceView(getContext(), i);
            views[i].setId(i);
            views[i].setLayoutParams(llp);
            views[i].setFocusable(true);
            views[i].setFocusableInTouchMode(true);
            views[i].setBackgroundResource(R.drawable.wndsel);
            views[i].setMyTwoCallBack(onTwomycb);
            views[i].setShowAdd(false);
            views[i].initPlayBtn(R.drawable.play_normal);
            views[i].setOneCallBack(oneCallBack);
            views[i].setMyPlayListener(onPlayLs);
            views[i].initRecord(mPath.PATH_VIDEO);
            views[i].setOnPlayStateListener(onPlayStateLs);
            views[i].setWndTouchType(0);


            trs[i].addView(views[i]);
            trs[i].setLayoutParams(tl);
            tls[i].addView(trs[i]);
            isFullWnd[i] = false;
        }

        mPageViewsList = new ArrayList<View>();

        // The list is empty here, so the pager has no pages until setViewPageCount or onChangeWnds
        // fills it.
        mAdapter = new WndPageAdapter(mPageViewsList);
        setAdapter(mAdapter);

        mEphemeralData = EphemeralData.getInstance(context);
        mNetSdk = NetSdk.getInstance();
        mNetSdk.setOnDevStatus(myOnDevStatusLS);
    }

    /**
     * Counts above CHN_MAX are capped.
     */
    public void setViewPageCount(int count)
    {
        // Locking on the list keeps two callers from interleaving the clear and the adds.
        synchronized (mPageViewsList){
            mPageViewsList.clear();
            for (int n = 0; n < count; n++)
            {
                if (n < Config.CHN_MAX)
                    mPageViewsList.add(tls[n]);
            }
            // The adapter keeps its own copy, so later edits to mPageViewsList need another
            // setData, which tells the pager of the change.
            mAdapter.setData(mPageViewsList);
        }

        requestLayout();
        invalidate();
    }

    /**
     * Shows window wndno alone on one page when bfull is set, otherwise
     * spreads chnnum channels over pages of wndnum windows each.
     */
    public void onChangeWnds(int chnnum, int wndnum, int wndno, boolean bfull) {
        OutputDebug.OutputDebugLogD("View", "wndno:" + wndno);
        // Zero or negative counts leave the current layout untouched.
        if (chnnum <= 0 || wndnum <= 0) {
            return;
        }
        mChns = chnnum;
        int i = 0, j = 0, k = 0, pages = 0;
        // Every row and table is emptied and every channel flagged with LoseData(i, true) first,
        // so only the windows placed below are flagged false again. A view must also leave its old
        // row before it can join a new one.
        for (i = 0; i < Config.CHN_MAX; i++) {
            mNetSdk.LoseData(i, true);
            trs[i].removeAllViews();
            tls[i].removeAllViews();
        }

        if (bfull) {
            // The full-screen page reuses row 0 and table 0 with weight 1, so the single window
            // fills the pager.
            trs[0].addView(views[wndno]);
            trs[0].setWeightSum(1.0f);
            tls[0].addView(trs[0]);
            tls[0].setWeightSum(1.0f);
            setViewPageCount(1);
            setCurPageItem(0);
            mNetSdk.LoseData(wndno, false);
            return;
        } else {
            // Rounds up: 9 channels at 4 windows per page give (9 - 1) / 4 + 1 = 3 pages.
            pages = (chnnum - 1) / wndnum + 1;
            // Rows per page is the integer square root, so 4 windows give 2 rows of 2 and 9 give 3
            // rows of 3.
            mRows = (int) Math.sqrt(wndnum);

            for (i = 0; i < pages; i++) {
                for (j = 0; j < mRows; j++) {
                    for (k = 0; k < mRows; k++) {
                        // Row j of page i is trs[rows*i + j] and holds views rows*j + wndnum*i +
                        // k; with 4 windows per page, page 1 row 1 is trs[3] holding views 6 and
                        // 7. The last page is always filled to a full grid, so with 9 channels
                        // page 2 holds views 8 to 11.
                        trs[mRows * i + j].addView(views[mRows * j + wndnum * i + k]);
                        mNetSdk.LoseData(mRows * j + wndnum * i + k, false);
                    }
                    trs[mRows * i + j].setWeightSum(mRows);
                    tls[i].addView(trs[mRows * i + j]);
                }
                tls[i].setWeightSum(mRows);
            }
        }
        setViewPageCount(pages);
        // Focus is asked for only when the selected index is below the windows-per-page count,
        // that is, a window on the first page.
        if (mCurWndSel < wndnum)
            views[mCurWndSel].requestFocus();
    }



    public void setCurWndSel(int sel) {
        this.mCurWndSel = sel;
    }

    public void setCurPageItem(int item)
    {
        // Items past the current page count are ignored.
        if (item < mPageViewsList.size())
            this.setCurrentItem(item);
    }

    public final void setOneCallBack(MyOneCallBack oneCallBack) {
        mOneCallBack = oneCallBack;
    }

    public final void setMyAddListener(MyAddListener addLs) {
        myAddListener = addLs;
    }

    public final void setMyPlayListener(MyPlayListener playLs) {
        myPlayListener = playLs;
    }
    public final void setOnPlayStateListener(OnPlayStateListener onPlayStateLs) {
        mOnPlayStateLs = onPlayStateLs;
    }

    public interface MyOneCallBack {
        public void onClick(int position, MotionEvent e);
    }

    public interface MyAddListener
    {
        public void onAdd(int position);
    }

    public interface MyPlayListener
    {
        public void onPlay(int position);
    }

    public interface OnPlayStateListener
    {
        public void onPlayState(int position, int state);
    }


    /**
     * Windows that are still playing are stopped before each view is destroyed, and the status
     * listener is taken off the shared NetSdk.
     */
    public void onDestroy() {
        for (int i = 0; i < Config.CHN_MAX; i++) {
            if(views[i].mplaystatus != 0)
            {
                views[i].onStop();
                views[i].setShowPlayBtn(false);
            }
            views[i].onDestroy();
        }
        mNetSdk.setOnDevStatus(null);

    }

    public MySurfaceView.MyOneCallBack oneCallBack = new MySurfaceView.MyOneCallBack() {
        @Override
        public void onClick(int position, MotionEvent e) {

            // Taps are forwarded only while the tapped window is not full screen.
            // mOneCallBack must be set, because it is called without a null check.
            if (isFullWnd[position] != true) {
                mOneCallBack.onClick(position, e);
            }

        }

    };

    // A double tap toggles a window between full screen and the paged grid
    public MySurfaceView.MyTwoCallBack onTwomycb = new MySurfaceView.MyTwoCallBack()
    {

        @Override
        public void setOnDoubleTap(int wndno, MotionEvent e)
        {
            if(isFullWnd[wndno]!=true)
            {
                bFullWnd = true;
                // A table's children are its rows, so the square gives the windows on the current
                // page: 2 rows give 4. This must be read before onChangeWnds rebuilds the tables
                // for the single window.
                mwnds = (int)Math.pow(tls[mPagePos].getChildCount(), 2);
                onChangeWnds(mChns, 1, wndno, true);
                isFullWnd[wndno] = true;
            }
            else
            {
            	// Returns to the page holding the window: window 6 with 4 per page is on page 6 /
            	// 4 = 1.
            	int pages = wndno / mwnds;
                onChangeWnds(mChns, mwnds, 0, false);
                setCurPageItem(pages);
                views[wndno].requestFocus();
                bFullWnd = false;
                isFullWnd[wndno] = false;
            }
        }

    };

    /**
     * Registered in the constructor; device status values are not acted on.
     */
    private NetSdk.OnDevStatusListener myOnDevStatusLS = new NetSdk.OnDevStatusListener() {
        @Override
        public void onDevStatus(int devicestatus) {
        }
    };

    private MySurfaceView.OnPlayStateListener onPlayStateLs = new MySurfaceView.OnPlayStateListener()
    {

        @Override
        public void onPlayState(int pos, int playstate) {
            // Forwarded only when an owner listener is set; otherwise play state changes are
            // dropped.
            if(mOnPlayStateLs != null)
            {
                mOnPlayStateLs.onPlayState(pos, playstate);
            }
        }

    };

    private MySurfaceView.MyAddListener myAdd = new MySurfaceView.MyAddListener() {

        @Override
        public void onAdd(int position) {
            OutputDebug.OutputDebugLogD("View", "position:" + position);
            if (myAddListener != null) {
                myAddListener.onAdd(position);
            }
        }

    };

    private MySurfaceView.MyPlayListener onPlayLs = new MySurfaceView.MyPlayListener() {

        @Override
        public void onPlay(int position) {
            if (myPlayListener != null) {
                myPlayListener.onPlay(position);
            }
        }

    };

    @SuppressLint("NewApi")
    private OnLongClickListener onLongCLs = new OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            // Moves the pressed view 20 pixels right and down by laying it out again at its
            // current position plus the offset; returning false leaves the long click unconsumed.
            int x = (int) v.getX();
            int y = (int) v.getY();
            v.layout(x+20, y+20, v.getWidth()+x+20, v.getHeight()+y+20);

            return false;
        }
    };

    protected Handler MyHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
        }

    };

    class WndPageAdapter extends PagerAdapter {

        /**
         * getCount and instantiateItem read from this list, not from the caller's.
         */
        private ArrayList<View> mpageViews= new ArrayList<View>();
        public void setData(ArrayList<View> pageViews)
        {
            mpageViews.clear();
            if(pageViews != null)
                mpageViews = (ArrayList<View>)pageViews.clone();
            // notifyDataSetChanged makes the pager ask getCount again and re-check its pages
            // through getItemPosition.
            notifyDataSetChanged();
        }
        public WndPageAdapter(ArrayList<View> pageViews) {
            super();
            if(pageViews != null)
                mpageViews = (ArrayList<View>)pageViews.clone();
        }

        /**
         * Each page is a TableLayout added to the pager in instantiateItem and removed here, so a
         * table is a pager child only while its page is held.
         */
        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView((View) object);

        }

        @Override
        public void finishUpdate(View container)
        {

        }

        @Override
        public int getCount()
        {
            return mpageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            ((ViewPager)container).addView(mpageViews.get(position));
            // The view itself is the key object, which isViewFromObject matches by identity.
            return mpageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view==object;
        }

        @Override
        public void startUpdate(View container)
        {

        }

        /**
         * The default answer reports every page as unchanged, so after setData the pager keeps the
         * pages it already built at their positions.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No adapter state is saved, so restoreState has nothing to read.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    class WndPageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(
                int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int pos)
        {
            OutputDebug.OutputDebugLogD("View", "pos:"+pos);
           	// The selected page is kept for the double-tap handler, which reads that page's row
           	// count.
           	mPagePos = pos;
        }
    }
}
