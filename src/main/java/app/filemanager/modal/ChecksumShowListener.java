package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.Button;

/**
 * Sets the positive button's click handler once the dialog is shown, because the button does not
 * exist before then; a click sends the checksum request again instead of closing the dialog.
 */
public final class ChecksumShowListener implements DialogInterface.OnShowListener {
    public final ChecksumRequest checksumRequest;

    public ChecksumShowListener(ChecksumRequest checksumRequest) {
        this.checksumRequest = checksumRequest;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // Read each time the dialog is shown. Showing it again sets a new click handler that
        // replaces the previous one.
        final ChecksumRequest $this = this.checksumRequest;
        Button checksumButton = $this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        checksumButton.setOnClickListener(v -> {
            // Disabled until the reply or error handler enables it again.
            checksumButton.setEnabled(false);
            $this.sendChecksumRequest();
        });
    }
}
