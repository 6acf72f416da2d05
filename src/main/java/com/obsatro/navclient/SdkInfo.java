/*
 * Reads the SDK's API level and version by reflection from public static fields of a generated
 * class, once, when SdkInfo initialises. If that class is absent, the defaults 0 and "-1" stand.
 * If the class exists but a field is missing or unreadable, initialisation fails with
 * RuntimeException. ClientInvocationHandler puts apiLevel on each request it sends.
 */
package com.obsatro.navclient;

import java.lang.reflect.Field;

/**
 * SDK details
 */
public class SdkInfo {
    /**
     * The API level of this SDK build.
     */
    public static final int apiLevel = readApiLevel();

    private static int readApiLevel() {
        // Stays 0 only on ClassNotFoundException; every other failure throws instead.
        int level = 0;
        try {
            Field field = Class.forName("com.obsatro.a.a.m").getField("API_LEVEL");
            // get(null) reads the static value, and the cast unboxes it to int.
            level = (Integer) field.get(null);
        } catch (ClassNotFoundException e) {
            // generated class absent: keep the default
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("API_LEVEL field not found in generated code - check SDK/build.xml");
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Is API_LEVEL field non-static in generated code? - check SDK/build.xml");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Can't access API_LEVEL field in generated code - check SDK/build.xml");
        }
        return level;
    }

    /**
     * The SDK version
     */
    @Deprecated
    public static final String sdkVersion = readSdkVersion();

    private static String readSdkVersion() {
        // Same lookup as readApiLevel, with "-1" as the default when the class is missing.
        String version = "-1";
        try {
            Field field = Class.forName("com.obsatro.a.a.m").getField("SDK_VERSION");
            version = (String) field.get(null);
        } catch (ClassNotFoundException e) {
            // generated class absent: keep the default
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("SDK_VERSION field not found in generated code - check SDK/build.xml");
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Is SDK_VERSION field non-static in generated code? - check SDK/build.xml");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Can't access SDK_VERSION field in generated code - check SDK/build.xml");
        }
        return version;
    }
}
