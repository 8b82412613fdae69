/*
 * Stand-in for a part of a plist library that no registry serves, under the names that
 * TuningConfiguration calls: a plist array.
 */
package com.longevitysoft.android.b.a.a;

import com.dd.plist.NSArray;
import com.dd.plist.NSObject;

import java.util.ArrayList;

public final class e extends ArrayList {
	e(final NSArray array) {
		for (final NSObject object : array.getArray()) {
			add(d.wrap(object));
		}
	}
}
