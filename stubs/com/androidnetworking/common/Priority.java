// Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking) Priority: the priority the code asks for.
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
