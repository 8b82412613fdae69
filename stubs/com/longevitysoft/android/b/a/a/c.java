/*
 * Stand-in for a part of a plist library that no registry serves: a plist string value.
 */
package com.longevitysoft.android.b.a.a;

public final class c {
	private final String value;

	c(final String value) {
		this.value = value;
	}

	public String b() {
		return value;
	}
}
