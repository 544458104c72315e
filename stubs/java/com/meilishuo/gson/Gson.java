// Stand-in for the meilishuo Gson fork (com.meilishuo.gson.Gson): a thin layer over Google Gson
// (com.google.code.gson). Field names come from the stand-in @SerializedName (else the field name),
// fields of type java.beans.PropertyChangeSupport are skipped, and fromJsonWithNoException gives
// null instead of throwing on bad JSON.
package com.meilishuo.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.meilishuo.gson.annotations.SerializedName;

import java.beans.PropertyChangeSupport;
import java.lang.reflect.Field;

public class Gson {

    private final com.google.gson.Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field f) {
                    SerializedName name = f.getAnnotation(SerializedName.class);
                    return name != null ? name.value() : f.getName();
                }
            })
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return PropertyChangeSupport.class.isAssignableFrom(f.getDeclaredClass());
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJsonWithNoException(String json, Class<T> classOfT) {
        try {
            return gson.fromJson(json, classOfT);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
