/*
 * Callbacks by which job-history list rows ask the hosting activity to navigate.
 */
package com.zalvalor.InnerModules.DTHistoryModule;

import androidx.fragment.app.Fragment;

public interface DTHistoryInterface {

    public void jobTileOnClick(String jobId, String fragmentTag);

    public void onBack(String backFragmentTag, Fragment backFragment);
}
