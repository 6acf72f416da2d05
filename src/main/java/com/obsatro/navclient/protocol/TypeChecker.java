package com.obsatro.navclient.protocol;

/**
 * Tells the listeners among a call's arguments: an object of an API interface that is not a data
 * structure (structures are tagged with ApiMarker).
 */
public class TypeChecker {

    private static final String API_PACKAGE = "com.obsatro.navclient";

    public static boolean isListener(Class<?> type) {
        if (ApiMarker.class.isAssignableFrom(type)) {
            return false;
        }
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (isApiInterface(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isApiInterface(Class<?> i) {
        if (API_PACKAGE.equals(i.getPackage() == null ? null : i.getPackage().getName())) {
            return true;
        }
        for (Class<?> parent : i.getInterfaces()) {
            if (isApiInterface(parent)) {
                return true;
            }
        }
        return false;
    }
}
