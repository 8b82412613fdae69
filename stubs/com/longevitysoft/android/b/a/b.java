/*
 * Stand-in for a part of a plist library that no registry serves, under the names that
 * TuningConfiguration calls: the binding that hands a parsed document to its callback.
 */
package com.longevitysoft.android.b.a;

public final class b {
	a_2 handler;

	public void a(final a_2 handler) {
		this.handler = handler;
	}
}
