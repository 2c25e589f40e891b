// Stand-in for a class of the Gson copy bundled in the JPush SDK (com.google.gson.jpush), named by
// internal/a/ReflectiveAdapterFactory.java; it hands on to the real Gson (com.google.gson) where it can.
// This one: the constructor constructor (real Gson's ConstructorConstructor).
package com.google.gson.jpush.internal;

import com.google.gson.InstanceCreator;
import com.google.gson.ReflectionAccessFilter;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

public final class f {
	private final ConstructorConstructor real;

	public f() {
		this(Collections.<Type, InstanceCreator<?>>emptyMap());
	}

	public f(Map<Type, InstanceCreator<?>> instanceCreators) {
		real = new ConstructorConstructor(instanceCreators, true, Collections.<ReflectionAccessFilter>emptyList());
	}

	public <T> ae<T> a(com.google.gson.jpush.a.a<T> type) {
		final ObjectConstructor<T> c = real.get(type.token);
		return new ae<T>() {
			@Override
			public T a() {
				return c.construct();
			}
		};
	}
}
