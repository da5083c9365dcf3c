// Stand-in for the content SDK's HTTP library (com.cyratra.lightnetwork, not served): the argument
// (a JSONObject or any object, as its toString()) is sent as the JSON request body.
package com.cyratra.lightnetwork.dynamic_url.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Body {
}
