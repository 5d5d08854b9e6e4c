/*
 * Receives MTKVastPlayer events: ready or passback after parsing, errors, playback progress,
 * finish, skip and the landing screen.
 */
package com.calterio;

import com.calterio.exceptions.MTKError;

public interface MTKVastPlayerListener {

    public void onPlayerReady();
    
    public void onPlayerDidFinishPlayback();
    
    public void onPlayerDidSkip();
    
    public void onPlayerUpdatePlaybackTime(double currentTime,double videoDuration,int quartileIndexReached);
    
    public void onPlayerError(MTKError error);
    
    public void onPlayerPassback();
    
    public void onPresentingLandingScreen();

}
