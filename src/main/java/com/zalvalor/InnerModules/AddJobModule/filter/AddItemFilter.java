/*
 * Autocomplete filter for item results that turns an AddItemModel into the text "description
 * (code)" and hands any other object to the superclass conversion.
 */
package com.zalvalor.InnerModules.AddJobModule.filter;

import com.zalvalor.InnerModules.AddJobModule.model.AddItemModel;

import pl.sly.dynamicautocomplete.DynamicAutocompleteFilter;
import pl.sly.dynamicautocomplete.DynamicAutocompleteProvider;
import pl.sly.dynamicautocomplete.OnDynamicAutocompleteFilterListener;

public class AddItemFilter extends DynamicAutocompleteFilter<AddItemModel> {

    public AddItemFilter(final DynamicAutocompleteProvider dynamicAutocompleteProvider,
                      final OnDynamicAutocompleteFilterListener onFilterListener) {
        super(dynamicAutocompleteProvider, onFilterListener);
    }

    @Override
    public CharSequence convertResultToString(final Object resultValue) {
        // Example: description Bolt and code B12 give "Bolt (B12)". A null field appears as the
        // word null, because this is plain string concatenation.
        if (resultValue instanceof AddItemModel) {
            final AddItemModel addItemModel = (AddItemModel) resultValue;
            return addItemModel.getItemDescription() + " ("+addItemModel.getItemCode()+")";
        } else {
            return super.convertResultToString(resultValue);
        }
    }

}
