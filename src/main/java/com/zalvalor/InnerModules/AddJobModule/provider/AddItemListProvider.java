/*
 * Supplies product suggestions for autocomplete by sending the typed text and the stored access
 * token to a remote endpoint, then mapping the JSON reply to AddItemModel objects.
 * provideDynamicAutocompleteItems builds the request from the login preferences and the base URL
 * of the Request singleton. It runs the call through the inherited invokeRestQuery and passes the
 * Detail array to parseJsonContent. Unlike the contact and location providers, no local filtering
 * is applied, so the items the server returns are used as they are.
 */
package com.zalvalor.InnerModules.AddJobModule.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.InnerModules.AddJobModule.model.AddItemModel;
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

public class AddItemListProvider extends AbstractProvider implements DynamicAutocompleteProvider<AddItemModel> {
    /**
     * Used both to open the login preferences and as the argument passed to invokeRestQuery.
     */
    private Context mContext;
    
    public AddItemListProvider(Context mContext) {
        this.mContext = mContext;
    }


    /*
* Fetch item list from Web For Auto complete Edittext
* Input Parameter: search text
* Output: matching items, empty list on failure result, null on error
* */
    @Override
    public Collection<AddItemModel> provideDynamicAutocompleteItems(String filterString) {


        Request req = Request.getInstance();
        SharedPreferences prefs = mContext.getSharedPreferences (AppConstants.PREF_LOGIN_DATA, Context.MODE_PRIVATE);
        String webUrl = req.baseUrl + AppConstants.productDetail;
        String token = prefs.getString(AppConstants.OAUTH_TOKEN, "");
        String encodedInput = MyHelper.encodedString(filterString);
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "access_token");
        params.put("access_token", prefs.getString(AppConstants.OAUTH_TOKEN, ""));
        // The search text is encoded by MyHelper before it is sent, and hideMiscItems is always
        // sent as 1.
        params.put("search", MyHelper.encodedString(filterString));
        params.put("hideMiscItems", "1");

        String resultString = super.invokeRestQuery(mContext, webUrl, params);

        try {
            JSONObject jObj = new JSONObject(resultString);

            // matches() tests the whole string as a regex, so only a Result of exactly Success is
            // parsed. Any other value yields an empty list, while an unparseable or null response,
            // or a missing key, lands in the catch and yields null.
            if (jObj.getString("Result").matches("Success")) {
                JSONArray  jsonArray = jObj.getJSONArray("Detail");
                return parseJsonContent(jsonArray,filterString);
            }
            else {
                return new ArrayList<>();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

  /*
  * This function is created for parsing json data
  * */

    private List<AddItemModel> parseJsonContent(JSONArray jsonArray, String input) {
        List<AddItemModel> list = new ArrayList<>();

        // Entries that are not JSON objects throw JSONException and are skipped, so the list can
        // be shorter than the array. Fields are read through checkStringIsNull with an
        // empty-string default.
        for (int i = 0; i < jsonArray.length(); i++) {
            AddItemModel addItemModel = new AddItemModel();
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                addItemModel.setItemId(MyHelper.checkStringIsNull(jsonObject,"ItemId",""));
                addItemModel.setItemDescription(MyHelper.checkStringIsNull(jsonObject,"ProductName",""));
                addItemModel.setItemUnit(MyHelper.checkStringIsNull(jsonObject,"Unit",""));
                addItemModel.setItemCode(MyHelper.checkStringIsNull(jsonObject,"ProductCode",""));
                addItemModel.setItemCubicMeasurement(MyHelper.checkStringIsNull(jsonObject,"CubesPerUnit",""));
                addItemModel.setItemKgPerUnit(MyHelper.checkStringIsNull(jsonObject,"WeightPerUnit",""));
                list.add(addItemModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
