// Stand-in for dynamicautocomplete (pl.sly.dynamicautocomplete): a Filter that asks its provider for the items on the filter's background thread (optionally caching them per query) and hands them to its listener.
package pl.sly.dynamicautocomplete;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DynamicAutocompleteFilter<T> extends Filter {
    private final DynamicAutocompleteProvider<T> mProvider;
    private final OnDynamicAutocompleteFilterListener<T> mListener;
    private final Map<String, Collection<T>> mCache = new ConcurrentHashMap<>();
    private volatile boolean mUseCache;

    public DynamicAutocompleteFilter(DynamicAutocompleteProvider<T> provider, OnDynamicAutocompleteFilterListener<T> listener) {
        mProvider = provider;
        mListener = listener;
    }

    public void useCache(boolean useCache) {
        mUseCache = useCache;
        if (!useCache) {
            mCache.clear();
        }
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        String query = constraint == null ? "" : constraint.toString();
        Collection<T> items = mUseCache ? mCache.get(query) : null;
        if (items == null) {
            items = mProvider.provideDynamicAutocompleteItems(query);
            if (items == null) {
                // A failed lookup suggests nothing and is not cached, so the query is asked again.
                items = new ArrayList<>();
            } else if (mUseCache) {
                mCache.put(query, items);
            }
        }
        FilterResults results = new FilterResults();
        results.values = items;
        results.count = items.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // values is null only when performFiltering threw (Filter then publishes empty results).
        Collection<T> items = results.values == null ? new ArrayList<T>() : (Collection<T>) results.values;
        mListener.onDynamicAutocompleteFilterResult(items);
    }
}
