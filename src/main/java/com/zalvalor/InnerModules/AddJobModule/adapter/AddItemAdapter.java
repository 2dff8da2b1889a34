/*
 * Feeds item suggestions to a dynamic autocomplete view. AddItemFilter queries AddItemListProvider
 * with its cache on and hands matches back through onDynamicAutocompleteFilterResult, which
 * replaces mListItems and refreshes the dropdown. getCount, getItem and clear all work on
 * mListItems rather than the ArrayAdapter's own storage, so the widget sees only what the last
 * filter result delivered.
 */
package com.zalvalor.InnerModules.AddJobModule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.zalvalor.InnerModules.AddJobModule.filter.AddItemFilter;
import com.zalvalor.InnerModules.AddJobModule.model.AddItemModel;
import com.zalvalor.InnerModules.AddJobModule.provider.AddItemListProvider;
import com.zalvalor.trackn.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.sly.dynamicautocomplete.OnDynamicAutocompleteFilterListener;

public class AddItemAdapter extends ArrayAdapter<AddItemModel> implements OnDynamicAutocompleteFilterListener<AddItemModel> {
    private AddItemListProvider mItemProvider;
    private AddItemFilter mItemFilter;
    public List<AddItemModel> mListItems;
    private int mLayoutId;
    private LayoutInflater mLayoutInflater;

    public AddItemAdapter(Context context, int layoutId) {
        super(context, layoutId);
        this.mItemProvider = new AddItemListProvider(context);
        // Passing this adapter as the listener is what routes filter results back into
        // onDynamicAutocompleteFilterResult.
        this.mItemFilter = new AddItemFilter(this.mItemProvider, this);
        this.mItemFilter.useCache(true);
        this.mListItems = new ArrayList();
        this.mLayoutId = layoutId;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onDynamicAutocompleteFilterResult(Collection<AddItemModel> filteredValues) {
        // Clearing first makes each result replace the previous one instead of appending; an empty
        // result empties the dropdown.
        this.mListItems.clear();
        this.mListItems.addAll(filteredValues);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return this.mItemFilter;
    }

    @Override
    public int getCount() {
        return this.mListItems.size();
    }

    @Override
    public void clear() {
        // Only empties mListItems and does not notify, so rows on screen change at the next
        // notifyDataSetChanged.
        this.mListItems.clear();
    }

    @Override
    public AddItemModel getItem(int position) {
        return this.mListItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses the TextView stored in its tag, so the lookup runs only when a row
        // is first inflated.
        if (convertView == null) {
            convertView = this.mLayoutInflater.inflate(this.mLayoutId, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txt_contact_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AddItemModel itemModel = getItem(position);
        // For example, description "Bolt" with code "B12" shows as "Bolt (B12)".
        holder.name.setText(itemModel.getItemDescription() + " (" + itemModel.getItemCode() + ")");
        return convertView;
    }

    private static class ViewHolder {
        private TextView name;

        private ViewHolder() {
        }
    }
}
