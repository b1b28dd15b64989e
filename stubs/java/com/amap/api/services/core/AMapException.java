// Stand-in for the AMap SDK (com.amap.api.services.core.AMapException): the served SDK needs
// AMap's online services. Only the members the app calls.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
