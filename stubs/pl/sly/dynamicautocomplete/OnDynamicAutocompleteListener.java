// Stand-in for dynamicautocomplete (pl.sly.dynamicautocomplete): told when a view's lookup starts and ends.
package pl.sly.dynamicautocomplete;

import android.widget.AutoCompleteTextView;

public interface OnDynamicAutocompleteListener {
    void onDynamicAutocompleteStart(AutoCompleteTextView view);

    void onDynamicAutocompleteStop(AutoCompleteTextView view);
}
