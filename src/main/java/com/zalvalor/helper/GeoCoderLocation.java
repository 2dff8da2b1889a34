/*
 * Geocodes a typed address off the main thread and shows the result on a map. doInBackground
 * builds a Geocoding web-service URL limited to one country, fetches it through Parser.Get and
 * reduces the reply to the first result's location object. onPostExecute parses its lat and lng,
 * stores them on the JobHelper, and turns them back into address text with the platform Geocoder
 * through fullAddress. When that text is non-empty, it replaces all map markers with one titled by
 * the address, fills the map dialog's address field and animates the camera there. Every failure
 * path that returns normally ends in a toast or only a log entry.
 */
package com.zalvalor.helper;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.webCalls.Parser;
import com.zalvalor.job.MapDialogFragment;
import com.zalvalor.trackn.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoCoderLocation extends AsyncTask<String, Void, JSONObject> {

    Context context;
    private GoogleMap googleMap;
    private MarkerOptions markerOptions;
    /**
     * Set in onPostExecute from the fetched coordinates and used for both the marker position and
     * the camera move.
     */
    private LatLng latLng;
    private String addressTag;

    private JobHelper jobHelper;


    /**
     * Goes into the URL's country component filter and is named in the toast shown when nothing is
     * found.
     */
    private String country;

    public GeoCoderLocation(Context context, GoogleMap googleMap, MarkerOptions markerOptions,
                            String addressTag, String country) {
        this.context = context;
        this.googleMap = googleMap;
        this.markerOptions = markerOptions;
        this.addressTag = addressTag;
        this.country = country;

        // The JobHelper from getInstance() is the object whose lastSearchLat, lastSearchLon and
        // lastSearchAddress this task overwrites.
        jobHelper = JobHelper.getInstance();

    }

    /**
     * Only address[0] is read and extra parameters are ignored; executing with no parameters
     * throws, and the generic catch turns that into a null result.
     */
    @Override
    protected JSONObject doInBackground(String... address) {

        Geocoder geocoder = new Geocoder(context);

        // A context that is not an Activity throws ClassCastException here, which the generic
        // catch below turns into a null result.
        Activity activity = (Activity) context;


        try {

            // The task yields either fetchLatLng's object or null, and onPostExecute reports null
            // as no address found in the country.
            JSONObject apiResponse = Parser.Get(getGeocodeUrl(address[0], country));
            apiResponse.length();
            return fetchLatLng(apiResponse);


        } catch (IOException e) {

            // Only IOExceptions are sent to Crashlytics; any other exception is printed and
            // dropped.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }


    private JSONObject fetchLatLng(JSONObject apiResponse) {

        try {

            // A location is returned only when the reply has ResponseCode "200", a non-empty
            // results array, and geometry.location in the first result; any missing piece gives
            // null. matches needs the whole code string to be 200.
            if (apiResponse != null && apiResponse.length() > 0) {

                if (apiResponse.getString("ResponseCode").matches("200") && apiResponse.has("results")) {
                    final JSONArray jsonArray = apiResponse.getJSONArray("results");

                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Only the first result is used; any further results are ignored.
                        final JSONObject jsonObject = jsonArray.getJSONObject(0);
                        if (jsonObject.has("geometry")) {
                            final JSONObject geometry = jsonObject.getJSONObject("geometry");

                            if (geometry.has("location")) {
                                return geometry.getJSONObject("location");
                            }
                        }
                    }
                } else {

                    // Reached when ResponseCode is not 200 or results is absent; a missing
                    // ResponseCode throws JSONException instead and is only logged.
                    Toast.makeText(context, "Something is Wrong With Server, Please Try Again", Toast.LENGTH_SHORT).show();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * Spaces become '+' and other reserved characters are percent-encoded, so "10 Main St" is sent
     * as "10+Main+St" and "Unit 4#2" as "Unit+4%232".
     */
    private String getGeocodeUrl(String address, String country) {


        String encodedAddress = Uri.encode(address, " ").replace(" ", "+");

        String countryFilter = "&components=country:" + country;

        String key = "key=" + context.getResources().getString(R.string.google_maps__browser_key);


        return "https://maps.googleapis.com/maps/api/geocode/json?address=" + encodedAddress + "&" + countryFilter + "&" + key;
    }

    @Override
    protected void onPostExecute(JSONObject location) {

        try {

            // An empty location object is treated the same as null.
            if (location != null && location.length() != 0) {

                // getString also accepts numeric JSON values and returns their text, which
                // parseDouble reads back; a missing lat or lng throws JSONException and the method
                // ends after printing it.
                Double lat = Double.parseDouble(location.getString("lat"));
                Double lng = Double.parseDouble(location.getString("lng"));

                // The coordinates are stored before reverse geocoding, so JobHelper keeps them
                // even when no address text is found and the map is left unchanged.
                jobHelper.lastSearchLat = lat;
                jobHelper.lastSearchLon = lng;

                latLng = new LatLng(jobHelper.lastSearchLat, jobHelper.lastSearchLon);

                String address = fullAddress(jobHelper.lastSearchLat, jobHelper.lastSearchLon);

                if (!address.matches("")) {

                    // clear() removes all existing markers first, so only the searched location is
                    // shown; the markerOptions passed in is replaced rather than reused.
                    googleMap.clear();
                    markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.title(address);
                    googleMap.addMarker(markerOptions);

                    jobHelper.lastSearchAddress = address;
                    // Expects MapDialogFragment.instance to be set whenever this task completes.
                    MapDialogFragment.instance.etAddress.setText(address);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));

                } else {

                    Toast.makeText(context, "No Record Found," + "You can also try automatic suggestions to search this address", Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(context, "No Address found in " + country + ",\n Make sure the typed address does not contain irrelevant characters", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse-geocodes with the device locale, asking for at most one match, and joins its address
     * lines, each followed by ", ". A line "10 Main St" with sub-locality "Old Town" gives "10
     * Main St, Old Town, ". No match, a match with no address lines, or any exception gives "".
     */
    public String fullAddress(final double LATITUDE, final double LONGITUDE) {

        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
        String finalAddress = "";
        try {
            List<Address> addresses = geoCoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null && addresses.size() > 0) {
                Address obj = addresses.get(0);
                StringBuilder AddressStr = new StringBuilder("");
                // the sub-locality is added only once, after the first address line
                boolean isSubLocality = false;
                for (int i = 0; i <= obj.getMaxAddressLineIndex(); i++) {
                    AddressStr.append(obj.getAddressLine(i));
                    AddressStr.append(", ");
                    if (isSubLocality == false && addresses.get(0).getSubLocality() != null) {
                        AddressStr.append(addresses.get(0).getSubLocality());
                        AddressStr.append(", ");
                        isSubLocality = true;
                    }
                }

                finalAddress = AddressStr.toString();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", "" + e.getMessage());
            return "";
        }
        return finalAddress;
    }

}
