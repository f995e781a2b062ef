/*
 * Runs once the play dialog is shown. It takes the dialog's positive button, stores it on the
 * modal as playButton, and gives it a PlayerSwitchListener so that clicks start playback.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.Button;

public final class PlayerDialogShowListener implements DialogInterface.OnShowListener {
    public final CastPlayModal castPlayModal;
    public final com.google.android.exoplayer2.SimpleExoPlayer player;
    public final com.google.android.exoplayer2.source.MediaSource mediaSource;

    public PlayerDialogShowListener(CastPlayModal castPlayModal, com.google.android.exoplayer2.SimpleExoPlayer player, com.google.android.exoplayer2.source.MediaSource mediaSource) {
        this.castPlayModal = castPlayModal;
        this.player = player;
        this.mediaSource = mediaSource;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        CastPlayModal castPlayModal = this.castPlayModal;
        // Reads the modal's dialog field rather than the argument, so that field must already hold
        // this dialog when it is shown.
        androidx.appcompat.app.AlertDialog alertDialog = castPlayModal.dialog;
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        castPlayModal.playButton = positiveButton;
        // A listener set on the button itself replaces the builder's handling, so pressing play
        // does not close the dialog.
        positiveButton.setOnClickListener(new PlayerSwitchListener(castPlayModal, this.player, this.mediaSource));
    }
}
