/*
 * Wraps the database from DBConnection in one shared instance and offers add, change, delete and
 * lookup calls for device rows in devinfo and for push and alarm flags in devsetinfo. Every call
 * first reopens the connection through openDatabase when msqdb is null or closed, so callers need
 * not open the database beforehand. Each method catches its own errors and reports them only as a
 * false or null result or a default flag. Device and user names are stored as strings decoded from
 * GBK bytes and turned back into GBK bytes when read.
 */
package com.mobile.sosmarthome.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mobile.sosmarthome.config.Config;
import com.xm.DevInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class DBHelper {
	private SQLiteDatabase msqdb = null;
	private DBConnection helper;
	private Context mcontext;
	private static DBHelper instance = null;

	public DBHelper(Context context) {
		mcontext = context;
	}

	/**
	 * The context from the first call is kept; later calls get the same instance whatever context
	 * they pass.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null)
			instance = new DBHelper(context);
		return instance;
	}

	// 创建数据库
	public boolean CreateDatabase() {
		boolean returnflag = false;
		// A new DBConnection is built on every call, but the database is opened and true returned
		// only while msqdb is still null.
		helper = new DBConnection(mcontext);
		if (msqdb == null && helper != null) {
			returnflag = true;
			msqdb = helper.getWritableDatabase();
		}
		return returnflag;
	}

	/**
	 * Reuses the helper once one exists; any exception while opening yields null, which each
	 * caller treats as "do nothing and report failure".
	 */
	public SQLiteDatabase openDatabase() {
		try {
			if (helper == null) {
				helper = new DBConnection(mcontext);
			}
			if (helper != null) {
				msqdb = helper.getWritableDatabase();
			}
			return msqdb;
		} catch (Exception e) {
		}
		return null;
	}

	public void CloseDataBase() {
		if (msqdb != null && msqdb.isOpen()) {
			msqdb.close();
		}
	}

	public boolean AddDevInfo(DevInfo mDevInfo) {
		boolean returnflag = false;
		try {
			if (msqdb != null) {
				if (!msqdb.isOpen()) {
					msqdb = openDatabase();
				}
			} else {
				msqdb = openDatabase();
			}
			if (msqdb != null) {

				String pszDevName = null;
				String pszUserName = null;
				String m_szsql = null;

				try {
					// If decoding fails the names stay null, and String.valueOf then stores the
					// text "null".
					pszDevName = new String(mDevInfo.DevName, "GBK");
					pszUserName = new String(mDevInfo.UserName, "GBK");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// Seven bound values fill SNID through Port, leaving Mac and LoadDate NULL; a
				// second insert with the same serial number breaks the primary key, throws, and
				// returns false.
				m_szsql = "insert into devinfo values (?,?,?,?,?,?,?,null,null)";

				msqdb.execSQL(m_szsql, new Object[] {
						String.valueOf(mDevInfo.SerialNumber),
						String.valueOf(mDevInfo.Socketstyle),
						String.valueOf(pszDevName),
						String.valueOf(pszUserName),
						String.valueOf(mDevInfo.PassWord),
						String.valueOf(mDevInfo.Ip), mDevInfo.TCPPort });
				returnflag = true;
			}
		} catch (Exception e) {
		}
		return returnflag;
	}

	public boolean ModifyDevInfo(DevInfo mDevInfo) {
		boolean returnflag = false;

		try {
			if (msqdb != null) {
				if (!msqdb.isOpen()) {
					msqdb = openDatabase();
				}
			} else {
				msqdb = openDatabase();
			}
			if (msqdb != null) {
				String m_szsql = null;
				Object[] m_args = null;
				String pszDevName = null;
				String pszUserName = null;

				try {
					pszDevName = new String(mDevInfo.DevName, "GBK");
					pszUserName = new String(mDevInfo.UserName, "GBK");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// Serial-number devices are matched by SNID and can get a new Ip; IP devices are
				// matched by Ip. Any other socket style leaves m_szsql null, so nothing runs and
				// false is returned.
				if (mDevInfo.Socketstyle == Config.SocketStyle.SOCKETNR) {// SN
					m_szsql = "update devinfo set DeviceName = ?,"
							+ "UserName = ?," + "PassWord = ?," + "Ip = ?,"
							+ "Port = ? where SNID = ?";
					m_args = new Object[] { String.valueOf(pszDevName),
							String.valueOf(pszUserName),
							String.valueOf(mDevInfo.PassWord),
							String.valueOf(mDevInfo.Ip),
							String.valueOf(mDevInfo.TCPPort),
							String.valueOf(mDevInfo.SerialNumber) };

				} else if (mDevInfo.Socketstyle == Config.SocketStyle.TCPSOCKET) {// IP
					m_szsql = "update devinfo set DeviceName = ?,"
							+ "UserName = ?," + "PassWord = ?,"
							+ "Port = ?" + " where Ip = ?";
					m_args = new Object[] { String.valueOf(pszDevName),
							String.valueOf(pszUserName),
							String.valueOf(mDevInfo.PassWord),
							String.valueOf(mDevInfo.TCPPort),
							String.valueOf(mDevInfo.Ip) };
				}

				if (m_szsql != null) {
					msqdb.execSQL(m_szsql, m_args);
					// True means the statement ran, not that a row matched: an unknown SNID or Ip
					// still returns true.
					returnflag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnflag;
	}

	public boolean DeleteDevInfo(DevInfo mDevInfo) {
		boolean returnflag = false;

		try {
			if (msqdb != null) {
				if (!msqdb.isOpen()) {
					msqdb = openDatabase();
				}
			} else {
				msqdb = openDatabase();
			}
			if (msqdb != null) {
				String m_szsql = null;
				String m_arg = null;

				// Unlike ModifyDevInfo, every style other than SOCKETNR, UDPSOCKET included, is
				// deleted by Ip.
				if (mDevInfo.Socketstyle == Config.SocketStyle.SOCKETNR) {
					// 删除SerialsNumber
					m_szsql = "delete from devinfo where SNID = ?";
					m_arg = String.valueOf(mDevInfo.SerialNumber);
				} else {
					m_szsql = "delete from devinfo where Ip = ?";
					m_arg = String.valueOf(mDevInfo.Ip);
				}

				msqdb.execSQL(m_szsql, new Object[] { m_arg });
				returnflag = true;
			}
		} catch (Exception e) {
		}

		return returnflag;
	}

	/**
	 * Returns an empty list for an empty table and null when the database cannot be opened or a
	 * read throws.
	 */
	public ArrayList<DevInfo> getDevInfo() {		
		try {
			if (msqdb != null) {
				if (!msqdb.isOpen()) {
					msqdb = openDatabase();
				}
			} else {
				msqdb = openDatabase();
			}
			
			if (msqdb != null) {
				ArrayList<DevInfo> DevInfolist = new ArrayList<DevInfo>();
				String m_szsql = "select * from devinfo";
				Cursor mCursor = msqdb.rawQuery(m_szsql, null);
				
				while (mCursor.moveToNext()) {
					DevInfo mDevInfo = new DevInfo();

					try {
						// Names go back to GBK bytes, the reverse of the decoding in AddDevInfo
						// and ModifyDevInfo.
						mDevInfo.DevName = mCursor.getString(
								mCursor.getColumnIndex("DeviceName"))
								.getBytes("GBK");
						mDevInfo.UserName = mCursor.getString(
								mCursor.getColumnIndex("UserName")).getBytes(
								"GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					mDevInfo.Socketstyle = mCursor.getInt(mCursor
							.getColumnIndex("Socketstyle"));
					mDevInfo.SerialNumber = mCursor.getString(mCursor
							.getColumnIndex("SNID"));
					mDevInfo.PassWord = mCursor.getString(mCursor
							.getColumnIndex("PassWord"));
					mDevInfo.Ip = mCursor.getString(mCursor.getColumnIndex("Ip"));
					mDevInfo.TCPPort = mCursor.getInt(mCursor.getColumnIndex("Port"));

					DevInfolist.add(mDevInfo);
				}
				mCursor.close();
				
				return DevInfolist;
			}
		} catch (Exception e) {
		}

		return null;
	}

	public boolean isDevInfoSNExist(String SN) {
		boolean returnflag = false;

		try {
			if (msqdb != null) {
				if (!msqdb.isOpen()) {
					msqdb = openDatabase();
				}
			} else {
				msqdb = openDatabase();
			}

			if (msqdb != null) {
				String m_szsql = "select * from devinfo where SNID = ?";
				// String.valueOf turns a null argument into the text "null", so the query still
				// runs and simply finds no such row.
				Cursor mCursor = msqdb.rawQuery(m_szsql,
						new String[] { String.valueOf(SN) });

				if (mCursor.moveToFirst()) {
					returnflag = true;
				}
				mCursor.close();
			}
		} catch (Exception e) {
		}

		return returnflag;
	}
	

	public boolean isDevInfoIPExist(String IP) {
		boolean returnflag = false;
		try {
			if (msqdb != null) {
				if (!msqdb.isOpen()) {
					msqdb = openDatabase();
				}
			} else {
				msqdb = openDatabase();
			}
			if (msqdb != null) {
				String m_szsql = "select * from devinfo where Ip = ?";
				Cursor mCursor = msqdb.rawQuery(m_szsql,
						new String[] { String.valueOf(IP) });
				if (mCursor.moveToFirst()) {
					returnflag = true;
				}
				mCursor.close();
			}
		} catch (Exception e) {
		}

		return returnflag;
	}


	public boolean AddDevSetInfo(String SNID, String Push, String Alarm) {
		boolean returnflag = false;
		try {
			if (msqdb != null) {
				if (!msqdb.isOpen()) {
					msqdb = openDatabase();
				}
			} else {
				msqdb = openDatabase();
			}
			if (msqdb != null) {
				// Only SNID, Push and Alarm are set; DeviceName, Mac, arg0 and arg1 stay NULL. A
				// second row for the same SNID fails on the primary key and returns false.
				String m_szsql = "insert into devsetinfo values (?,null,null,?,?,null,null)";

				msqdb.execSQL(m_szsql, new Object[] { String.valueOf(SNID),
						String.valueOf(Push), String.valueOf(Alarm) });
				returnflag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnflag;
	}

	public boolean getPushable(String SNID) {
		boolean returnflag = false;
		try {
			if (msqdb != null) {
				if (!msqdb.isOpen()) {
					msqdb = openDatabase();
				}
			} else {
				msqdb = openDatabase();
			}
			if (msqdb != null) {
				String m_szsql = "select * from devsetinfo where SNID = ?";
				Cursor mCursor = msqdb.rawQuery(m_szsql,
						new String[] { String.valueOf(SNID) });

				// Defaults to false: true only when a row exists and its Push text is exactly
				// "open".
				if (mCursor.moveToNext()
						&& mCursor.getString(mCursor.getColumnIndex("Push"))
								.equals("open")) {
					returnflag = true;
				}
				mCursor.close();
			}
		} catch (Exception e) {
		}
		return returnflag;
	}
	
	
	public boolean ModifyPushInfo(String Push, String arg0, String SNID) {
		boolean returnflag = false;
		try {
			if (msqdb != null) {
				if (!msqdb.isOpen()) {
					msqdb = openDatabase();
				}
			} else {
				msqdb = openDatabase();
			}
			if (msqdb != null) {
				// Updates only, so without an earlier AddDevSetInfo row for this SNID nothing
				// changes, yet true is returned.
				String m_szsql = "update devsetinfo set Push = ?,arg0 = ? where SNID = ?";
				msqdb.execSQL(m_szsql, new Object[] { String.valueOf(Push),
						String.valueOf(arg0), String.valueOf(SNID) });
				returnflag = true;
			}
		} catch (Exception e) {
		}

		return returnflag;
	}

	public boolean ModifyAlarmInfo(String Alarm, String SNID) {
		boolean returnflag = false;
		try {
			if (msqdb != null) {
				if (!msqdb.isOpen()) {
					msqdb = openDatabase();
				}
			} else {
				msqdb = openDatabase();
			}
			if (msqdb != null) {
				String m_szsql = "update devsetinfo set Alarm= ?"
						+ "  where SNID = ?";
				msqdb.execSQL(m_szsql, new Object[] { String.valueOf(Alarm),
						String.valueOf(SNID) });
				returnflag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnflag;
	}

	public boolean getAlarmable(String SNID) {
		// The opposite default to getPushable: a missing row, or a failure before the query,
		// leaves the result true, and only a stored Alarm other than "open" makes it false.
		boolean returnflag = true;
		try {
			if (msqdb != null) {
				if (!msqdb.isOpen()) {
					msqdb = openDatabase();
				}
			} else {
				msqdb = openDatabase();
			}
			if (msqdb != null) {
				String m_szsql = "select * from devsetinfo where SNID = ?";
				Cursor mCursor = msqdb.rawQuery(m_szsql,
						new String[] { String.valueOf(SNID) });

				if (mCursor.moveToNext()
						&& !mCursor.getString(mCursor.getColumnIndex("Alarm"))
								.equals("open")) {
					returnflag = false;
				}
				mCursor.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnflag;
	}

}
