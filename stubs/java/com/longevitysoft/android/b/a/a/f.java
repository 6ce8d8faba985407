// Stand-in for the plist reader's integer value.
package com.longevitysoft.android.b.a.a;

public class f extends i {
	private final Integer value;

	public f(Integer value) {
		this.value = value;
	}

	public Integer a() {
		return value;
	}
}
