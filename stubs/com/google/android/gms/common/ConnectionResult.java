// Stand-in for Play services' ConnectionResult (com.google.android.gms:play-services-base).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
