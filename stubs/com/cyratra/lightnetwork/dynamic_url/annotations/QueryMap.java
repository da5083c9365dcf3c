// Stand-in for the content SDK's HTTP library (com.cyratra.lightnetwork, not served): every entry
// of the Map argument is appended as a query parameter (URL-encoded; null values are left out).
package com.cyratra.lightnetwork.dynamic_url.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface QueryMap {
}
