// Stand-in for dynamicautocomplete (pl.sly.dynamicautocomplete): receives the filter's suggestions.
package pl.sly.dynamicautocomplete;

import java.util.Collection;

public interface OnDynamicAutocompleteFilterListener<T> {
    /** Called on the UI thread with the provider's items for the latest query. */
    void onDynamicAutocompleteFilterResult(Collection<T> result);
}
