// Stand-in for the navigation app's generated SDK constants class, which SdkInfo reads by name.
// The navigation app is a separate host program that cannot be had here.
package com.obsatro.a.a;

public class m {
    public static final int API_LEVEL = 1;
    public static final String SDK_VERSION = "1.0";
}
