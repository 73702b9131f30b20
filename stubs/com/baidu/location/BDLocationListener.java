package com.baidu.location;

/**
 * Stand-in for the Baidu Location SDK's BDLocationListener (the SDK is not served here):
 * receives the fixes a {@link LocationClient} delivers, on the main thread.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
