// Stand-in for a class of the Gson copy bundled in the JPush SDK (com.google.gson.jpush), named by
// internal/a/ReflectiveAdapterFactory.java; it hands on to the real Gson (com.google.gson) where it can.
// This one: the field naming strategy.
package com.google.gson.jpush;

import java.lang.reflect.Field;

public interface j {
	String a(Field field);
}
