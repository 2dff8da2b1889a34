/*
 * Hosts the inventory return screen by placing an InventoryReturnFragment in the container on
 * first creation. Each InventoryListeners callback is forwarded to the fragment's shared instance,
 * so that fragment must already exist before any callback arrives.
 */
package com.zalvalor.InnerModules.inventoryMoudle

import android.os.Bundle
import com.zalvalor.InnerModules.inventoryMoudle.ui.inventoryreturn.InventoryReturnFragment
import com.zalvalor.interfaces.InventoryListeners
import com.zalvalor.trackn.BaseActivity
import com.zalvalor.trackn.R
import org.json.JSONArray

class InventoryParent : BaseActivity(),InventoryListeners{
    override fun getLayoutResourceId(): Int {
        return R.layout.inventory_parent_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.inventory_parent_activity)
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // existing fragment, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, InventoryReturnFragment.Companion.newInstance())
                    .commitNow()
        }
    }

    override fun onLocationAddressAdded(loactionArray: JSONArray?) {
        InventoryReturnFragment.instance.onLocationAddressAdded(loactionArray)
    }

    override fun onFailedResponce() {
        InventoryReturnFragment.instance.onFailed()
    }
    override fun autoAddLocation() {
        InventoryReturnFragment.instance.autoAddCurrentLocation()
    }

    override fun publishJobComment(jobId : String) {
        InventoryReturnFragment.instance.publishComment(jobId)
    }
}
