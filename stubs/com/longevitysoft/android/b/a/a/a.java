/*
 * Stand-in for a part of a plist library that no registry serves, under the names that
 * TuningConfiguration calls: a plist dict.
 */
package com.longevitysoft.android.b.a.a;

import com.dd.plist.NSDictionary;

public final class a {
	private final NSDictionary dict;

	a(final NSDictionary dict) {
		this.dict = dict;
	}

	/**
	 * @return The value under the key: a dict, an array or a string value.
	 */
	public Object a(final String key) {
		return d.wrap(dict.objectForKey(key));
	}

	/**
	 * @return The string value under the key.
	 */
	public c b(final String key) {
		return (c)a(key);
	}
}
