/*
 * Loads tuning entries from a stream and answers which sound each button plays. The constructor
 * registers itself with a b, passes that to a d, and feeds it the stream; the a(document) callback
 * indexes every entry under "configurations" by its "name". setTuning picks one entry, and the
 * sound getters read their tag from that entry's "buttons" list, so setTuning must run before any
 * lookup.
 */
package com.solvito.strasser;

import com.longevitysoft.android.b.a.a.a;
import com.longevitysoft.android.b.a.a.e;
import com.longevitysoft.android.b.a.b;
import com.longevitysoft.android.b.a.d;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents sound configuration.
 */
public final class TuningConfiguration implements com.longevitysoft.android.b.a.a_2
{
	private a root;
	private a currentConfig;
	private Map<String, a> configurations;
	private String tuningName;

	public TuningConfiguration(final InputStream configurationStream) {
		final b binding = new b();
		binding.a(this);
		final d parser = new d();
		parser.a(binding);
		try {
			parser.a(configurationStream);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * index is zero-based; the activity passes the button tag minus one, so tag 35 reads element
	 * 34.
	 */
	private String lookupSound(final int index, final String tag) {
		final e buttons = (e)currentConfig.a("buttons");
		final a button = (a)buttons.get(index);
		return button.b(tag).b();
	}

	public final String getTuningName() {
		return tuningName;
	}

	public final String getPressedSound(final int index) {
		return lookupSound(index, "PressedSound");
	}

	/**
	 * This method handles our parsing callback.
	 */
	@Override
	public final void a(final com.longevitysoft.android.b.a.a.d document) {
		root = (a)document.a();
		// Document order is kept; a repeated name replaces the earlier entry's value but keeps its
		// position.
		configurations = new LinkedHashMap<>();
		final e items = (e)root.a("configurations");
		for (final a item : (Iterable<a>)items) {
			final String key = item.b("name").b();
			configurations.put(key, item);
		}
	}

	public final void setTuning(final String tuningName) {
		// The name is stored even when the lookup below fails, so getTuningName can return a
		// rejected name.
		this.tuningName = tuningName;
		currentConfig = configurations.get(tuningName);
		if (currentConfig == null) {
			throw new NullPointerException("could not retrieve tuning " + tuningName);
		}
	}

	public final String getReleasedSound(final int index) {
		return lookupSound(index, "ReleasedSound");
	}

	public final Map<String, a> getConfigurations() {
		return configurations;
	}
}
