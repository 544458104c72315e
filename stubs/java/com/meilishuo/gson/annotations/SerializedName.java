// Stand-in for the meilishuo Gson fork's @SerializedName (com.meilishuo.gson.annotations): the JSON
// name of a field; read by com.meilishuo.gson.Gson.
package com.meilishuo.gson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedName {
    String value();
}
