/*
 * Filters a fixed list of driver and truck entries by case-insensitive substring match on either
 * the truck registration or the driver's full name. performFiltering builds a new result list on
 * every call and never changes the source list passed to the constructor.
 */
package com.zalvalor.InnerModules.SwapJobsModule.SwapJobHelper;

import android.widget.Filter;

import com.zalvalor.InnerModules.SwapJobsModule.Model.DriverTruckDetailModel;

import java.util.ArrayList;

public class DriverTruckFilter extends Filter {

    ArrayList<DriverTruckDetailModel> arrAllDriverTruckDetail;

    public DriverTruckFilter(ArrayList<DriverTruckDetailModel> arrAllDriverTruckDetail) {
        this.arrAllDriverTruckDetail = arrAllDriverTruckDetail;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        ArrayList<DriverTruckDetailModel> allData = new ArrayList<>();

        // Only a constraint of two or more characters filters anything. Null, empty or
        // one-character input returns an empty result with count 0. For example, "a" gives
        // nothing, while "ab" matches a registration such as "XAB123".
        if (constraint != null && constraint.length() > 1) {
            for (int i = 0; i < arrAllDriverTruckDetail.size(); i++) {

                // Because of the else-if, an entry whose registration and name both match is added
                // only once.
                if (arrAllDriverTruckDetail.get(i).getTruckRego().toUpperCase().contains(constraint.toString().toUpperCase())) {
                    allData.add(arrAllDriverTruckDetail.get(i));
                }else if(arrAllDriverTruckDetail.get(i).getFullName().toUpperCase().contains(constraint.toString().toUpperCase())){
                    allData.add(arrAllDriverTruckDetail.get(i));
                }
            }

        }
        results.values = allData;
        results.count = allData.size();
        return results;
    }
}
