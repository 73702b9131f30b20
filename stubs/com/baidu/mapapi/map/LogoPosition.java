package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu Map SDK's LogoPosition (the SDK is not served here). The stand-in map
 * draws no logo; the position is only kept by MapView.
 */
public enum LogoPosition {
    logoPostionleftTop
}
