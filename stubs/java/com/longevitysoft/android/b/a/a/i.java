// Stand-in for the plist reader's value type: any plist value; kinds not named below stay plain.
package com.longevitysoft.android.b.a.a;

public class i {
}
