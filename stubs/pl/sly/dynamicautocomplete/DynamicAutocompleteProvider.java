// Stand-in for dynamicautocomplete (pl.sly.dynamicautocomplete): the source the filter asks for suggestions.
package pl.sly.dynamicautocomplete;

import java.util.Collection;

public interface DynamicAutocompleteProvider<T> {
    /** Called on the filter's background thread; may block (e.g. on a web request). */
    Collection<T> provideDynamicAutocompleteItems(String constraint);
}
