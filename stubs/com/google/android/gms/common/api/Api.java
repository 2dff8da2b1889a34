// Stand-in for Play services' Api (com.google.android.gms:play-services-base): names an API a client is built with.
package com.google.android.gms.common.api;

public class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
