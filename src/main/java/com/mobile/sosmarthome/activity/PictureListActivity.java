/*
 * Screen that inflates the picture_list layout on creation, and its onCreate binds no data to it.
 */
package com.mobile.sosmarthome.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.ListView;

import com.mobile.sosmarthome.R;
import com.mobile.sosmarthome.adapter.MediaAdapter;
import com.mobile.sosmarthome.base.BaseActivity;

@SuppressLint("HandlerLeak")
public class PictureListActivity extends BaseActivity{
    private MediaAdapter mPictureAdapter;
    private ListView mPicturelv;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_list);
    }

}
