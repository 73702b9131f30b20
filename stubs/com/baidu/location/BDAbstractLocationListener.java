package com.baidu.location;

/**
 * Stand-in for the Baidu Location SDK's BDAbstractLocationListener (the SDK is not served here).
 * In this stand-in it is simply an abstract {@link BDLocationListener}, so a
 * {@link LocationClient} takes both kinds through the same register/unregister methods.
 */
public abstract class BDAbstractLocationListener implements BDLocationListener {
    @Override
    public abstract void onReceiveLocation(BDLocation location);
}
