/*
 * Toggles the cast modal's video between its place in the modal and a separate fullscreen dialog,
 * using the modal's isFullscreen flag as the shared state. Entering requests landscape, hides the
 * action bar, and moves playerView into fullscreenDialog at full size with the shrink icon.
 * Leaving is handed to the modal's exitFullscreen.
 */
package app.filemanager.modal;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.filemanager.FileManagerActivityArrangify;

public final class FullscreenToggleListener implements View.OnClickListener {
    public final CastPlayModal castPlayModal;
    public final FileManagerActivityArrangify activity;

    public FullscreenToggleListener(CastPlayModal castPlayModal, FileManagerActivityArrangify fileManagerActivityArrangify) {
        this.castPlayModal = castPlayModal;
        this.activity = fileManagerActivityArrangify;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CastPlayModal castPlayModal = this.castPlayModal;
        FileManagerActivityArrangify fileManagerActivityArrangify = this.activity;
        if (!castPlayModal.isFullscreen) {
            // Landscape is requested before the player is moved so the fullscreen dialog opens in
            // the wide orientation.
            fileManagerActivityArrangify.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (fileManagerActivityArrangify.getSupportActionBar() != null) {
                fileManagerActivityArrangify.getSupportActionBar().hide();
            }
            ((ViewGroup) castPlayModal.playerView.getParent()).removeView(castPlayModal.playerView);
            castPlayModal.fullscreenDialog.addContentView(castPlayModal.playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            castPlayModal.fullscreenIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(fileManagerActivityArrangify, R.drawable.ic_fullscreen_shrink));
            // With the flag set, the next click takes the exitFullscreen path.
            castPlayModal.isFullscreen = true;
            castPlayModal.fullscreenDialog.show();
            return;
        }
        castPlayModal.exitFullscreen();
    }
}
