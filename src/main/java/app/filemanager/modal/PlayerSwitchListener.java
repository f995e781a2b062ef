/*
 * Starts playback from the beginning on whichever player the modal currently holds as
 * activePlayer. It also disables the play button so it cannot be pressed again meanwhile.
 */
package app.filemanager.modal;

import android.view.View;

public final class PlayerSwitchListener implements View.OnClickListener {
    public final CastPlayModal castPlayModal;
    public final com.google.android.exoplayer2.SimpleExoPlayer player;
    public final com.google.android.exoplayer2.source.MediaSource mediaSource;

    public PlayerSwitchListener(CastPlayModal castPlayModal, com.google.android.exoplayer2.SimpleExoPlayer player, com.google.android.exoplayer2.source.MediaSource mediaSource) {
        this.castPlayModal = castPlayModal;
        this.player = player;
        this.mediaSource = mediaSource;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CastPlayModal castPlayModal = this.castPlayModal;
        com.google.android.exoplayer2.SimpleExoPlayer player = this.player;
        com.google.android.exoplayer2.source.MediaSource mediaSource = this.mediaSource;
        // Only the local player is prepared here with the media source; the two false flags keep
        // its position and state.
        if (castPlayModal.activePlayer == player) {
            player.prepare(mediaSource, false, false);
        }
        castPlayModal.playButton.setEnabled(false);
        castPlayModal.activePlayer.setPlayWhenReady(true);
        // Seeking to window 0 at position 0 restarts from the start of the first item.
        castPlayModal.activePlayer.seekTo(0, 0L);
        castPlayModal.activePlayer.setPlayWhenReady(true);
    }
}
