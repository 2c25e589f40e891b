// Stand-in for a class of the Gson copy bundled in the JPush SDK (com.google.gson.jpush), named by
// internal/a/ReflectiveAdapterFactory.java; it hands on to the real Gson (com.google.gson) where it can.
// This one: the type token (real Gson's TypeToken).
package com.google.gson.jpush.a;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class a<T> {
	public final TypeToken<T> token;

	@SuppressWarnings("unchecked")
	public a(Type type) {
		this.token = (TypeToken<T>) TypeToken.get(type);
	}

	/** The raw class. */
	public final Class<? super T> a() {
		return token.getRawType();
	}

	/** The full type. */
	public final Type b() {
		return token.getType();
	}

	public static a<?> a(Type type) {
		return new a<Object>(type);
	}
}
