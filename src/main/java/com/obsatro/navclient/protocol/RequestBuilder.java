/*
 * Turns one reflective API call into a JSON request. build writes the id, the method name, the
 * request type read from the method's ApiType annotation, and an args array with each argument
 * converted through toJson.
 */
package com.obsatro.navclient.protocol;

import com.obsatro.navclient.GeoPoint;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON form of one API call: its request id, method, request type and arguments.
 * Listeners are not sent: the reply finds them again through the request id.
 */
public class RequestBuilder {

    public static JSONObject build(int requestId, Method m, Object[] args) {
        JSONObject request = new JSONObject();
        try {
            request.put("requestId", requestId);
            request.put("method", m.getName());
            request.put("type", m.getAnnotation(ApiType.class).type().name());
            JSONArray params = new JSONArray();
            if (args != null) {
                for (Object arg : args) {
                    params.put(toJson(arg));
                }
            }
            request.put("args", params);
        } catch (JSONException e) {
            // JSONException is checked, so it is wrapped in an unchecked exception and build's
            // callers need no throws clause.
            throw new IllegalArgumentException("Can't build the request for " + m.getName(), e);
        }
        return request;
    }

    private static Object toJson(Object arg) throws JSONException {
        // Null is tested first because every later branch dereferences arg.
        if (arg == null) {
            return JSONObject.NULL;
        }
        if (arg instanceof GeoPoint) {
            GeoPoint point = (GeoPoint) arg;
            return new JSONObject().put("latitude", point.getLatitude()).put("longitude", point.getLongitude());
        }
        if (TypeChecker.isListener(arg.getClass())) {
            return "listener";
        }
        // Numbers and booleans keep their JSON types; anything else is sent as its toString text.
        return arg instanceof Number || arg instanceof Boolean ? arg : arg.toString();
    }
}
