// Stand-in for a class of the Gson copy bundled in the JPush SDK (com.google.gson.jpush), named by
// internal/a/ReflectiveAdapterFactory.java; it hands on to the real Gson (com.google.gson) where it can.
// This one: the type adapter (real Gson's TypeAdapter).
package com.google.gson.jpush;

public abstract class al<T> extends com.google.gson.TypeAdapter<T> {
}
