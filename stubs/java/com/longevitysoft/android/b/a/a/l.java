// Stand-in for the plist reader's string value.
package com.longevitysoft.android.b.a.a;

public class l extends i {
	private final String value;

	public l(String value) {
		this.value = value;
	}

	public String a() {
		return value;
	}
}
