/*
 * Supplies location suggestions for one contact by querying a remote endpoint with the contact ID,
 * a page number and optional search text, then keeping only locations whose address contains that
 * text. provideDynamicAutocompleteItems prepares the parameters, calls the inherited
 * invokeRestQuery and passes the Detail array to parseJsonContent. The public fields page and
 * apiRequestStatus are shared with callers. page is read on each request, and apiRequestStatus is
 * written during the call to report whether locations came back.
 */
package com.zalvalor.InnerModules.AddJobModule.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.InnerModules.AddJobModule.model.LocationModel;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.sly.dynamicautocomplete.DynamicAutocompleteProvider;

public class LocationListProvider extends AbstractProvider implements DynamicAutocompleteProvider<LocationModel> {
    private Context mContext;
    private String mContactId;
    /**
     * Set to true once any location is parsed, and set to false only when the response string is
     * empty; other outcomes leave the previous value.
     */
    public boolean apiRequestStatus = false;
    /**
     * Sent as the page parameter on every request. It starts at 0, and nothing in this class
     * changes it.
     */
    public int page;


    public LocationListProvider(Context context ,String contactId) {
        this.mContactId = contactId;
        this.mContext = context;
    }

    /*
* Fetch location list from Web For Auto complete Edittext
* Input Parameter: search text
* Output: matching locations, empty list on failure result, null on error
* */
    @Override
    public Collection<LocationModel> provideDynamicAutocompleteItems(String filterString) {

        // Only one leading space is removed: " a" becomes "a", but "  a" becomes " a".
        if (filterString.startsWith(" ")) {
            filterString = filterString.substring(1);
        }

        Request req = Request.getInstance();
        SharedPreferences prefs = mContext.getSharedPreferences (AppConstants.PREF_LOGIN_DATA, Context.MODE_PRIVATE);

        String webUrl = req.baseUrl + AppConstants.locationDetail;
        String token = prefs.getString(AppConstants.OAUTH_TOKEN, "");
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "access_token");
        params.put("access_token", token);
        params.put("ContactId", mContactId);
        params.put("page", ""+page);
        // An empty search text leaves out the search parameter entirely instead of sending an
        // empty value.
        if (!filterString.matches("")) {
            params.put("search",  MyHelper.encodedString(filterString));
        }

        String resultString = super.invokeRestQuery(mContext, webUrl, params);

        try {
            // A null response throws here and returns null through the catch. An empty response,
            // or a Result other than Success, returns an empty list.
            if (!resultString.matches("")) {
                JSONObject jObj = new JSONObject(resultString);
                if (jObj.getString("Result").matches("Success")) {

                    JSONArray jsonArray = jObj.getJSONArray("Detail");
                    return parseJsonContent(jsonArray, filterString);
                }
            }else
            {
                apiRequestStatus = false;
            }
            return new ArrayList<>();


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

  /*
  * This function is created for parsing json data
  * */

    private List<LocationModel> parseJsonContent(JSONArray jsonArray, String input) {
        List<LocationModel> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            LocationModel locationModel = new LocationModel();
            try {

                locationModel.setContactID(jsonArray.getJSONObject(i).getString("ContactId"));
                locationModel.setLocationId(jsonArray.getJSONObject(i).getString("LocationId"));
                locationModel.setLocationAddress(jsonArray.getJSONObject(i).getString("FormattedAddress"));

                list.add(locationModel);

                apiRequestStatus = true;


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    /*
    * Keep only locations whose address contains the search text
    * */
        List<LocationModel> matches = new ArrayList<>();
        for (LocationModel item : list)
        {
            // Both sides are lowercased and trimmed, so the address "12 High St " matches the
            // input " high st".
            if (item.getLocationAddress().toLowerCase().trim().contains(input.toLowerCase().trim()))
            {
                matches.add(item);
            }
        }

        return matches;
    }


}
