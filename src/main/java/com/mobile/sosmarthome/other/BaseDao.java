/*
 * Base for data-access classes, holding an optional Activity and a Jackson ObjectMapper for
 * subclasses.
 */
package com.mobile.sosmarthome.other;

import android.app.Activity;

import org.codehaus.jackson.map.ObjectMapper;

public class BaseDao {
	protected Activity mActivity;
	ObjectMapper mObjectMapper = new ObjectMapper();

	public BaseDao() {
		
	}

	public BaseDao(Activity activity) {
		mActivity = activity;
	}
}
