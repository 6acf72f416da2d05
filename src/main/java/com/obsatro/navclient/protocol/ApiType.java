/*
 * Runtime-retained method annotation from which ClientInvocationHandler reads each call's
 * ApiRequestType before registering the listener.
 */
package com.obsatro.navclient.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface ApiType {
    ApiRequestType type();
}
