// Stand-in for a class of the Gson copy bundled in the JPush SDK (com.google.gson.jpush), named by
// internal/a/ReflectiveAdapterFactory.java; it hands on to the real Gson (com.google.gson) where it can.
// This one: the Gson instance; a() gives the adapter of a type from the real Gson.
package com.google.gson.jpush;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class k {
	public final Gson gson;

	public k(Gson gson) {
		this.gson = gson;
	}

	public <T> al<T> a(com.google.gson.jpush.a.a<T> type) {
		final TypeAdapter<T> real = gson.getAdapter(type.token);
		return new al<T>() {
			@Override
			public void write(JsonWriter out, T value) throws IOException {
				real.write(out, value);
			}

			@Override
			public T read(JsonReader in) throws IOException {
				return real.read(in);
			}
		};
	}
}
