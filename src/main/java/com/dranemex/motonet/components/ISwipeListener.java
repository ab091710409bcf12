/*
 * Callbacks that SwipeLayout fires when a horizontal swipe passes its distance threshold.
 */
package com.dranemex.motonet.components;

public interface ISwipeListener {
    void onSwipeLeft();

    void onSwipeRight();
}
