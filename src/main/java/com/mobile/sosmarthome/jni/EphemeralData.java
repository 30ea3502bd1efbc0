/*
 * Keeps one shared in-memory store of device data for the app: a device list, a progress-bar flag
 * per device index, a delete-position map, a login handle and stream type, and a fixed set of
 * window slots. getInstance builds it lazily, so the Context from the first call is the one kept.
 * Devices are added through inputDevData so that each list index gets a matching flag key, and
 * clearData empties the list and both maps together while the window slots survive.
 */
package com.mobile.sosmarthome.jni;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.mobile.sosmarthome.config.Config;
import com.mobile.sosmarthome.utils.OutputDebug;
import com.xm.APPUpdate;
import com.xm.DevInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EphemeralData {
	private static EphemeralData instance = null;
	private Context mContext = null;
	/** 程序升级信息 */
	public APPUpdate mAppUpdate;
	/** 设备信息列表 */
	public List<DevInfo> mDevInfoList = null;
	/** 设备登陆句柄 */
	public long mLoginId = 0;
	/** 窗口信息 */
	public List<Bundle> mWndInfoList = null;
	/** 要删除的设备的位置 */
	public HashMap<Integer, Integer> mDeleteDevPosMap;
	/** 要显示的进度条 */
	public HashMap<Integer, Boolean> mShowGropPBarMap;
	/** 登陆流类型 */
	public int mLoginSType = 0;
	
	public static synchronized EphemeralData getInstance(Context context){
		if(instance == null){
			instance = new EphemeralData(context);
		}
		return instance;
	}
	
	public EphemeralData(Context context){
		mContext = context;
		initData();
	}
	
	@SuppressLint("UseSparseArrays")
	private void initData(){
		OutputDebug.OutputDebugLogD("EphemeralData", "EphemeralData init");
		mAppUpdate = new APPUpdate();
		mDevInfoList = new ArrayList<DevInfo>();
		mWndInfoList = new ArrayList<Bundle>();
		mDeleteDevPosMap = new HashMap<Integer, Integer>();
		mShowGropPBarMap = new HashMap<Integer, Boolean>();
		// One Bundle per window, up to the configured maximum; -1 in both keys marks a slot not
		// yet bound to a device, since updateWndInfo never writes negative values.
		for(int i = 0 ; i < Config.OTHER.WINDOW_SIXTEEN_NUM_MAX ; i ++){
			Bundle bundle = new Bundle();
			bundle.putInt("gpos", -1);
			bundle.putInt("cpos", -1);
			mWndInfoList.add(bundle);
		}
	}
	
	public void inputDevData(DevInfo data){
		if(data != null){
			// The key is the index the device is about to take: with three devices listed, the new
			// one gets key 3 and lands at index 3.
			mShowGropPBarMap.put(mDevInfoList.size(), false);
			mDevInfoList.add(data);
		}
	}
	
	public void inputShowBarData(int id, boolean isShow){
		synchronized (mShowGropPBarMap){
			mShowGropPBarMap.put(id, isShow);
		}
	}
	
	public boolean getShowBarData(int id){
		synchronized (mShowGropPBarMap){
			// The stored Boolean is unboxed, so the id must have been put before; an absent id
			// gives null and throws NullPointerException.
			return mShowGropPBarMap.get(id);
		}
	}
	
	/**
	 * 更新窗口信息
	 */
	public void updateWndInfo(int wndno, int gpos, int cpos){
		// wndno must be below the slot count, or get throws.
		if(gpos >= 0 && cpos >= 0 ){
			mWndInfoList.get(wndno).putInt("gpos", gpos);
			mWndInfoList.get(wndno).putInt("cpos", cpos);
		}
	}
	
	
	
	public void clearData(){
		if(mDevInfoList != null){
			mDevInfoList.clear();
		}	
		if(mShowGropPBarMap!=null){
			mShowGropPBarMap.clear();
		}
		if(mDeleteDevPosMap!=null){
			mDeleteDevPosMap.clear();
		}
	}
}
