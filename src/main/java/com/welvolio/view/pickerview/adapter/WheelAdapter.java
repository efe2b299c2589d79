package com.welvolio.view.pickerview.adapter;

/**
 * Items of a WheelView.
 */
public interface WheelAdapter {
    int getItemsCount();

    /**
     * WheelView asks only for indexes from 0 to getItemsCount() - 1.
     */
    Object getItem(int index);

    int indexOf(Object o);
}
