// Stand-in for the plist reader's dictionary value.
package com.longevitysoft.android.b.a.a;

import java.util.Map;

public class d extends i {
	private final Map<String, i> map;

	public d(Map<String, i> map) {
		this.map = map;
	}

	public Map<String, i> a() {
		return map;
	}
}
