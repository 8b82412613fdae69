/*
 * Stand-in for a part of a plist library that no registry serves, under the names that
 * TuningConfiguration calls: a parsed document, built from dd-plist's objects.
 */
package com.longevitysoft.android.b.a.a;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

public final class d {
	private final Object root;

	public d(final NSObject root) {
		this.root = wrap(root);
	}

	/**
	 * @return The root object: a dict, an array or a string value.
	 */
	public Object a() {
		return root;
	}

	static Object wrap(final NSObject object) {
		if (object instanceof NSDictionary) {
			return new a((NSDictionary)object);
		}
		if (object instanceof NSArray) {
			return new e((NSArray)object);
		}
		return new c(object.toString());
	}
}
