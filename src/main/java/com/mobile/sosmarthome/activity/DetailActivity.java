/*
 * Opens a help topic screen whose title and body come from the launching intent's "tag" and "text"
 * extras; its back button closes it through the base class's default finish.
 */
package com.mobile.sosmarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.base.BaseActivity;

/**
 * Shows a help topic: the "text" extra under the "tag" title.
 */
public class DetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("tag"));
		((TextView) findViewById(R.id.content)).setText(getIntent().getStringExtra("text"));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In BaseActivity this is a plain finish().
				defaultFinish();
			}
		});
	}
}
