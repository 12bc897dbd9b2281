/*
 * Callback that receives a new camera zoom level together with the camera's maximum zoom.
 */
package com.elnoren.scan;

public interface OnZoomChangedListener
{
    public void onZoomChanged(int zoom, int maxZoom);
}
