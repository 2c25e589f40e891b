// Stand-in for a class of the Gson copy bundled in the JPush SDK (com.google.gson.jpush), named by
// internal/a/ReflectiveAdapterFactory.java; it hands on to the real Gson (com.google.gson) where it can.
// This one: the reflective adapter, reading and writing an object field by field.
package com.google.gson.jpush.internal.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.jpush.al;
import com.google.gson.jpush.internal.ae;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

public final class s<T> extends al<T> {
	private final ae<T> constructor;
	private final Map<String, t> boundFields;

	s(ae<T> constructor, Map<String, t> boundFields, byte unused) {
		this.constructor = constructor;
		this.boundFields = boundFields;
	}

	@Override
	public T read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		T instance = constructor.a();
		try {
			in.beginObject();
			while (in.hasNext()) {
				t field = boundFields.get(in.nextName());
				if (field == null || !field.i) {
					in.skipValue();
				} else {
					field.a(in, instance);
				}
			}
		} catch (IllegalStateException e) {
			throw new JsonSyntaxException(e);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
		in.endObject();
		return instance;
	}

	@Override
	public void write(JsonWriter out, T value) throws IOException {
		if (value == null) {
			out.nullValue();
			return;
		}
		out.beginObject();
		try {
			for (t field : boundFields.values()) {
				if (field.a(value)) {
					out.name(field.g);
					field.a(out, value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
		out.endObject();
	}
}
