/*
 * Autocomplete filter for location results that converts a LocationModel to its formatted address
 * text and defers to the superclass conversion for any other object.
 */
package com.zalvalor.InnerModules.AddJobModule.filter;

import com.zalvalor.InnerModules.AddJobModule.model.LocationModel;

import pl.sly.dynamicautocomplete.DynamicAutocompleteFilter;
import pl.sly.dynamicautocomplete.DynamicAutocompleteProvider;
import pl.sly.dynamicautocomplete.OnDynamicAutocompleteFilterListener;

public class LocationFilter extends DynamicAutocompleteFilter<LocationModel> {

    public LocationFilter(final DynamicAutocompleteProvider dynamicAutocompleteProvider,
                           final OnDynamicAutocompleteFilterListener onFilterListener) {
        super(dynamicAutocompleteProvider, onFilterListener);
    }

    @Override
    public CharSequence convertResultToString(final Object resultValue) {
        // The address alone is returned, so the text carries no location or contact ID, and two
        // locations with the same address render alike.
        if (resultValue instanceof LocationModel) {
            final LocationModel locationModel = (LocationModel) resultValue;
            return locationModel.getLocationAddress();
        } else {
            return super.convertResultToString(resultValue);
        }
    }

}
