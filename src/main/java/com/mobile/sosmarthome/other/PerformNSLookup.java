/*
 * Empty class with no fields or methods.
 */
package com.mobile.sosmarthome.other;

public class PerformNSLookup {
}
