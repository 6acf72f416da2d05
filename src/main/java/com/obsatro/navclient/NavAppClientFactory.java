package com.obsatro.navclient;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Factory for creating a NavAppClient.
 */
public class NavAppClientFactory {

    /**
     * getConstructor matches these declared parameter types exactly, so they must equal the
     * implementation's public constructor signature.
     */
    private static final Class[] constructorParams = new Class[] { Context.class, NavAppListener.class };

    /**
     * Create a NavAppClient.
     * @param context the context handed to the client implementation
     * @param listener the listener handed to the client implementation
     * @throws RuntimeException If it is unable to create a NavAppClient.
     * @return a new NavAppClient.
     */
    public static NavAppClient create(Context context, NavAppListener listener) {
        // Null arguments are rejected before any reflection, so they surface as
        // IllegalArgumentException rather than a wrapped RuntimeException.
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }

        try {
            // Loaded by name at runtime, so a missing implementation shows up only here, as a
            // RuntimeException.
            String clientImplClass = "com.obsatro.a.a.h";
            Class implClass = Class.forName(clientImplClass);
            Constructor ctor = implClass.getConstructor(constructorParams);
            return (NavAppClient) ctor.newInstance(context, listener);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Can't find an implementation for the NavAppClient interface", e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Can't find a valid constuctor for the NavAppClient implementation", e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Invalid arguments for the NavAppClient - library mismatch?", e);
        } catch (InstantiationException e) {
            throw new RuntimeException("Can't create the NavAppClient", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Can't access NavAppClient constructor", e);
        } catch (InvocationTargetException e) {
            // The constructor itself threw; its exception is kept as the cause.
            throw new RuntimeException("Failed creating the NavAppClient - is NavApp installed?", e);
        }
    }
}
