// Stand-in for the content SDK's HTTP library (com.cyratra.lightnetwork, not served): builds a
// service interface as a dynamic proxy. Each call of a @GET or @POST method returns a
// DynamicRequest whose URL is the base URL followed by the method's path, with {name} replaced
// by its @Path argument and the @Query/@QueryMap arguments appended; a @Body argument is the
// JSON request body.
package com.cyratra.lightnetwork.dynamic_url;

import android.net.Uri;

import com.cyratra.lightnetwork.dynamic_url.annotations.Body;
import com.cyratra.lightnetwork.dynamic_url.annotations.GET;
import com.cyratra.lightnetwork.dynamic_url.annotations.POST;
import com.cyratra.lightnetwork.dynamic_url.annotations.Path;
import com.cyratra.lightnetwork.dynamic_url.annotations.Query;
import com.cyratra.lightnetwork.dynamic_url.annotations.QueryMap;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

public class NetworkExecutable {

    private final HttpManager httpManager;
    private final String baseUrl;

    public NetworkExecutable(HttpManager httpManager, String baseUrl) {
        this.httpManager = httpManager;
        this.baseUrl = baseUrl;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals":
                                return proxy == args[0];
                            case "hashCode":
                                return System.identityHashCode(proxy);
                            default:
                                return service.getName() + " proxy for " + baseUrl;
                        }
                    }
                    return buildRequest(method, args == null ? new Object[0] : args);
                });
    }

    private DynamicRequest buildRequest(Method method, Object[] args) {
        String httpMethod;
        String path;
        if (method.isAnnotationPresent(POST.class)) {
            httpMethod = "POST";
            path = method.getAnnotation(POST.class).value();
        } else if (method.isAnnotationPresent(GET.class)) {
            httpMethod = "GET";
            path = method.getAnnotation(GET.class).value();
        } else {
            throw new IllegalArgumentException(method.getName() + " has no @GET or @POST");
        }

        StringBuilder query = new StringBuilder();
        String body = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            for (Annotation annotation : annotations[i]) {
                Object arg = args[i];
                if (annotation instanceof Path) {
                    path = path.replace("{" + ((Path) annotation).value() + "}", Uri.encode(String.valueOf(arg)));
                } else if (annotation instanceof Query) {
                    appendQuery(query, ((Query) annotation).value(), arg);
                } else if (annotation instanceof QueryMap && arg != null) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) arg).entrySet()) {
                        appendQuery(query, String.valueOf(entry.getKey()), entry.getValue());
                    }
                } else if (annotation instanceof Body && arg != null) {
                    body = arg.toString();
                }
            }
        }

        String url = baseUrl + path;
        if (query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        return new DynamicRequest(httpManager, httpMethod, url, body);
    }

    private static void appendQuery(StringBuilder query, String name, Object value) {
        if (value == null) {
            return;
        }
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(Uri.encode(name)).append('=').append(Uri.encode(String.valueOf(value)));
    }
}
