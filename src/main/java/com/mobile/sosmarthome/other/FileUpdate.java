/*
 * Process-wide relay that hands the absolute path of an updated video or image file, with its
 * position, to the one listener registered for each kind. Setting a listener replaces the previous
 * one, and calls made while none is set are dropped.
 */
package com.mobile.sosmarthome.other;

import java.io.File;

public class FileUpdate {
	
	public interface OnVideoUpdateListener{
		public void onVideoUpdate(int position, String filepath);
	}
	
	public interface OnImageUpdateListener{
		public void onImageUpdate(int position, String filepath);
	}

	private static FileUpdate instance = null;
	private OnVideoUpdateListener mVideoUpdateLs;
	private OnImageUpdateListener mImageUpdateLs;
	public static synchronized FileUpdate getInstance(){
		if(instance == null){
			instance = new FileUpdate();
		}
		return instance;
	}
	
	/**
	 * 设置视频文件更新的监听器
	 * @param listener
	 */
	public void setOnVideoUpdateListener(OnVideoUpdateListener listener){
		mVideoUpdateLs = listener;
	}
	
	/**
	 * 设置图片文件更新的监听器
	 * @param listener
	 */
	public void setOnImageUpdateListener(OnImageUpdateListener listener){
		mImageUpdateLs = listener;
	}
	
	public void onUpdateVideoFile(int position, File videofile){
		if(mVideoUpdateLs != null){
			// videofile must not be null, because its path is read before the listener receives
			// it.
			mVideoUpdateLs.onVideoUpdate(position, videofile.getAbsolutePath());
		}
	}
	
	public void onUpdateImageFile(int position, File imagefile){
		if(mImageUpdateLs != null){
			mImageUpdateLs.onImageUpdate(position, imagefile.getAbsolutePath());
		}
	}
}
