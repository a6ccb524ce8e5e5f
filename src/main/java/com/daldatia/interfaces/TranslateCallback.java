package com.daldatia.interfaces;

/**
 * Receives the translation of the item at a list position.
 */
public interface TranslateCallback {
    void onResult(int position, String result);
}
