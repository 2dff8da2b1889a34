// Stand-in for the Places SDK's PlacesClient (com.google.android.libraries.places:places): the code only holds it.
package com.google.android.libraries.places.api.net;

public class PlacesClient {
}
