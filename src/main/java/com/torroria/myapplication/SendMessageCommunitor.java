package com.torroria.myapplication;

/**
 * Marks the activity that hosts the home tab (IndexFragment takes its host as one).
 */
public interface SendMessageCommunitor {
}
