/*
 * Stand-in for Google Maps (a renderer needing Play services, which can't be had here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
