// Stand-in for Google Play services common (no Google Play services app here): result codes.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
