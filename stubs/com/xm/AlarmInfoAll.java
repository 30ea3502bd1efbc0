/* Stand-in for the vendor's device SDK (see README): the alarms received since the list was cleared. */
package com.xm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmInfoAll {
	private List<HashMap<Integer, AlarmInfo>> mAlarmInfoList = new ArrayList<HashMap<Integer, AlarmInfo>>();

	public List<HashMap<Integer, AlarmInfo>> getAlarmInfoList() {
		return mAlarmInfoList;
	}

	public void onClearData(int type) {
		mAlarmInfoList.clear();
	}
}
