/*
 * The three playback states a player can be in: stopped, playing or buffering.
 */
package com.obvevia.android.core.to;

public enum PlayerStatus {

    STOPPED,
    PLAYING,
    BUFFERING

}
