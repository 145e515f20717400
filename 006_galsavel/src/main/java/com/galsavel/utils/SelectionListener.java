/*
 * Single-method callback that receives an int selection index.
 */
package com.galsavel.utils;

public interface SelectionListener {
    public void onIndexChanged(int sel);
}
