/*
 * Receives track-row clicks: either a locked track, or playback of a JSON track list starting at a
 * position.
 */
package com.dranevex.babysleep.listener;

public interface PlayListener {

    void onLockedTrackClick();

    void onPlayRequested(String trackList, int position);
}
