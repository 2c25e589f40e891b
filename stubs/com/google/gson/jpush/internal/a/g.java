// Stand-in for a class of the Gson copy bundled in the JPush SDK (com.google.gson.jpush), named by
// internal/a/ReflectiveAdapterFactory.java; it hands on to the real Gson (com.google.gson) where it can.
// This one: the JsonAdapter annotation handling: the adapter named by a field's annotation.
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.al;
import com.google.gson.jpush.am;
import com.google.gson.jpush.k;
import com.google.gson.jpush.internal.f;

public final class g {
	private g() {
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static al<?> a(f constructorConstructor, k context, com.google.gson.jpush.a.a<?> fieldType,
			com.google.gson.jpush.annotations.b annotation) {
		Object instance = constructorConstructor.a(new com.google.gson.jpush.a.a(annotation.a())).a();
		if (instance instanceof al) {
			return (al<?>) instance;
		}
		if (instance instanceof am) {
			return ((am) instance).a(context, fieldType);
		}
		throw new IllegalArgumentException("@JsonAdapter value must be an adapter or a factory: " + annotation.a());
	}
}
