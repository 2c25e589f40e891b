// Stand-in for a class of the Gson copy bundled in the JPush SDK (com.google.gson.jpush), named by
// internal/a/ReflectiveAdapterFactory.java; it hands on to the real Gson (com.google.gson) where it can.
// This one: the excluder (real Gson's Excluder).
package com.google.gson.jpush.internal;

import com.google.gson.internal.Excluder;

import java.lang.reflect.Field;

public final class s {
	private final Excluder real;

	public s() {
		this(Excluder.DEFAULT);
	}

	public s(Excluder real) {
		this.real = real;
	}

	public boolean a(Class<?> clazz, boolean serialize) {
		return real.excludeClass(clazz, serialize);
	}

	public boolean a(Field field, boolean serialize) {
		return real.excludeField(field, serialize);
	}
}
