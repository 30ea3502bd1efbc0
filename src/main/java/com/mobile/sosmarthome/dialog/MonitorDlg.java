/*
 * Declares an empty public class with no fields or methods.
 */
package com.mobile.sosmarthome.dialog;

public class MonitorDlg {
}
