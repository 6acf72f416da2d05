/*
 * Releases each MediaPlayer it is attached to as soon as playback completes, after which that
 * player cannot be reused.
 */
package com.milerel.kclientlibv40;

import android.media.MediaPlayer;

class ReleasePlayerListener implements MediaPlayer.OnCompletionListener {
    final ActionRunner host;

    ReleasePlayerListener(ActionRunner host) {
        this.host = host;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
