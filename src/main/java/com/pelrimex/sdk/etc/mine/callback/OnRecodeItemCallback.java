/*
 * Reports a tap on a record row by its position in the displayed list.
 */
package com.pelrimex.sdk.etc.mine.callback;

public interface OnRecodeItemCallback {

    void onItemClick(int postion);
}
