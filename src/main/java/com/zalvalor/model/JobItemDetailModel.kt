/*
 * Pairs a list of pickup item details with an approval code.
 */
package com.zalvalor.model

import java.util.ArrayList

data class JobItemDetailModel(
    val pickupItemDetailData: ArrayList<PickupItemDetailData>,
    var approvalCode: String
)
