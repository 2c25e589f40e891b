// Stand-in for a class of the Gson copy bundled in the JPush SDK (com.google.gson.jpush), named by
// internal/a/ReflectiveAdapterFactory.java; it hands on to the real Gson (com.google.gson) where it can.
// This one: type resolution (real Gson's $Gson$Types.resolve).
package com.google.gson.jpush.internal;

import java.lang.reflect.Type;

public final class b {
	private b() {
	}

	public static Type a(Type context, Class<?> contextRawType, Type toResolve) {
		return com.google.gson.internal.$Gson$Types.resolve(context, contextRawType, toResolve);
	}
}
