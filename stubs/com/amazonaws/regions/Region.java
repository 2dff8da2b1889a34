// Stand-in for the AWS SDK (com.amazonaws:aws-android-sdk-core) Region: the region a client talks to.
package com.amazonaws.regions;

public final class Region {
    private final Regions region;

    private Region(Regions region) {
        this.region = region;
    }

    public static Region getRegion(Regions region) {
        return new Region(region);
    }
}
