// Stand-in for the plist reader's array value.
package com.longevitysoft.android.b.a.a;

import java.util.ArrayList;

public class a extends i implements Iterable<i> {
	private final ArrayList<i> items = new ArrayList<i>();

	public void add(i item) {
		items.add(item);
	}

	public java.util.Iterator<i> iterator() {
		return items.iterator();
	}
}
