// Stand-in for the plist reader's parsed document: it holds the root value.
package com.longevitysoft.android.b.a;

import com.longevitysoft.android.b.a.a.i;

public class c {
	private final i root;

	c(i root) {
		this.root = root;
	}

	public i a() {
		return root;
	}
}
