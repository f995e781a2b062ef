package app.filemanager.modal;

import android.view.View;

import java.util.ArrayList;

/**
 * Play-button handler. When the target player is active, it swaps in the given media source,
 * resets playback state and starts from the beginning.
 */
public final class PlayerSwitchListener implements View.OnClickListener {
    public final CastPlayModal castPlayModal;
    public final c.f.a.b.w0 player;
    public final c.f.a.b.i1.p mediaSource;

    public PlayerSwitchListener(CastPlayModal castPlayModal, c.f.a.b.w0 player, c.f.a.b.i1.p mediaSource) {
        this.castPlayModal = castPlayModal;
        this.player = player;
        this.mediaSource = mediaSource;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CastPlayModal castPlayModal = this.castPlayModal;
        c.f.a.b.w0 player = this.player;
        c.f.a.b.i1.p mediaSource = this.mediaSource;
        if (castPlayModal.activePlayer == player) {
            player.T();
            c.f.a.b.i1.p previousSource = player.z;
            // Detaches the old source and replays the collector's stored events so listeners do
            // not keep state from the previous media.
            if (previousSource != null) {
                previousSource.g(player.m);
                c.f.a.b.a1.a_2 collector = player.m;
                // Copied first because the loop calls back into the collector and may change the
                // underlying list.
                ArrayList arrayList = new ArrayList(collector.e.a);
                int size = arrayList.size();
                for (int i = 0; i < size; i++) {
                    collector.I(((c.f.a.b.a1.a_2.a_3) arrayList.get(i)).c, ((c.f.a.b.a1.a_2.a_3) arrayList.get(i)).a);
                }
            }
            player.z = mediaSource;
            mediaSource.f(player.d, player.m);
            boolean n = player.n();
            player.o.a();
            // Re-applies the play-when-ready state with its current value.
            player.S(n, n ? 1 : -1);
            c.f.a.b.c0 playerImpl = player.c_4;
            playerImpl.k = mediaSource;
            c.f.a.b.m0 playbackInfo = playerImpl.c(false, false, true, 2);
            playerImpl.q = true;
            // Counts a pending operation; the prepare message below is handled on the player's
            // internal thread.
            playerImpl.p++;
            playerImpl.f.h.a.obtainMessage(0, 0, 0, mediaSource).sendToTarget();
            playerImpl.R(playbackInfo, false, 4, 1, false);
        }
        // Disabled so repeated taps do not restart playback while it is starting.
        castPlayModal.playButton.setEnabled(false);
        castPlayModal.activePlayer.g(true);
        // Seeks to window 0, position 0, so playback always starts from the beginning.
        castPlayModal.activePlayer.l(0, 0L);
        castPlayModal.activePlayer.g(true);
    }
}
