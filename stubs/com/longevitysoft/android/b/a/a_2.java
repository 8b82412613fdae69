/*
 * Stand-in for a part of a plist library that no registry serves, under the names that
 * TuningConfiguration calls: the callback that receives a parsed document.
 */
package com.longevitysoft.android.b.a;

public interface a_2 {
	void a(com.longevitysoft.android.b.a.a.d document);
}
