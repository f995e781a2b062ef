package app.filemanager.modal;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;

import java.util.Collections;

/**
 * On dismiss it fully releases the local player, then detaches the cast session listener and ends
 * the cast session.
 */
public final class PlayerReleaseListener implements DialogInterface.OnClickListener {
    public final c.f.a.b.w0 player;
    public final c.f.a.b.e1.a.i castPlayer;

    public PlayerReleaseListener(c.f.a.b.w0 player, c.f.a.b.e1.a.i castPlayer) {
        this.player = player;
        this.castPlayer = castPlayer;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        c.f.a.b.w0 player = this.player;
        c.f.a.b.e1.a.i castPlayer = this.castPlayer;
        player.T();
        c.f.a.b.q receiverState = player.n_2;
        // Unregisters the receiver only if registered; a second unregister would throw.
        if (receiverState.c) {
            receiverState.a.unregisterReceiver(receiverState.b);
            receiverState.c = false;
        }
        player.p.a = false;
        player.q.a = false;
        c.f.a.b.r focusState = player.o;
        focusState.c_4 = null;
        focusState.a();
        c.f.a.b.c0 playerImpl = player.c_4;
        String hexString = Integer.toHexString(System.identityHashCode(playerImpl));
        String deviceInfo = c.f.a.b.n1.b0.e;
        String modules;
        synchronized (c.f.a.b.e0.class) {
            modules = c.f.a.b.e0.b;
        }
        Log.i("ExoPlayerImpl", "Release " + hexString + " [" + "ExoPlayerLib/2.11.7" + "] [" + deviceInfo + "] [" + modules + "]");
        c.f.a.b.d0 internalPlayer = playerImpl.f;
        // Blocks until the internal thread confirms release. An interrupt during the wait is
        // remembered and restored afterwards rather than dropped.
        synchronized (internalPlayer) {
            if (!internalPlayer.x && internalPlayer.i.isAlive()) {
                internalPlayer.h.c(7);
                boolean interrupted = false;
                while (!internalPlayer.x) {
                    try {
                        internalPlayer.wait();
                    } catch (InterruptedException unused) {
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        playerImpl.e.removeCallbacksAndMessages(null);
        playerImpl.u_2 = playerImpl.c(false, false, false, 1);
        player.M();
        Surface surface = player.r;
        if (surface != null) {
            // Only a surface the player created itself is released. The field is cleared either
            // way.
            if (player.s) {
                surface.release();
            }
            player.r = null;
        }
        c.f.a.b.i1.p mediaSource = player.z;
        if (mediaSource != null) {
            mediaSource.g(player.m);
            player.z = null;
        }
        if (player.E) {
            throw null;
        }
        player.l_2.b(player.m);
        player.A = Collections.emptyList();
        c.f.a.c.d.q.i sessionManager = castPlayer.b.a();
        c.f.a.b.e1.a.i.f_2 sessionListener = castPlayer.e;
        // Throws unless called on the main thread, which a dialog click guarantees.
        c.f.a.c.d.q.f_2.e("Must be called from the main thread.");
        if (sessionListener != null) {
            try {
                sessionManager.a.B0(new c.f.a.c.d.q.q<>(sessionListener, c.f.a.c.d.q.d_2.class));
            } catch (RemoteException e2) {
                c.f.a.c.d.q.i.c_4.b(e2, "Unable to call %s on %s.", "removeSessionManagerListener", c.f.a.c.d.q.h0.class.getSimpleName());
            }
        }
        // false ends the session without stopping playback on the receiver.
        sessionManager.b(false);
    }
}
