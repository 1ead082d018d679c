/*
 * Makes servlet sessions and requests as dynamic proxies. Each handler answers a fixed set of
 * method names from captured arguments or its own attribute map, and returns false, zero or null
 * for any other method. Requests made with the same session object share that session's
 * attributes, which the event tests use to carry state from one request to the next.
 */
package com.ibm.wcp.analysis.event;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A servlet request and session held in maps, as a web container would hand them to the
 * logging code.
 */
public final class TestRequest {

    private TestRequest() {
    }

    public static HttpSession session(String id) {
        // One map per session, so every request handed this session sees the same attributes.
        Map<String, Object> attributes = new HashMap<>();
        return (HttpSession) Proxy.newProxyInstance(TestRequest.class.getClassLoader(), new Class<?>[] { HttpSession.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getId": return id;
                        case "getAttribute": return attributes.get(args[0]);
                        case "setAttribute": attributes.put((String) args[0], args[1]); return null;
                        case "removeAttribute": attributes.remove(args[0]); return null;
                        case "getAttributeNames": return Collections.enumeration(attributes.keySet());
                        // Any other method gets a default that suits its return type.
                        default: return defaultValue(method.getReturnType());
                    }
                });
    }

    /**
     * A GET request of the session for uri?query, coming from referrer (each may be null).
     */
    public static HttpServletRequest request(HttpSession session, String uri, String query, String referrer, Cookie... cookies) {
        // No remote user, so the request is anonymous.
        return build(session, null, uri, query, referrer, cookies);
    }

    /**
     * A request of the signed-in user.
     */
    public static HttpServletRequest userRequest(HttpSession session, String user, String uri) {
        // No query, referrer or cookies.
        return build(session, user, uri, null, null);
    }

    private static HttpServletRequest build(HttpSession session, String user, String uri, String query, String referrer, Cookie... cookies) {
        // Request attributes are new for each request; only session attributes carry over.
        Map<String, Object> attributes = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        // Stored even when null, so getHeader("Referer") returns null for a request with no
        // referrer.
        headers.put("Referer", referrer);
        headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)");
        return (HttpServletRequest) Proxy.newProxyInstance(TestRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getSession": return session;
                        case "getAttribute": return attributes.get(args[0]);
                        case "setAttribute": attributes.put((String) args[0], args[1]); return null;
                        case "removeAttribute": attributes.remove(args[0]); return null;
                        case "getAttributeNames": return Collections.enumeration(attributes.keySet());
                        case "getHeader": return headers.get(args[0]);
                        // An empty cookie array is reported as null, as a servlet container does
                        // for a request with no cookies.
                        case "getCookies": return cookies.length == 0 ? null : cookies;
                        // The URI is returned as given, e.g. /shop/item.jsp, while the context
                        // path is fixed at /shop.
                        case "getRequestURI": return uri;
                        case "getQueryString": return query;
                        case "getRemoteAddr": return "127.0.0.1";
                        case "getRemoteUser": return user;
                        case "getScheme": return "http";
                        case "getProtocol": return "HTTP/1.1";
                        case "getMethod": return "GET";
                        case "getServerName": return "localhost";
                        case "getContextPath": return "/shop";
                        default: return defaultValue(method.getReturnType());
                    }
                });
    }

    /**
     * A proxy handler must not return null for a primitive return type, or the proxy throws
     * NullPointerException; these three types get false or zero, and every other type gets null.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return Boolean.FALSE;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        return null;
    }
}
