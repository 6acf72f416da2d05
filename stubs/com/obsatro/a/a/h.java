// Stand-in for the navigation app's NavAppClient implementation, which NavAppClientFactory loads
// by name. The navigation app is a separate host program that cannot be had here: this stand-in
// plays its part in-process. Requests travel as ApiMessages through the client's own proxy,
// registry and MessageSender; the stand-in app answers every request on its own thread, through
// the listener registered under the request id, with the arguments it received.
package com.obsatro.a.a;

import android.content.Context;

import com.obsatro.navclient.GeoPoint;
import com.obsatro.navclient.NavAppClient;
import com.obsatro.navclient.NavAppCommands;
import com.obsatro.navclient.NavAppListener;
import com.obsatro.navclient.RequestSender;
import com.obsatro.navclient.RouteCalculator;
import com.obsatro.navclient.protocol.ClientInvocationHandler;
import com.obsatro.navclient.protocol.MessageSender;
import com.obsatro.navui.api.ApiMessage;

import java.lang.reflect.Proxy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class h implements NavAppClient {

    private final ExecutorService app = Executors.newSingleThreadExecutor();
    private final ClientInvocationHandler handler;

    public h(Context context, NavAppListener listener) {
        handler = new ClientInvocationHandler(new MessageSender() {
            @Override
            public void send(final ApiMessage message) {
                app.execute(new Runnable() {
                    @Override
                    public void run() {
                        answer(message.getPayload());
                    }
                });
            }

            @Override
            public void close() {
                app.shutdown();
            }
        });
    }

    /** The app's side: every request is answered with status 0 and what it received. */
    private void answer(JSONObject request) {
        try {
            JSONObject reply = new JSONObject();
            reply.put("requestId", request.getInt("requestId"));
            reply.put("status", 0);
            reply.put("data", request.getString("method") + " " + request.getJSONArray("args"));
            handler.onReply(reply);
        } catch (JSONException e) {
            throw new IllegalStateException("Malformed request " + request, e);
        }
    }

    private <T> T proxy(Class<T> api) {
        return api.cast(Proxy.newProxyInstance(api.getClassLoader(), new Class[] { api }, handler));
    }

    @Override
    public GeoPoint createGeoPoint(final double latitude, final double longitude) {
        return new GeoPoint() {
            @Override
            public double getLatitude() {
                return latitude;
            }

            @Override
            public double getLongitude() {
                return longitude;
            }
        };
    }

    @Override
    public RouteCalculator getRouteCalculator() {
        return proxy(RouteCalculator.class);
    }

    @Override
    public NavAppCommands getCommands() {
        return proxy(NavAppCommands.class);
    }

    @Override
    public RequestSender getRequestSender() {
        return proxy(RequestSender.class);
    }

    @Override
    public void disconnect() {
        handler.close();
    }
}
