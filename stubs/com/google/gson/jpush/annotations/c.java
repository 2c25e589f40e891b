// Stand-in for a class of the Gson copy bundled in the JPush SDK (com.google.gson.jpush), named by
// internal/a/ReflectiveAdapterFactory.java; it hands on to the real Gson (com.google.gson) where it can.
// This one: the SerializedName annotation (a() the name, b() the alternate names).
package com.google.gson.jpush.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface c {
	String a();

	String[] b() default {};
}
