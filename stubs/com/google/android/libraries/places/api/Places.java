// Stand-in for the Places SDK's Places (com.google.android.libraries.places:places).
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public class Places {
    public static PlacesClient createClient(Context context) {
        return new PlacesClient();
    }
}
