// Stand-in for the content SDK's HTTP library (com.cyratra.lightnetwork, not served): marks a
// service method as an HTTP GET; the value is appended to the base URL of its NetworkExecutable.
package com.cyratra.lightnetwork.dynamic_url.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GET {
    String value() default "";
}
