// Stand-in for ExoPlayer 2.7/2.8 (not available here): the player interface and its (old-named) listener.
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {

    interface EventListener extends Player.EventListener {
    }
}
