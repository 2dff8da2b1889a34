/*
 * Autocomplete filter for contact results: a ContactModel is converted to the contact name only,
 * and any other object goes to the superclass conversion.
 */
package com.zalvalor.InnerModules.AddJobModule.filter;

import com.zalvalor.InnerModules.AddJobModule.model.ContactModel;

import pl.sly.dynamicautocomplete.DynamicAutocompleteFilter;
import pl.sly.dynamicautocomplete.DynamicAutocompleteProvider;
import pl.sly.dynamicautocomplete.OnDynamicAutocompleteFilterListener;

public class ContactFilter extends DynamicAutocompleteFilter<ContactModel> {

    public ContactFilter(final DynamicAutocompleteProvider dynamicAutocompleteProvider,
                           final OnDynamicAutocompleteFilterListener onFilterListener) {
        super(dynamicAutocompleteProvider, onFilterListener);
    }

    @Override
    public CharSequence convertResultToString(final Object resultValue) {
        // Only the name is returned, so two contacts with the same name produce identical text,
        // and the contact ID never appears in it.
        if (resultValue instanceof ContactModel) {
            final ContactModel contactModel = (ContactModel) resultValue;
            return contactModel.getContactName();
        } else {
            return super.convertResultToString(resultValue);
        }
    }

}
