// Stand-in for the plist reader's handler: it keeps what the parser e read.
package com.longevitysoft.android.b.a;

public class b {
	c plist;

	/** The parsed plist, or null before a parse. */
	public c a() {
		return plist;
	}
}
