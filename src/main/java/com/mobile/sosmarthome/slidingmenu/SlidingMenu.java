package com.mobile.sosmarthome.slidingmenu;

/**
 * Only named as the return type of SlidingActivityBase.getSlidingMenu, which nothing
 * implements.
 */
public class SlidingMenu {
}
