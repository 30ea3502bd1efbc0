/* Stand-in for the vendor's device SDK (see README): a recorder's record settings; nothing reads them. */
package com.xm;

public class SDK_RECORDCONFIG {
}
