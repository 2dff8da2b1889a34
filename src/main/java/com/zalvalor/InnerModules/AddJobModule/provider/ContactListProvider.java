/*
 * Supplies contact suggestions for autocomplete by sending the typed text, the stored access token
 * and a supplier or customer flag to a remote endpoint, then narrowing the returned contacts
 * locally by name. provideDynamicAutocompleteItems checks the token first, builds the request and
 * calls the inherited invokeRestQuery. It then hands the Detail array to parseJsonContent, which
 * both maps and filters. The contact type given at construction decides which flag is sent for the
 * provider's whole lifetime.
 */
package com.zalvalor.InnerModules.AddJobModule.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.InnerModules.AddJobModule.AddJobActivity;
import com.zalvalor.InnerModules.AddJobModule.model.ContactModel;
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

public class ContactListProvider extends AbstractProvider implements DynamicAutocompleteProvider<ContactModel> {
    private String REST_URL = "";
    private Context mContext;
    private String mContactType;


    public ContactListProvider(Context context , String contactType) {
        this.mContactType = contactType;
        this.mContext = context;
    }


    /*
* Fetch contact list from Web For Auto complete Edittext
* Input Parameter: search text
* Output: matching contacts, empty list on failure result, null on error or missing token
* */
    @Override
    public Collection<ContactModel> provideDynamicAutocompleteItems(String filterString) {


        Request req = Request.getInstance();
        SharedPreferences prefs = mContext.getSharedPreferences (AppConstants.PREF_LOGIN_DATA, Context.MODE_PRIVATE);

        // With no stored token no request is made: a long toast is shown on
        // AddJobActivity.instance and the method falls through to return null.
        if (!prefs.getString(AppConstants.OAUTH_TOKEN, "").matches("")) {
            String webUrl = req.baseUrl + AppConstants.contactDetail;
            Map<String, String> params = new HashMap<>();
            params.put("grant_type", "access_token");
            params.put("access_token", prefs.getString(AppConstants.OAUTH_TOKEN, ""));
            params.put("search",MyHelper.encodedString(filterString));
            params.put("Enabled", "1");
            // Only the exact strings supplier and customer add a flag; any other type sends
            // neither IsSupplier nor IsCustomer.
            if (mContactType.matches("supplier"))
            {
                params.put("IsSupplier", "1");

            }else if (mContactType.matches("customer"))
            {
                params.put("IsCustomer", "1");

            }


            String resultString = super.invokeRestQuery(mContext, webUrl, params);
            try {

                JSONObject jObj = new JSONObject(resultString);


                // Result must be exactly Success to be parsed. Another value gives an empty list,
                // and a parsing exception or a null response gives null.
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
        else
        {
            Toast.makeText(AddJobActivity.instance,"Authentication Token Not Found , Please Try Again...",Toast.LENGTH_LONG).show();

        }

        return null;
    }
  /*
  * This function is created for parsing json data
  * */

    private List<ContactModel> parseJsonContent(JSONArray jsonArray, String input) {
        List<ContactModel> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            ContactModel contactModel = new ContactModel();
            try {
                // getString throws when ContactId or AccountName is absent, and only that entry is
                // skipped; the others are still added.
                contactModel.setContactID(jsonArray.getJSONObject(i).getString("ContactId"));
                contactModel.setContactName(jsonArray.getJSONObject(i).getString("AccountName"));
                list.add(contactModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<ContactModel> matches = new ArrayList<>();
        for (ContactModel item : list)
        {
            // This is a case-insensitive substring match on the raw search text: input smi keeps
            // John Smith, and an empty input keeps every contact.
            if (item.getContactName().toLowerCase().contains(input.toLowerCase()))
            {
                matches.add(item);
            }
        }

        return matches;
    }
}
