// Stand-in for the AWS SDK (com.amazonaws:aws-android-sdk-core) Regions: the region the code names.
package com.amazonaws.regions;

public enum Regions {
    US_WEST_2
}
