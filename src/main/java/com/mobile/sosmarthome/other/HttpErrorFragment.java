/*
 * Empty support-library Fragment with no behaviour of its own.
 */
package com.mobile.sosmarthome.other;

import android.support.v4.app.Fragment;

public class HttpErrorFragment extends Fragment {
}
