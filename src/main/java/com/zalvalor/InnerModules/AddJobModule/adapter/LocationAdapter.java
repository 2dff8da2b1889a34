/*
 * Supplies paged location suggestions for one contact to a DynamicAutoCompleteTextView and passes
 * the chosen location to the screen named by that view's tag. The constructor sets page to 1 and
 * calls getLocationResults. That method asks LocationListProvider for the current page with an
 * empty query, builds a fresh LocationFilter and feeds the result to
 * onDynamicAutocompleteFilterResult. That callback either replaces mListItems or, after Load More,
 * puts earlier rows first and new rows after. page, prevPage, loadMoreAccessed, lastPageSize and
 * the provider's own page field are shared by these steps and the Load More click.
 */
package com.zalvalor.InnerModules.AddJobModule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.TextView;

import com.zalvalor.InnerModules.AddJobModule.AddJobActivity;
import com.zalvalor.InnerModules.AddJobModule.filter.LocationFilter;
import com.zalvalor.InnerModules.AddJobModule.model.LocationModel;
import com.zalvalor.InnerModules.AddJobModule.provider.LocationListProvider;
import com.zalvalor.InnerModules.inventoryMoudle.ui.inventoryreturn.InventoryReturnFragment;
import com.zalvalor.job.JobInventoryReturnFragment;
import com.zalvalor.trackn.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.sly.dynamicautocomplete.DynamicAutoCompleteTextView;
import pl.sly.dynamicautocomplete.OnDynamicAutocompleteFilterListener;

/**
 * Paged location suggestions. page is sent to the provider and prevPage is the last page kept.
 * Load More on the last row fetches the next page.
 */
public class LocationAdapter extends ArrayAdapter<LocationModel> implements OnDynamicAutocompleteFilterListener<LocationModel> {
    private LocationFilter mLocationFilter;
    private LocationListProvider mLocationProvider;
    public List<LocationModel> mListItems;
    private int mLayoutId;
    private LayoutInflater mLayoutInflater;
    public int page;
    private String mContactId;
    private boolean isEmpty;
    private DynamicAutoCompleteTextView dynamicAutoCompleteTextView;
    public int prevPage = 1;
    private boolean loadMoreAccessed = false;
    private String lastPageSize = "";

    public LocationAdapter(Context context, int layoutId, String contactId, boolean isEmpty, DynamicAutoCompleteTextView dynamicAutoCompleteTextView) {
        super(context, layoutId);
        this.page = 1;
        this.mContactId = contactId;
        this.isEmpty = isEmpty;
        this.dynamicAutoCompleteTextView = dynamicAutoCompleteTextView;
        this.mLocationProvider = new LocationListProvider(context, this.mContactId);
        // Must come after dynamicAutoCompleteTextView and the provider are set, since the result
        // callback reads the typed text and the provider's request status.
        getLocationResults();
        this.mLayoutId = layoutId;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void getLocationResults() {
        Collection arrayLocation;
        // With isEmpty the list starts empty and the provider is not called now; the filter below
        // is still built, so typing can query it later.
        if (this.isEmpty) {
            this.mListItems = new ArrayList();
            arrayLocation = null;
            notifyDataSetChanged();
        } else {
            // The provider reads its page field for the request, so it is set before the call.
            this.mLocationProvider.page = this.page;
            arrayLocation = this.mLocationProvider.provideDynamicAutocompleteItems("");
            // An existing list survives this call so the callback can keep its rows when appending
            // a page.
            if (this.mListItems == null) {
                this.mListItems = new ArrayList();
            }
        }
        // A new filter is built on every call and getFilter returns the newest one.
        this.mLocationFilter = new LocationFilter(this.mLocationProvider, this);
        this.mLocationFilter.useCache(true);
        if (arrayLocation != null) {
            onDynamicAutocompleteFilterResult(arrayLocation);
        }
    }

    @Override
    public void onDynamicAutocompleteFilterResult(Collection<LocationModel> filteredValues) {
        List<LocationModel> keptLocations = null;
        String typedText = this.dynamicAutoCompleteTextView.getText().toString();
        // The replace branch runs when the text holds something other than "" or a single space,
        // or when the call did not come from Load More. Blank text together with Load More takes
        // the append branch.
        if ((!typedText.matches("") && !typedText.matches(" ")) || !this.loadMoreAccessed) {
            int currentCounter = this.page;
            // a smaller result for the same page keeps the items already shown
            if (currentCounter > 1 && this.prevPage == currentCounter && !this.loadMoreAccessed && filteredValues.size() < this.mListItems.size()) {
                keptLocations = new ArrayList();
                keptLocations.addAll(this.mListItems);
                // Nulling filteredValues makes lastPageSize count the kept list instead of the
                // shorter result.
                filteredValues = null;
            }
        } else {
            // When appending, earlier pages stay first. If the provider's last request failed,
            // page rolls back to prevPage. Otherwise prevPage moves up to the new page.
            if (this.prevPage < this.page) {
                if (this.mListItems == null) {
                    this.mListItems = new ArrayList();
                }
                // An empty list keeps nothing and leaves page and prevPage as they are. Example:
                // prevPage 1, page 2; a successful request moves prevPage to 2, while a failed one
                // sets page back to 1.
                if (this.mListItems.size() > 0) {
                    keptLocations = new ArrayList();
                    keptLocations.addAll(this.mListItems);
                    if (!this.mLocationProvider.apiRequestStatus) {
                        this.page = this.prevPage;
                    } else {
                        this.prevPage = this.page;
                    }
                    this.mLocationProvider.page = this.page;
                }
            }
            // Resetting the flag sends the next filter result, for example from typing, to the
            // replace branch.
            this.loadMoreAccessed = false;
        }
        // The list is rebuilt as kept rows followed by new values, so earlier pages stay at the
        // top.
        this.mListItems.clear();
        if (keptLocations != null) {
            this.mListItems.addAll(keptLocations);
        }
        if (filteredValues != null) {
            this.mListItems.addAll(filteredValues);
            // A page of 0 hides Load More.
            this.lastPageSize = "" + filteredValues.size();
        } else {
            // With no new values, the size of the whole rebuilt list is recorded instead.
            this.lastPageSize = "" + this.mListItems.size();
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return this.mLocationFilter;
    }

    @Override
    public int getCount() {
        return this.mListItems.size();
    }

    @Override
    public void clear() {
        this.mListItems.clear();
    }

    @Override
    public LocationModel getItem(int position) {
        return this.mListItems.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = this.mLayoutInflater.inflate(this.mLayoutId, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txt_contact_address);
            holder.loadMore = (Button) convertView.findViewById(R.id.load_more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LocationModel locationModel = getItem(position);
        holder.name.setText(locationModel.getLocationAddress());
        // Load More shows only on the last row, only once the list has at least 40 items, and only
        // while the last page was not empty. For example, with 40 items it appears on row 39, and
        // after a page of 0 it stays hidden.
        if (this.mListItems != null && position == this.mListItems.size() - 1 && this.mListItems.size() > 39 && !this.lastPageSize.trim().matches("0")) {
            holder.loadMore.setVisibility(View.VISIBLE);
        } else {
            holder.loadMore.setVisibility(View.GONE);
        }
        // The listener is set on every bind because a recycled row gets a new position.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag must be set on the view, since toString is called on it. "Supplier",
                // "Customer_inventory" and "Customer_inventory_activity" each pick a different
                // receiver, and any other tag goes to the customer location in AddJobActivity.
                if (LocationAdapter.this.dynamicAutoCompleteTextView.getTag().toString().matches("Supplier")) {
                    AddJobActivity.instance.setSupLocationModel(LocationAdapter.this.mListItems.get(position));
                } else if (LocationAdapter.this.dynamicAutoCompleteTextView.getTag().toString().matches("Customer_inventory")) {
                    JobInventoryReturnFragment.instance.setCustLocationModel(LocationAdapter.this.mListItems.get(position));
                } else if (LocationAdapter.this.dynamicAutoCompleteTextView.getTag().toString().matches("Customer_inventory_activity")) {
                    InventoryReturnFragment.instance.setCustLocationModel(LocationAdapter.this.mListItems.get(position));
                } else {
                    AddJobActivity.instance.setCustLocationModel(LocationAdapter.this.mListItems.get(position));
                }
                // The chosen address is written into the text view after the receiving screen has
                // the model.
                LocationAdapter.this.dynamicAutoCompleteTextView.setText(LocationAdapter.this.mListItems.get(position).getLocationAddress());
            }
        });
        holder.loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly 40 items resets paging first. For example, page 5 becomes 1, so the
                // request below is for page 2.
                if (LocationAdapter.this.mListItems.size() == 40) {
                    LocationAdapter.this.page = 1;
                    LocationAdapter.this.prevPage = 1;
                }
                // prevPage keeps the page being left. onDynamicAutocompleteFilterResult uses it
                // to roll back if the fetch fails.
                LocationAdapter.this.prevPage = LocationAdapter.this.page;
                LocationAdapter.this.page++;
                // The flag routes the coming result to the append branch of
                // onDynamicAutocompleteFilterResult.
                LocationAdapter.this.loadMoreAccessed = true;
                // Fetches the next page at once through the provider instead of waiting for the
                // filter to run.
                LocationAdapter.this.getLocationResults();
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private Button loadMore;
        private TextView name;

        private ViewHolder() {
        }
    }
}
