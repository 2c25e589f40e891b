// Stand-in for a class of the Gson copy bundled in the JPush SDK (com.google.gson.jpush), named by
// internal/a/ReflectiveAdapterFactory.java; it hands on to the real Gson (com.google.gson) where it can.
// This one: a bound field of the reflective adapter (g = JSON name, h = serialized,
// i = deserialized).
package com.google.gson.jpush.internal.a;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

abstract class t {
	final String g;
	final boolean h;
	final boolean i;

	t(String name, boolean serialized, boolean deserialized) {
		this.g = name;
		this.h = serialized;
		this.i = deserialized;
	}

	abstract boolean a(Object value) throws IOException, IllegalAccessException;

	abstract void a(JsonWriter writer, Object value) throws IOException, IllegalAccessException;

	abstract void a(JsonReader reader, Object value) throws IOException, IllegalAccessException;
}
