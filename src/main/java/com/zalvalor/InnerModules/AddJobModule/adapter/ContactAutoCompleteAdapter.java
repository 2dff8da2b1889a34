/*
 * Feeds contact suggestions of one contact type to a dynamic autocomplete view. The type given to
 * the constructor goes to ContactListProvider, whose results reach ContactFilter with its cache
 * on. The filter returns matches through onDynamicAutocompleteFilterResult, which replaces
 * mListItems and refreshes the dropdown. getCount, getItem and clear read mListItems instead of
 * the ArrayAdapter's own storage, and each row shows only the contact name.
 */
package com.zalvalor.InnerModules.AddJobModule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.zalvalor.InnerModules.AddJobModule.filter.ContactFilter;
import com.zalvalor.InnerModules.AddJobModule.model.ContactModel;
import com.zalvalor.InnerModules.AddJobModule.provider.ContactListProvider;
import com.zalvalor.trackn.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.sly.dynamicautocomplete.OnDynamicAutocompleteFilterListener;

public class ContactAutoCompleteAdapter extends ArrayAdapter<ContactModel> implements OnDynamicAutocompleteFilterListener<ContactModel> {
    private String mContactType;
    private ContactListProvider mContactProvider;
    private ContactFilter mContactFilter;
    public List<ContactModel> mListItems;
    private int mLayoutId;
    private LayoutInflater mLayoutInflater;

    public ContactAutoCompleteAdapter(Context context, int layoutId, String contactType) {
        super(context, layoutId);
        this.mContactType = contactType;
        // The contact type is fixed for this adapter's lifetime; another type needs a new adapter.
        this.mContactProvider = new ContactListProvider(context, this.mContactType);
        // The filter calls back into this adapter, so its results land in
        // onDynamicAutocompleteFilterResult.
        this.mContactFilter = new ContactFilter(this.mContactProvider, this);
        this.mContactFilter.useCache(true);
        this.mListItems = new ArrayList();
        this.mLayoutId = layoutId;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onDynamicAutocompleteFilterResult(Collection<ContactModel> filteredValues) {
        // Clear then addAll replaces the shown contacts with the latest result; an empty
        // collection leaves no suggestions.
        this.mListItems.clear();
        this.mListItems.addAll(filteredValues);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return this.mContactFilter;
    }

    @Override
    public int getCount() {
        return this.mListItems.size();
    }

    @Override
    public void clear() {
        // Clears the backing list without notifying, so the change shows at the next
        // notifyDataSetChanged.
        this.mListItems.clear();
    }

    @Override
    public ContactModel getItem(int position) {
        return this.mListItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row needs inflating and a findViewById call; a recycled one brings its
        // ViewHolder in the tag.
        if (convertView == null) {
            convertView = this.mLayoutInflater.inflate(this.mLayoutId, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txt_contact_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactModel contactModel = getItem(position);
        holder.name.setText(contactModel.getContactName());
        return convertView;
    }

    private static class ViewHolder {
        private TextView name;

        private ViewHolder() {
        }
    }
}
