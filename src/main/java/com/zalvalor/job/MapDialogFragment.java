/*
 * Shows a full-screen map dialog in which the user picks a location by tapping the map, searching
 * through the Places autocomplete overlay, or geocoding the typed address. Map taps and
 * autocomplete results are stored in the shared JobHelper singleton's lastSearchLat,
 * lastSearchLon, lastCoordinates and lastSearchAddress fields. Done and Cancel reset these fields
 * to zero and empty. onCreateDialog builds the view and calls initilizeMap, which requests the map
 * asynchronously; populateMap then places the first marker and wires the tap and Find handlers.
 * Done sends the coordinates to AddJobActivity or to BaseFragment's request object, chosen by the
 * fragmentTag argument.
 */
package com.zalvalor.job;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.InnerModules.AddJobModule.AddJobActivity;
import com.zalvalor.helper.GeoCoderLocation;
import com.zalvalor.helper.JobHelper;
import com.zalvalor.helper.LocationHelper;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MapDialogFragment extends DialogFragment {
    public GoogleMap googleMap;
    private String jobCustomerId;
    private String addressTag;
    private String contactId;
    JobHelper jobHelper;
    List<String> countriesArr;
    public SupportMapFragment mapFragment;
    public FragmentTransaction fragmentTransaction;
    /**
     * Request code that onActivityResult matches to recognise autocomplete results; any other code
     * is passed to super.
     */
    private static int AUTOCOMPLETE_REQUEST_CODE = 1;
    private Boolean isDynamic = false;
    private String fragmentTag;
    /**
     * Set in onCreate to the most recently created dialog, so a second dialog replaces the first
     * in this static field.
     */
    public static MapDialogFragment instance;
    MyHelper myHelper;
    LocationHelper locationHelper;
    public TextView etAddress;
    /**
     * Marker placed by populateMap or by an autocomplete result; it is removed before being
     * replaced. Markers added by map taps are not stored here.
     */
    Marker marker;

    /**
     * Captured in onStart; the Cancel and Done handlers dismiss this dialog, so they rely on
     * onStart having run.
     */
    Dialog customDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = MapDialogFragment.this;

        // Missing keys fall back to false or an empty string; the values are read in handlers and
        // in fullAddress calls.
        Bundle bundle = this.getArguments();
        if (bundle!=null) {
            isDynamic = bundle.getBoolean("isDynamic",false);
            addressTag = bundle.getString("addressTag","");
            contactId = bundle.getString("contactId","");
            fragmentTag = bundle.getString("fragmentTag","");
            jobCustomerId = bundle.getString("Job_CustomerId","");
        }
        locationHelper = LocationHelper.getInstance();
        myHelper = MyHelper.getInstance(getActivity());
        jobHelper = JobHelper.getInstance();
        // The style is set here because onCreateDialog runs after onCreate.
        setStyle(STYLE_NORMAL, R.style.MY_DIALOG);
        // Country codes that restrict the autocomplete overlay's suggestions.
        countriesArr = jobHelper.getCountryCode(getActivity());

    }


    @Override
    public void onStart() {
        super.onStart();
         customDialog = getDialog();
        if (customDialog != null) {
            // Stretches the dialog window to fill the screen once the dialog exists.
            customDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }





    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Clear removes every overlay, including markers added by map taps that the marker
                // field does not track.
                googleMap.clear();
                Place place = Autocomplete.getPlaceFromIntent(data);
                // The first animation only recentres the map; the zoom-15 animation below then
                // overrides it.
                googleMap.animateCamera(CameraUpdateFactory
                        .newLatLng(place.getLatLng()));
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(place.getLatLng());
                markerOptions.title(place.getAddress());
                if (marker != null) {
                    marker.remove();
                }
                marker = googleMap.addMarker(markerOptions);

                LatLng latLng = place.getLatLng();
                jobHelper = JobHelper.getInstance();
                jobHelper.lastSearchLat = latLng.latitude;
                jobHelper.lastSearchLon = latLng.longitude;
                // Coordinates are joined with a comma, e.g. latitude 12.5 and longitude 77.25 give
                // "12.5,77.25".
                jobHelper.lastCoordinates = "" + jobHelper.lastSearchLat + "," + jobHelper.lastSearchLon;
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(jobHelper.lastSearchLat, jobHelper.lastSearchLon)) // Sets the center of the map
                        .zoom(15)                   // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                jobHelper.lastSearchAddress = fullAddress(jobHelper.lastSearchLat, jobHelper.lastSearchLon, fragmentTag);
                // fullAddress returns an empty string when geocoding fails. In that case the field
                // keeps its old text while the shared address is left empty.
                if (jobHelper.lastSearchAddress.matches("")){
                    Toast.makeText(getContext(),"Error Fetching Address , Please Try Again",Toast.LENGTH_SHORT).show();
                }else etAddress.setText(jobHelper.lastSearchAddress);



            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                // An autocomplete error is only logged; the map and shared state are left
                // unchanged.
                Log.i("Status", status.getStatusMessage());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Get the layout inflater
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_map, null);

        builder.setView(view);

        Button btnDone = (Button) view.findViewById(R.id.btn_done);
        Button btnFind = (Button) view.findViewById(R.id.btn_find);
        Button btnClearAll = (Button) view.findViewById(R.id.clear_all);
        Button btnGooglePlaces = (Button) view.findViewById(R.id.btn_google_places);
        // The Places button is hidden; search starts by tapping the address field instead.
        btnGooglePlaces.setVisibility(View.GONE);
        etAddress = (TextView) view.findViewById(R.id.et_newAddress);


        // Opens the overlay autocomplete limited to countriesArr. The chosen place comes back
        // through onActivityResult with AUTOCOMPLETE_REQUEST_CODE.
        etAddress.setOnClickListener(v -> {
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS,
                    Place.Field.LAT_LNG, Place.Field.ADDRESS_COMPONENTS);
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.OVERLAY, fields).setCountries(countriesArr)
                    .build(getActivity());
            startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);

        });
        btnClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the text is cleared; the shared coordinates and the marker stay as they
                // were.
                etAddress.setText("");
            }
        });
        ImageView cancelButton = view.findViewById(R.id.ivCancel);
        // Called after etAddress is bound, because populateMap writes the first address into it.
        initilizeMap(etAddress, btnFind);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The transaction started in initilizeMap is committed only when the map fragment
                // is resumed. Nulling googleMap makes the next initilizeMap request the map again.
                if (mapFragment.isResumed()) {
                    fragmentTransaction
                            .remove(mapFragment)
                            .commit();
                    googleMap = null;
                }

                customDialog.dismiss();
                // Resetting to 0.0 makes populateMap fall back to the device location the next
                // time the dialog opens.
                jobHelper.lastSearchLat = 0.0;
                jobHelper.lastSearchLon = 0.0;
                jobHelper.lastSearchAddress = "";
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The fragmentTag argument picks the receiver: AddJobActivity updates its own
                    // address, and any other tag creates a new location address for contactId.
                    if (fragmentTag.matches("AddJobActivity")) {
                        AddJobActivity.instance.updateAddress(jobHelper.lastSearchLat, jobHelper.lastSearchLon);
                    } else {
                        Address address = BaseFragment.baseInstance.getAddressbyCoordinates(jobHelper.lastSearchLat, jobHelper.lastSearchLon);
                        BaseFragment.baseInstance.request.createNewLocationAddress(contactId, address, fragmentTag, "1");
                    }
                    // Dismissal and reset run only when the update succeeds. An exception leaves
                    // the dialog open with the picked location intact and records it to
                    // Crashlytics.
                    customDialog.dismiss();

                    jobHelper.lastSearchLat = 0.0;
                    jobHelper.lastSearchLon = 0.0;
                    jobHelper.lastSearchAddress = "";
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        return builder.create();
    }

    private void initilizeMap(TextView textView, Button findAddress) {
        // The transaction is kept in a field so the cancel handler can commit the map fragment's
        // removal.
        fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Try to obtain the map from the SupportMapFragment.
        if (googleMap == null) {

            // The map fragment is looked up in the activity's fragment manager by R.id.map rather
            // than among this dialog's children.
            mapFragment = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map));
            mapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap Map) {

                    googleMap = Map;
                    populateMap(textView, findAddress);
                }
            });
            // Runs right after the asynchronous request, before onMapReady fires.
            Log.e("GoogleMap", "not populate");
        } else {
            Log.e("GoogleMap", "populate");
        }

    }

    private void populateMap(TextView textView, Button findAddress) {
        if (googleMap != null) {

            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);



            MarkerOptions markerOptions;
            JobHelper jobHelper = JobHelper.getInstance();
            // A latitude of 0.0 serves as "nothing picked yet". The device location's text values
            // are then parsed, provided the latitude string is not empty.
            if (jobHelper.lastSearchLat == 0.0 && !locationHelper.getLatitude().matches("")){
                jobHelper.lastSearchLat = Double.parseDouble(locationHelper.getLatitude());
                jobHelper.lastSearchLon = Double.parseDouble(locationHelper.getLongitude());
            }


            jobHelper.lastCoordinates = "" +jobHelper.lastSearchLat+ "," +jobHelper.lastSearchLon;

            // Geocoder.getFromLocation is a blocking call, so each lookup here runs on the thread
            // that opened the map.
            jobHelper.lastSearchAddress = fullAddress(jobHelper.lastSearchLat,jobHelper.lastSearchLon, fragmentTag);

            jobHelper.lastSearchAddress = fullAddress(jobHelper.lastSearchLat,jobHelper.lastSearchLon, fragmentTag);

            // These options are captured by the Find listener and passed to GeoCoderLocation on
            // every search.
            markerOptions = new MarkerOptions().position(new LatLng(jobHelper.lastSearchLat,jobHelper.lastSearchLon)).title(jobHelper.lastSearchAddress);

            textView.setText(jobHelper.lastSearchAddress);
            if (marker!=null){
                marker.remove();
            }
            marker = googleMap.addMarker(markerOptions);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(jobHelper.lastSearchLat,jobHelper.lastSearchLon)) // Sets the center of the map
                    .zoom(15)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            // Each tap replaces the shared coordinates and address and clears the map so only the
            // tapped point is marked. The marker field is left pointing at the cleared marker.
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng latLng) {
                    jobHelper.lastSearchLat = latLng.latitude;
                    jobHelper.lastSearchLon = latLng.longitude;

                    jobHelper.lastCoordinates = "" +jobHelper.lastSearchLat+ "," +jobHelper.lastSearchLon;
                    jobHelper.lastSearchAddress = fullAddress(jobHelper.lastSearchLat,jobHelper.lastSearchLon, fragmentTag);
                    textView.setText(jobHelper.lastSearchAddress);
                    googleMap.clear();
                    googleMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .title(jobHelper.lastSearchAddress));

                }
            });
            findAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    findAddress(textView, markerOptions);
                }
            });


        } else {
            // Reached when onMapReady delivered no map.
            Toast.makeText(getActivity(), "Please check your google play services", Toast.LENGTH_SHORT).show();
        }

    }

    public void findAddress(TextView textView, MarkerOptions markerOptions){
        String location = textView.getText().toString();
        // A search needs both non-empty text and a current country code. When both are missing,
        // the missing-region message takes priority.
        if (!location.equals("") && !jobHelper.currentCountryCode.matches("")) {
            new GeoCoderLocation(getActivity(), googleMap, markerOptions, addressTag, jobHelper.currentCountryCode).execute(location);
        } else {
            if (jobHelper.currentCountryCode.matches("")) {
                Toast.makeText(getContext(), "Select a Region to search the address", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(getContext(), "Nothing to Search", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the activity-level map fragment if it is still resumed, so it does not stay
        // attached after the dialog's view is gone.
        SupportMapFragment f = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
        if (f != null && f.isResumed())
            getActivity().getSupportFragmentManager().beginTransaction().remove(f).commit();
    }
    /**
     * Reverse-geocodes one result and joins its address lines with ", ", inserting the
     * sub-locality once after the first line. For example, lines "12 Main St" and "Springfield"
     * with sub-locality "North" give "12 Main St, North, Springfield, ", keeping the trailing
     * separator. Any exception, including get(0) on an empty result list, is recorded and yields
     * an empty string.
     */
    public static String fullAddress(double lastSearchLat, double lastSearchLon , String fragmentTag) {
        String address = "";
        Context context = BaseActivity.instance;
        // The Geocoder context is AddJobActivity's instance for that tag; otherwise it is
        // MyHelper.doJobContext when set, else BaseActivity's instance.
        if (fragmentTag.matches("AddJobActivity")){
            context = AddJobActivity.instance;
        } else if (MyHelper.doJobContext !=null){
            context = MyHelper.doJobContext;
        }else context = BaseActivity.instance;
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lastSearchLat, lastSearchLon, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                boolean isSubLocalityAdded = false;
                StringBuilder strReturnedAddress = new StringBuilder("");
                // The bound is inclusive because getMaxAddressLineIndex returns the last index. It
                // returns -1 when there are no lines, so the loop is skipped and an empty string
                // results.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(", ");

                    // The sub-locality is appended once, after the first address line
                    if (!isSubLocalityAdded && addresses.get(0).getSubLocality() != null) {
                        strReturnedAddress.append(addresses.get(0).getSubLocality()).append(", ");
                        isSubLocalityAdded = true;
                    }
                }
                address = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", e.getMessage() + "");
        }
        return address;
    }



}
