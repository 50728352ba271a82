/*
 * Callback for a button click, identified by its button id.
 */
package com.elrinor.interfaces;

public interface OnButtonClickListener {
    public void onButtonClick(int buttonId);    
}
