// Stand-in for the plist reader's parser, which can't be had under these names. The parsing itself
// is handed on to dd-plist; this class only turns its tree into the values in package a.
package com.longevitysoft.android.b.a;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.longevitysoft.android.b.a.a.d;
import com.longevitysoft.android.b.a.a.f;
import com.longevitysoft.android.b.a.a.i;
import com.longevitysoft.android.b.a.a.l;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class e {
	private b handler;

	public void a(b handler) {
		this.handler = handler;
	}

	/** Parses the stream and hands the root value to the handler. */
	public void a(InputStream in) throws Exception {
		handler.plist = new c(convert(PropertyListParser.parse(in)));
	}

	public b a() {
		return handler;
	}

	private static i convert(NSObject o) {
		if (o instanceof NSDictionary) {
			Map<String, i> map = new LinkedHashMap<String, i>();
			for (Map.Entry<String, NSObject> en : ((NSDictionary) o).entrySet())
				map.put(en.getKey(), convert(en.getValue()));
			return new d(map);
		}
		if (o instanceof NSArray) {
			com.longevitysoft.android.b.a.a.a array = new com.longevitysoft.android.b.a.a.a();
			for (NSObject item : ((NSArray) o).getArray())
				array.add(convert(item));
			return array;
		}
		if (o instanceof NSString)
			return new l(((NSString) o).getContent());
		if (o instanceof NSNumber && ((NSNumber) o).type() == NSNumber.INTEGER)
			return new f(((NSNumber) o).intValue());
		return new i();
	}
}
