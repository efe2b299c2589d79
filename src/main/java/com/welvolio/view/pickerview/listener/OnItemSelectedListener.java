package com.welvolio.view.pickerview.listener;

/**
 * Told the index a WheelView settles on after the user turns it.
 */
public interface OnItemSelectedListener {
    /**
     * Called after the wheel settles. WheelTime ignores index and rereads every wheel's current
     * item instead.
     */
    void onItemSelected(int index);
}
