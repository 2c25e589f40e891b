// Stand-in for a class of the Gson copy bundled in the JPush SDK (com.google.gson.jpush), named by
// internal/a/ReflectiveAdapterFactory.java; it hands on to the real Gson (com.google.gson) where it can.
// This one: primitives (real Gson's Primitives).
package com.google.gson.jpush.internal;

import java.lang.reflect.Type;

public final class af {
	private af() {
	}

	public static boolean a(Type type) {
		return com.google.gson.internal.Primitives.isPrimitive(type);
	}
}
