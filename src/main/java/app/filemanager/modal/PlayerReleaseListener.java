/*
 * Dialog button listener that frees both the local player and the cast player when clicked.
 * Neither player can be used after its release.
 */
package app.filemanager.modal;

import android.content.DialogInterface;

public final class PlayerReleaseListener implements DialogInterface.OnClickListener {
    public final com.google.android.exoplayer2.SimpleExoPlayer player;
    public final com.google.android.exoplayer2.ext.cast.CastPlayer castPlayer;

    public PlayerReleaseListener(com.google.android.exoplayer2.SimpleExoPlayer player, com.google.android.exoplayer2.ext.cast.CastPlayer castPlayer) {
        this.player = player;
        this.castPlayer = castPlayer;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        com.google.android.exoplayer2.SimpleExoPlayer player = this.player;
        com.google.android.exoplayer2.ext.cast.CastPlayer castPlayer = this.castPlayer;
        // Both players are released unconditionally, whichever one was active.
        player.release();
        castPlayer.release();
    }
}
