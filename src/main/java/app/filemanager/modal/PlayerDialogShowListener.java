package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.Button;

/**
 * Takes the positive button once the dialog shows, keeps it on the modal for later enabling or
 * disabling, and installs the play handler in place of the default close.
 */
public final class PlayerDialogShowListener implements DialogInterface.OnShowListener {
    public final CastPlayModal castPlayModal;
    public final c.f.a.b.w0 player;
    public final c.f.a.b.i1.p mediaSource;

    public PlayerDialogShowListener(CastPlayModal castPlayModal, c.f.a.b.w0 player, c.f.a.b.i1.p mediaSource) {
        this.castPlayModal = castPlayModal;
        this.player = player;
        this.mediaSource = mediaSource;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        CastPlayModal castPlayModal = this.castPlayModal;
        b.b.c.g alertDialog = castPlayModal.dialog;
        Button positiveButton = alertDialog.c(-1);
        castPlayModal.playButton = positiveButton;
        positiveButton.setOnClickListener(new PlayerSwitchListener(castPlayModal, this.player, this.mediaSource));
    }
}
