// Stand-in for the content SDK's HTTP library (com.cyratra.lightnetwork, not served): names the
// response header a request group tracks. No code of the tree reads tracked headers, so the
// stand-in declares the annotation and does nothing more with it.
package com.cyratra.lightnetwork.dynamic_url.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TrackHeader {
    String group();

    String headerReadKey();
}
