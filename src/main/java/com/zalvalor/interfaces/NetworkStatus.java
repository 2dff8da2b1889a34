/*
 * Single callback that reports whether the network is available.
 */
package com.zalvalor.interfaces;

public interface NetworkStatus {
    boolean checkNetWork();
}
