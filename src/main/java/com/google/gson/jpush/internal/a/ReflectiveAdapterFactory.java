/*
 * Builds an adapter for a non-primitive class from its fields and those of each superclass up to
 * Object, then hands the resulting name-keyed map and a constructor from constructorConstructor to
 * a new s. A field is kept if either serializing or deserializing it is allowed by the excluder.
 * Each kept field gets one entry per name, taken from its c annotation or the naming policy.
 * Binding the same name twice anywhere in the hierarchy throws IllegalArgumentException.
 * getFieldAdapter is static and reaches constructorConstructor through the factory it is passed.
 */
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.a.a;
import com.google.gson.jpush.al;
import com.google.gson.jpush.am;
import com.google.gson.jpush.annotations.c;
import com.google.gson.jpush.internal.ae;
import com.google.gson.jpush.internal.af;
import com.google.gson.jpush.internal.b;
import com.google.gson.jpush.internal.f;
import com.google.gson.jpush.j;
import com.google.gson.jpush.k;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Type adapter factory that reflects over the fields of a class.
 */
public final class ReflectiveAdapterFactory implements am {
  /**
   * Package-private so the static getFieldAdapter can read it from the factory argument.
   */
  final f constructorConstructor;
  private final j fieldNamingPolicy;
  private final com.google.gson.jpush.internal.s excluder;

  public ReflectiveAdapterFactory(f constructorConstructor,
      j fieldNamingPolicy, com.google.gson.jpush.internal.s excluder) {
    this.constructorConstructor = constructorConstructor;
    this.fieldNamingPolicy = fieldNamingPolicy;
    this.excluder = excluder;
  }

  // Resolves the adapter for a field, preferring the one named by its annotation.
  static al getFieldAdapter(ReflectiveAdapterFactory factory, k context, Field field, a fieldType) {
    com.google.gson.jpush.annotations.b annotation =
        field.getAnnotation(com.google.gson.jpush.annotations.b.class);
    // Falls back to the context lookup both when there is no annotation and when g.a yields null.
    if (annotation != null) {
      al adapter = g.a(factory.constructorConstructor, context, fieldType, annotation);
      if (adapter != null) {
        return adapter;
      }
    }
    return context.a(fieldType);
  }

  @Override public <T> al<T> a(k context, a<T> type) {
    Class<? super T> raw = type.a();

    // Primitive classes are not assignable to Object, so no adapter is built for them.
    if (!Object.class.isAssignableFrom(raw)) {
      return null; // it's a primitive!
    }

    ae<T> constructor = constructorConstructor.a(type);
    return new s<T>(constructor, getBoundFields(context, type, raw), (byte) 0);
  }

  private Map<String, t> getBoundFields(k context, a<?> type, Class<?> raw) {
    Map<String, t> result = new LinkedHashMap<String, t>();
    // Interfaces have no instance fields to bind, so the map stays empty.
    if (raw.isInterface()) {
      return result;
    }

    Type declaredType = type.b();
    // The map is shared across the whole hierarchy, so a subclass field and a superclass field
    // with the same name collide here too.
    while (raw != Object.class) {
      for (Field field : raw.getDeclaredFields()) {
        boolean serialize = this.isIncluded(field, true);
        boolean deserialize = this.isIncluded(field, false);
        if (!serialize && !deserialize) {
          continue;
        }
        // Lets private fields be read and written later through reflection.
        field.setAccessible(true);
        Type fieldType = b.a(type.b(), raw, field.getGenericType());
        List<String> fieldNames = fieldNames(field);
        t previous = null;
        for (int i = 0, size = fieldNames.size(); i < size; ++i) {
          String name = fieldNames.get(i);
          // Alternate names after the first are bound for deserialization only.
          if (i != 0) serialize = false; // only serialize the default name
          a<?> fieldTypeToken = a.a(fieldType);
          boolean jsonAdapterPresent = af.a(fieldTypeToken.a());
          t boundField = new r(this, name, serialize, deserialize, context, field, fieldTypeToken, jsonAdapterPresent);
          t replaced = result.put(name, boundField);
          // Records only the first entry that was overwritten, which drives the exception below.
          if (previous == null) previous = replaced;
        }
        if (previous != null) {
          throw new IllegalArgumentException(declaredType
              + separator
              + previous.g);
        }
      }
      type = a.a(b.a(type.b(), raw, raw.getGenericSuperclass()));
      raw = type.a();
    }
    return result;
  }

  private boolean isIncluded(Field field, boolean serialize) {
    com.google.gson.jpush.internal.s excluder = this.excluder;
    if (excluder.a(field.getType(), serialize)
        || excluder.a(field, serialize)) {
      return false;
    }
    return true;
  }

  /**
   * Order matters: index 0 is the only name that serializes, so the annotation's primary name
   * precedes its alternates.
   */
  private List<String> fieldNames(Field f) {
    j policy = this.fieldNamingPolicy;
    c annotation = f.getAnnotation(c.class);
    List<String> fieldNames = new LinkedList<String>();
    if (annotation == null) {
      fieldNames.add(policy.a(f));
    } else {
      fieldNames.add(annotation.a());
      for (String alternate : annotation.b()) {
        fieldNames.add(alternate);
      }
    }
    return fieldNames;
  }
    private static final String separator;
    static {
        char[] buffer = new char[0];
        for(int i=0, u1 = buffer.length; i < u1 || i < u1; i++) {
            buffer[i] = (char) (((i%5)==0 ? 23 : (i%5)==1 ? 10 : (i%5)==2 ? 127 : (i%5)==3 ? 40 : 86) ^ buffer[i]);
        }
        separator = new String(buffer).intern();
    }
}
