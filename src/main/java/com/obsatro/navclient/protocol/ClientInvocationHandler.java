package com.obsatro.navclient.protocol;

import com.obsatro.navclient.NavAppClient;
import com.obsatro.navclient.SdkInfo;
import com.obsatro.navui.api.ApiException;
import com.obsatro.navui.api.ApiMessage;
import com.obsatro.navui.api.log.ApiLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ClientInvocationHandler implements InvocationHandler {

    private MessageSender        transport;
    private ClientCallbackRegistry callbacks;
    private AtomicBoolean             closed;

    public ClientInvocationHandler(MessageSender transport) {
        this.transport = transport;
        this.callbacks = new ClientCallbackRegistry();
        this.closed = new AtomicBoolean(false);
    }

    /**
     * A reply or notification from the navigation app: it reaches the listener registered under
     * its request id.
     */
    public void onReply(JSONObject reply) {
        if (!closed.get()) {
            callbacks.dispatch(reply.optInt("requestId"), reply.optInt("status"), reply.optString("data"));
        }
    }

    /**
     * getAndSet lets only the first call close the transport and clear callbacks; later or
     * concurrent calls do nothing.
     */
    public synchronized void close() {
        if (!closed.getAndSet(true)) {
            transport.close();
            callbacks.clear();
        }
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) {

        Object result = null;

        String methodName = m.getName();
        if (methodName.equals("toString")) {
            // Names the proxy by a NavAppClient accessor return type, e.g.
            // com.obsatro.navclient.RouteCalculator for a route calculator proxy. Throws
            // ApiException if none matches.
            result = resolveReturnType(proxy.getClass());
        } else if (methodName.equals("equals")) {
            // Identity equality. This is consistent with hashCode, which proxies of the same
            // interface share.
            result = args[0] != proxy ? false : true;
        } else if (methodName.equals("hashCode")) {
            result = resolveReturnType(proxy.getClass()).hashCode() + 527; // 31 + 496
        } else {
            // After close, every API call is ignored and returns null without sending.
            if (!closed.get()) {
                // The listener is taken from the arguments because
                // the callback registration is keyed on it.
                Object listener = null;
                // The first argument TypeChecker accepts as a listener is used. Calls without one
                // fail before the ApiType check.
                for (Object arg : args) {
                    if (arg != null && TypeChecker.isListener(arg.getClass())) {
                        listener = arg;
                        break;
                    }
                }
                if (listener == null)
                    throw new IllegalArgumentException("Listener must not be null");
                if (!m.isAnnotationPresent(ApiType.class)) {
                    throw new ApiException("API (" + methodName + ") is not annotated with an ApiType");
                }
                //determine the methods' ApiType
                ApiType annotation = m.getAnnotation(ApiType.class);

                synchronized (this) {
                if (closed.get()) return null;
                //generate a unique requestID and register the listener
                int requestId = callbacks.register(annotation, listener);
                //generate a JSON representation of the request and send it
                JSONObject request = RequestBuilder.build(requestId, m, args);
                // The id from register is embedded in the built request, so registering must stay
                // before building and sending.
                if (ApiLog.debugEnabled) ApiLog.debug("ClientInvocationHandler", "serviceRequest for m[" + methodName + "] requestId["
                        + requestId + "]");
                transport.send(new ApiMessage(request, SdkInfo.apiLevel));
                }
                
            }
        }

        return result;
    }

    /**
     * Uses the first matching method in getMethods order, which Java does not guarantee.
     */
    private static String resolveReturnType(Class proxyClass) {
        // return an object that we can use to generate a decent toString() output
        Method[] methods = NavAppClient.class.getMethods();

        for (Method method : methods) {
            Class<?> returnType = method.getReturnType();
            if (returnType.isAssignableFrom(proxyClass)) {
                return returnType.getName();
            }
        }
        throw new ApiException("NavAppClient does not have a method to return a '" + proxyClass.getName() + "'");
    }
}
