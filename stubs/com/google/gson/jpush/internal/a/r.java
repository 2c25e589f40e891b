// Stand-in for a class of the Gson copy bundled in the JPush SDK (com.google.gson.jpush), named by
// internal/a/ReflectiveAdapterFactory.java; it hands on to the real Gson (com.google.gson) where it can.
// This one: the bound field made by ReflectiveAdapterFactory, reading and writing one field with
// the adapter of its type.
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.al;
import com.google.gson.jpush.k;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;

final class r extends t {
	private final Field field;
	private final al<Object> adapter;
	private final boolean primitive;

	@SuppressWarnings("unchecked")
	r(ReflectiveAdapterFactory factory, String name, boolean serialize, boolean deserialize, k context,
			Field field, com.google.gson.jpush.a.a<?> fieldType, boolean primitive) {
		super(name, serialize, deserialize);
		this.field = field;
		this.primitive = primitive;
		this.adapter = (al<Object>) ReflectiveAdapterFactory.getFieldAdapter(factory, context, field, fieldType);
	}

	@Override
	boolean a(Object value) throws IOException, IllegalAccessException {
		return h && field.get(value) != value;
	}

	@Override
	void a(JsonWriter writer, Object value) throws IOException, IllegalAccessException {
		adapter.write(writer, field.get(value));
	}

	@Override
	void a(JsonReader reader, Object value) throws IOException, IllegalAccessException {
		Object fieldValue = adapter.read(reader);
		if (fieldValue != null || !primitive) {
			field.set(value, fieldValue);
		}
	}
}
