/*
 * Stand-in for the vendor's device SDK (see README). The real SDK is a native library that talks to
 * the vendor's cloud server and to the recorders; this one keeps both in memory. The model is read
 * once from the text file that the system property xm.cloud names, else stubs/cloud.properties,
 * whose header documents the format. onDevAlarm and onDevDisConnect are what a recorder does by
 * itself: call them to raise an alarm or to drop a recorder.
 */
package com.xm;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class NetSdk {
	public interface OnAlarmListener {
		public void onAlarm(long loginid, int ichannel, int iEvent, int iStatus, int[] time);
	}

	public interface OnPushMsgListener {
		public void onPush(int iEvent, int iStatus, int[] time, long dwuser);
	}

	public interface OnDevStatusListener {
		public void onDevStatus(int devicestatus);
	}

	public interface OnDisConnectListener {
		public void onDisConnect(long loginid, String serialnumber);
	}

	/** A recorder of the model; its fields are what the recorder holds. */
	public static class Device {
		public String serial, name, user, password, ssid, wifiAuth = "OPEN", wifiEncryp = "NONE", wifiKeys = "";
		public int channels, quality, ptzCommand = -1;
		public boolean hasWifi, wifiOn, dhcp, ptzMoving;
		public List<FileData> records = new ArrayList<FileData>();
	}

	private static NetSdk instance;
	private final Map<String, String[]> mAccounts = new LinkedHashMap<String, String[]>();
	private final Map<String, Device> mDevices = new LinkedHashMap<String, Device>();
	private final Map<Long, Device> mLogins = new HashMap<Long, Device>();
	private final Map<Long, Object> mHandles = new HashMap<Long, Object>();
	/** The logins whose alarm channel is set up. */
	private final Set<Long> mAlarmChans = new HashSet<Long>();
	private final boolean[] mLoseData = new boolean[64];
	private String mServer;
	private boolean mInit, mAlarmCallBack, mAlarmStopped, mPushInit;
	private long mNextId = 1000;
	private OnAlarmListener mAlarmLs;
	private OnPushMsgListener mPushLs;
	private OnDevStatusListener mDevStatusLs;
	private OnDisConnectListener mDisConnectLs;

	public static synchronized NetSdk getInstance() {
		if (instance == null) {
			instance = new NetSdk();
			instance.load(System.getProperty("xm.cloud", "stubs/cloud.properties"));
		}
		return instance;
	}

	private void load(String path) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				int eq = line.indexOf('=');
				if (line.startsWith("#") || eq < 0) {
					continue;
				}
				String key = line.substring(0, eq).trim();
				String[] v = line.substring(eq + 1).split(",", -1);
				for (int i = 0; i < v.length; i++) {
					v[i] = v[i].trim();
				}
				if (key.equals("server")) {
					mServer = v[0];
				} else if (key.equals("account")) {
					mAccounts.put(v[0], v);
				} else if (key.equals("device")) {
					Device d = new Device();
					d.serial = v[0];
					d.name = v[1];
					d.user = v[2];
					d.password = v[3];
					d.channels = Integer.parseInt(v[4]);
					d.hasWifi = !v[5].equals("-");
					d.ssid = d.hasWifi ? v[5] : "";
					d.wifiOn = v[6].equals("1");
					d.dhcp = v[7].equals("1");
					d.quality = Integer.parseInt(v[8]);
					mDevices.put(d.serial, d);
				} else if (key.equals("record")) {
					FileData f = new FileData();
					f.sFileName = v[2];
					f.sBeginTime = v[3];
					f.sEndTime = v[4];
					f.nType = Integer.parseInt(v[5]);
					f.nChannel = Integer.parseInt(v[1]);
					mDevices.get(v[0]).records.add(f);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The recorder with this serial number, as the model holds it. */
	public synchronized Device getDevice(String serial) {
		return mDevices.get(serial);
	}

	// ---- cloud server ----

	/** Connects to the cloud server: > 0 when ip:port is where the model's server listens. */
	public synchronized long GetInfoInit(String ip, int port, int timeout) {
		try {
			String[] server = mServer.split(":");
			mInit = InetAddress.getByName(server[0]).equals(InetAddress.getByName(ip))
					&& Integer.parseInt(server[1]) == port;
		} catch (Exception e) {
			mInit = false;
		}
		return mInit ? 1 : -1;
	}

	/**
	 * Fills infos with the account's devices, which only the server that GetInfoInit reached can
	 * list: the count, -21 unknown user, -22 wrong password, -1 without that server.
	 */
	public synchronized long GetDeviceByUserName(DevInfo[] infos, int count, String user, String password) {
		if (!mInit) {
			return -1;
		}
		String[] account = mAccounts.get(user);
		if (account == null) {
			return -21;
		}
		if (!account[1].equals(password)) {
			return -22;
		}
		int n = 0;
		for (int i = 2; i < account.length && n < count; i++) {
			Device d = mDevices.get(account[i]);
			if (d != null) {
				infos[n].SerialNumber = d.serial;
				infos[n].DevName = gbk(d.name);
				infos[n].UserName = gbk(d.user);
				infos[n].PassWord = d.password;
				infos[n].TCPPort = 34567;
				n++;
			}
		}
		return n;
	}

	/** 1 registered, -20 when the name is taken. */
	public synchronized int RegisterUser(String user, String password) {
		if (mAccounts.containsKey(user)) {
			return -20;
		}
		mAccounts.put(user, new String[] { user, password });
		return 1;
	}

	/** 1 changed, -21 unknown user, -22 wrong old password. */
	public synchronized long PswChange(String user, String oldpassword, String newpassword) {
		String[] account = mAccounts.get(user);
		if (account == null) {
			return -21;
		}
		if (!account[1].equals(oldpassword)) {
			return -22;
		}
		account[1] = newpassword;
		return 1;
	}

	public synchronized long SysUpdate(APPUpdate update, String path, int type) {
		// The stand-in cloud holds no newer build of the app.
		update.SignUpdate = 0;
		return 0;
	}

	public synchronized int PushLayerInit(PhoneInfo phone, byte[] uuid, int type) {
		if (phone.mac == null) {
			return -1;
		}
		byte[] id = UUID.nameUUIDFromBytes(phone.mac.getBytes()).toString().replace("-", "").getBytes();
		System.arraycopy(id, 0, uuid, 0, Math.min(id.length, uuid.length));
		mPushInit = true;
		return 1;
	}

	public synchronized void setOnPushMsgListener(OnPushMsgListener listener) {
		mPushLs = listener;
	}

	// ---- recorders ----

	/** Logs in to the recorder: a login id > 0 with ChnInfoList filled, else 0. */
	public synchronized long onLoginDev(DevInfo info) {
		Device d = mDevices.get(info.SerialNumber);
		if (d == null || !d.password.equals(info.PassWord)) {
			return 0;
		}
		long id = ++mNextId;
		mLogins.put(id, d);
		info.ChnInfoList.clear();
		for (int i = 0; i < d.channels; i++) {
			ChnInfo chn = new ChnInfo();
			chn.ChannelNo = i;
			chn.devStatus = 10;
			chn.nStream = 1;
			info.ChnInfoList.add(chn);
		}
		return id;
	}

	public synchronized void setOnDisConnectListener(OnDisConnectListener listener) {
		mDisConnectLs = listener;
	}

	public synchronized void setOnDevStatus(OnDevStatusListener listener) {
		mDevStatusLs = listener;
	}

	/** A handle > 0 when the login is live and the channel exists, else 0. */
	public synchronized long onRealPlay(int channel, long loginid, ChnInfo chn) {
		Device d = mLogins.get(loginid);
		if (d == null || channel < 0 || channel >= d.channels) {
			return 0;
		}
		long handle = ++mNextId;
		mHandles.put(handle, d);
		return handle;
	}

	public synchronized void onStopRealPlay(long handle) {
		mHandles.remove(handle);
	}

	/** The frames of the handle would go to the video window; the stand-in sends none. */
	public synchronized void setDataCallback(long handle) {
	}

	/** Whether the frames of window wndno may be dropped. */
	public synchronized void LoseData(int wndno, boolean lose) {
		if (wndno >= 0 && wndno < mLoseData.length) {
			mLoseData[wndno] = lose;
		}
	}

	/** Starts (bstop false) or stops a pan, tilt, zoom, focus or iris command on the channel. */
	public synchronized boolean PTZControl(long loginid, int channel, long command, boolean bstop, long speed,
			long arg1, long arg2) {
		Device d = mLogins.get(loginid);
		if (d == null || channel >= d.channels) {
			return false;
		}
		d.ptzCommand = (int) command;
		d.ptzMoving = !bstop;
		return true;
	}

	public synchronized long StartVoiceComMR(long loginid, int type) {
		if (mLogins.get(loginid) == null) {
			return 0;
		}
		long handle = ++mNextId;
		mHandles.put(handle, "voice");
		return handle;
	}

	public synchronized void StopVoiceCom(long handle) {
		mHandles.remove(handle);
	}

	public synchronized boolean getDevPwd(long loginid, int command, int channel, byte[] pwd, int timeout) {
		Device d = mLogins.get(loginid);
		if (d == null) {
			return false;
		}
		byte[] b = d.password.getBytes();
		System.arraycopy(b, 0, pwd, 0, Math.min(b.length, pwd.length));
		return true;
	}

	/** 1 changed, -2 when the typed old password is not the device's. */
	public synchronized int setDevPwd(long loginid, int command, int channel, byte[] devpwd, byte[] oldpwd,
			byte[] newpwd, int timeout) {
		Device d = mLogins.get(loginid);
		if (d == null) {
			return -1;
		}
		if (!d.password.equals(new String(oldpwd))) {
			return -2;
		}
		d.password = new String(newpwd);
		return 1;
	}

	/** Reads config command 9, 66, 37 or 33 into the matching SDK_ object. */
	public synchronized boolean H264DVRGetDevConfig(long loginid, long command, int channel, Object config,
			int timeout) {
		Device d = mLogins.get(loginid);
		if (d == null) {
			return false;
		}
		if (command == 9 && config instanceof SDK_SystemFunction) {
			((SDK_SystemFunction) config).wifienable = d.hasWifi;
		} else if (command == 66 && config instanceof SDK_NetWifiConfig && d.hasWifi) {
			SDK_NetWifiConfig wifi = (SDK_NetWifiConfig) config;
			wifi.bEnable = d.wifiOn;
			wifi.sSSID = d.ssid;
			wifi.sAuth = d.wifiAuth;
			wifi.sEncrypType = d.wifiEncryp;
			wifi.sKeys = d.wifiKeys;
		} else if (command == 37 && config instanceof SDK_NetDHCPConfig) {
			((SDK_NetDHCPConfig) config).bEnable_3 = d.dhcp;
		} else if (command == 33 && config instanceof SDK_EncodeConfig) {
			((SDK_EncodeConfig) config).iQuality = d.quality;
		} else {
			return false;
		}
		return true;
	}

	/** Writes config command 66, 37 or 33; false when the device refuses it. */
	public synchronized boolean H264DVRSetDevConfig(long loginid, long command, int channel, Object config,
			int timeout) {
		Device d = mLogins.get(loginid);
		if (d == null) {
			return false;
		}
		if (command == 66 && config instanceof SDK_NetWifiConfig && d.hasWifi) {
			SDK_NetWifiConfig wifi = (SDK_NetWifiConfig) config;
			d.wifiOn = wifi.bEnable;
			d.ssid = wifi.sSSID;
			d.wifiAuth = wifi.sAuth;
			d.wifiEncryp = wifi.sEncrypType;
			d.wifiKeys = wifi.sKeys;
		} else if (command == 37 && config instanceof SDK_NetDHCPConfig) {
			d.dhcp = ((SDK_NetDHCPConfig) config).bEnable_3;
		} else if (command == 33 && config instanceof SDK_EncodeConfig
				&& ((SDK_EncodeConfig) config).iQuality >= 0 && ((SDK_EncodeConfig) config).iQuality <= 5) {
			d.quality = ((SDK_EncodeConfig) config).iQuality;
		} else {
			return false;
		}
		return true;
	}

	/** The recordings of the channel; empty when the login is not live. */
	public synchronized FileData[] H264DVRFindFile(long loginid, int channel) {
		List<FileData> files = new ArrayList<FileData>();
		Device d = mLogins.get(loginid);
		if (d != null) {
			for (FileData f : d.records) {
				if (f.nChannel == channel) {
					files.add(f);
				}
			}
		}
		return files.toArray(new FileData[files.size()]);
	}

	/** A handle > 0 when the login is live and the recording is on that device, else 0. */
	public synchronized long PlayBackByName(long loginid, FileData file) {
		Device d = mLogins.get(loginid);
		if (d == null || !d.records.contains(file)) {
			return 0;
		}
		long handle = ++mNextId;
		mHandles.put(handle, file);
		return handle;
	}

	public synchronized void StopPlayBack(long handle) {
		mHandles.remove(handle);
	}

	// ---- alarms ----

	public synchronized void SetAlarmMessageCallBack() {
		mAlarmCallBack = true;
	}

	public synchronized void setOnAlarmListener(OnAlarmListener listener) {
		mAlarmLs = listener;
	}

	public synchronized void onStopAlarmMsg(boolean stop) {
		mAlarmStopped = stop;
	}

	public synchronized boolean SetupAlarmChan(long loginid) {
		if (!mLogins.containsKey(loginid)) {
			return false;
		}
		mAlarmChans.add(loginid);
		return true;
	}

	public synchronized boolean CloseAlarmChan(long loginid) {
		return mAlarmChans.remove(loginid);
	}

	// ---- what the recorders do by themselves ----

	/**
	 * The recorder raises an alarm: the alarm listener hears it for each live login whose alarm
	 * channel is set up, the push layer once.
	 */
	public void onDevAlarm(String serial, int channel, int event, int status) {
		Calendar c = Calendar.getInstance();
		int[] time = { c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.DAY_OF_WEEK) - 1, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND) };
		List<Long> logins = new ArrayList<Long>();
		OnAlarmListener alarmLs;
		OnPushMsgListener pushLs;
		synchronized (this) {
			Device d = mDevices.get(serial);
			if (d == null) {
				return;
			}
			for (Map.Entry<Long, Device> e : mLogins.entrySet()) {
				if (e.getValue() == d && mAlarmChans.contains(e.getKey())) {
					logins.add(e.getKey());
				}
			}
			alarmLs = (mAlarmCallBack && !mAlarmStopped) ? mAlarmLs : null;
			pushLs = mPushInit ? mPushLs : null;
		}
		for (long loginid : logins) {
			if (alarmLs != null) {
				alarmLs.onAlarm(loginid, channel, event, status, time.clone());
			}
		}
		if (pushLs != null) {
			int[] pushtime = time.clone();
			pushtime[0] -= 1900;
			pushLs.onPush(event, status, pushtime, 0);
		}
	}

	/** The recorder drops off the network: its logins and streams end, and the listener hears of it. */
	public void onDevDisConnect(String serial) {
		List<Long> logins = new ArrayList<Long>();
		OnDisConnectListener listener;
		synchronized (this) {
			Device d = mDevices.get(serial);
			for (Long id : new ArrayList<Long>(mLogins.keySet())) {
				if (mLogins.get(id) == d) {
					mLogins.remove(id);
					mAlarmChans.remove(id);
					logins.add(id);
				}
			}
			mHandles.values().removeIf(v -> v == d);
			listener = mDisConnectLs;
		}
		for (long loginid : logins) {
			if (listener != null) {
				listener.onDisConnect(loginid, serial);
			}
		}
	}

	private static byte[] gbk(String s) {
		try {
			return s.getBytes("GBK");
		} catch (Exception e) {
			return s.getBytes();
		}
	}
}
