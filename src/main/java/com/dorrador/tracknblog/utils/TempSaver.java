/*
 * Converts objects to and from JSON with one shared Gson instance, built once in a static block
 * from GsonConfig's builder. Fields annotated with Ignore are skipped, and every field name in the
 * JSON gets a trailing underscore. A null input gives null, or an empty list for getObjects.
 */
package com.dorrador.tracknblog.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class TempSaver {

    public static Gson gson;
    static {
        GsonBuilder gsonBuilder = GsonConfig.getBuilder();
        gsonBuilder.setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // The loop only runs for annotated fields, so the static check applies only when a
                // field carries some annotation.
                for (Annotation ann : f.getAnnotations()) {
                    if (ann.annotationType().equals(Ignore.class))
                        return true;
                    if (f.hasModifier(Modifier.STATIC))
                        return true;
                }
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        });
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
        // This strategy replaces the IDENTITY policy set just above. A field named latitude is
        // written and read as "latitude_", so JSON without the suffix will not bind to fields.
        gsonBuilder.setFieldNamingStrategy(new FieldNamingStrategy() {

            @Override
            public String translateName(Field f) {
                return f.getName() + "_";
            }
        });
        gson = gsonBuilder.create();
    }

    public static String getJson(Object object) {
        if (object == null)
            return null;
        return gson.toJson(object);
    }

    public static <T> T getObject(String json, Class<T> cl) {
        if (json == null)
            return null;
        return gson.fromJson(json, cl);
    }
    public static <T> List<T> getObjects(String json, Class<T> cl) {
        // Returns a new empty list rather than null, so callers can iterate directly.
        if (json == null)
            return new ArrayList<T>();
        // ListOfSomething supplies the generic List type for cl, which Gson needs to build
        // elements of that class.
        return gson.fromJson(json, new ListOfSomething<T>(cl));
    }


}
