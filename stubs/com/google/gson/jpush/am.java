// Stand-in for a class of the Gson copy bundled in the JPush SDK (com.google.gson.jpush), named by
// internal/a/ReflectiveAdapterFactory.java; it hands on to the real Gson (com.google.gson) where it can.
// This one: the type adapter factory.
package com.google.gson.jpush;

public interface am {
	<T> al<T> a(k context, com.google.gson.jpush.a.a<T> type);
}
