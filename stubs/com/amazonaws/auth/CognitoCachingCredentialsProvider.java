// Stand-in for the AWS Android SDK (com.amazonaws:aws-android-sdk-core) CognitoCachingCredentialsProvider: a sign-in service with no one to sign in to; takes the identity pool and region and asks nothing.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {
    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
    }
}
