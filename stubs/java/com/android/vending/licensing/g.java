// Stand-in for the licensing library's checker, which can't be had here. DDMActivity only calls a()
// in onDestroy and nothing creates one, so no licence check runs and none is passed.
package com.android.vending.licensing;

public class g {
	/** Ends the checker's work; this stand-in has none. */
	public void a() {
	}
}
