package app.filemanager.modal;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.MediaInfo;
import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.filemanager.FileManagerActivityArrangify;

import app.filemanager.adapter.FileEntry;
import app.filemanager.dialog.FileModalBase;

import java.io.StringWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modal that fetches a sharing link for the selected file and then plays it either locally or on a
 * cast device, with a fullscreen mode.
 */
public class CastPlayModal extends FileModalBase {

    /**
     * Static and shared by every instance; it is set only at the end of the constructor, so the
     * first request built in a process uses whatever value it holds then (zero before any
     * assignment).
     */
    public static int timeoutMs;

    public boolean isFullscreen = false;
    public final FileEntry file;
    public final PlayerView playerView;
    public final PlayerControlView castPlayerView;
    public final FrameLayout fullscreenButton;
    public final ImageView fullscreenIcon;
    public final Dialog fullscreenDialog;
    public b.b.c.g dialog;
    public String contentId;
    public final c.f.a.c.d.q.b_2 castContext;
    public c.f.a.b.q0 activePlayer;
    public Button playButton;

    public CastPlayModal(FileManagerActivityArrangify activity) {
        super(activity);
        // Save reference to the selected item
        this.file = activity.selectedItem;
        // Get a reference to the player view
        dialogView = activity.getLayoutInflater().inflate(R.layout.modal_play, activity.rootLayout, false);
        playerView = dialogView.findViewById(R.id.playerView);
        castPlayerView = dialogView.findViewById(R.id.castPlayerview);
        // The cast context comes from the activity; the cast player built in showPlayModal depends
        // on it.
        castContext = activity.helper;
        // show loading
        showProgress();
        // get a sharing link
        JSONObject params = new JSONObject();
        // The parent folder id goes into the request, so a null current folder fails at parent.id
        // below rather than in the catch block.
        FileEntry parent = activity.getCurrentFolder();
        try {
            params.put("action", "getSharingLink");
            // Checked before the first file field is read so a missing selection fails here with a
            // NullPointerException, which the JSONException catch does not handle.
            Objects.requireNonNull(file);
            params.put("path", file.path);
            params.put("fileId", file.id);
            params.put("parentId", parent.id);
            params.put("access", "view");
            params.put("accountName", file.accountName);
            params.put("view", file.view);
        } catch (JSONException e) {
            // On a JSON failure the request is still sent below with whatever fields were added
            // before the exception.
            Log.v("Permissions", e.getMessage());
            // Display error to user
            TextView errorMessage = dialogView.findViewById(R.id.errorMessage);
            errorMessage.setText(activity.getString(R.string.generic_error));
        }
        String url = activity.getString(R.string.filemanager_url);
        c.a.c.o request = new c.a.c.w.g(
                1,
                url,
                params,
                new SharingLinkResponseListener(this),
                new ShareErrorListener(this)
        );
        // Retry policy built from the static timeout, one retry, backoff multiplier 1.0.
        request.m = new c.a.c.f_2(timeoutMs, 1, 1.0f);
        activity.requestQueue.a(request);

        // Both views are looked up inside the player view's controller layout, so that layout must
        // contain these ids.
        fullscreenButton = playerView.findViewById(R.id.exo_fullscreen_button);
        fullscreenIcon = playerView.findViewById(R.id.exo_fullscreen_icon);
        // Get ready dialog for fullscreen
        fullscreenDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (isFullscreen) {
                    exitFullscreen();
                } else {
                    super.onBackPressed();
                }
            }
        };
        fullscreenButton.setOnClickListener(new FullscreenToggleListener(this, activity));

        // Read the play timeout used by later requests
        timeoutMs = Integer.parseInt(activity.getString(R.string.FILE_MANAGER_PLAY_TIMEOUT));
    }

    public void showPlayModal() {
        // Display the dialog
        try {
            b.b.c.g.a_2 builder = new b.b.c.g.a_2(activity, R.style.CustomAlertDialogLight);
            builder.e(R.string.play);
            builder.f(dialogView);

            TextView tv = dialogView.findViewById(R.id.playdModalText);
            tv.setText(activity.getString(R.string.click_video));
            // Build the local player
            c.f.a.b.w0.b_2 playerBuilder = new c.f.a.b.w0.b_2(activity);
            // The builder may be used only once; the flag is checked and then set before the
            // player is built from its fields.
            c.f.a.b.n1.e_2.d(!playerBuilder.i);
            playerBuilder.i = true;
            c.f.a.b.w0 player = new c.f.a.b.w0(playerBuilder.a, playerBuilder.b, playerBuilder.d,
                    playerBuilder.e, playerBuilder.f, playerBuilder.g, playerBuilder.c_4, playerBuilder.h);
            c.f.a.b.q0.a_2 eventListener = new c.f.a.b.q0.a_2() {
                @Override
                public void C(boolean flag) {
                    c.f.a.b.p0.a(this, flag);
                }

                @Override
                public void c() {
                    c.f.a.b.p0.i(this);
                }

                @Override
                public void e(int value) {
                    c.f.a.b.p0.d(this, value);
                }

                @Override
                public void f(boolean flag, int value) {
                    c.f.a.b.p0.f(this, flag, value);
                }

                @Override
                public void g(boolean flag) {
                    c.f.a.b.p0.b(this, flag);
                }

                @Override
                public void h(int value) {
                    c.f.a.b.p0.g(this, value);
                }

                @Override
                public void l(int value) {
                    c.f.a.b.p0.h(this, value);
                }

                @Override
                public void m(c.f.a.b.a0 playbackError) {
                    c.f.a.b.p0.e(this, playbackError);
                }

                @Override
                public void q(c.f.a.b.x0 timeline, int reason) {
                    c.f.a.b.p0.k(this, timeline, reason);
                }

                @Override
                public void u(c.f.a.b.i1.z trackGroups, c.f.a.b.k1.h trackSelections) {
                    c.f.a.b.p0.l(this, trackGroups, trackSelections);
                }

                @Override
                public void x(boolean flag) {
                    c.f.a.b.p0.j(this, flag);
                }

                @Override
                public void z(c.f.a.b.n0 parameters) {
                    c.f.a.b.p0.c(this, parameters);
                }
            };
            player.T();
            player.c_4.h.addIfAbsent(new c.f.a.b.s.a_2(eventListener));
            player.T();
            // Send a message to every renderer of type 2
            for (c.f.a.b.t0 renderer : player.b) {
                if (renderer.u() == 2) {
                    c.f.a.b.r0 message = player.c_4.b(renderer);
                    message.e(4);
                    message.d(1);
                    message.c();
                }
            }

            // Query values are concatenated without URL encoding, so a path containing '&', '#' or
            // spaces changes the request.
            String exoUrl = activity.getString(R.string.filemanager_url) + "?action=download&fileId=" + file.id + "&parentId=" + file.parentId + "&path=" + file.path + "&size=" + file.size + "&accountName=" + file.accountName + "&view=" + file.view;
            c.f.a.b.m1.p dataSourceFactory = new c.f.a.b.m1.n(c.f.a.b.n1.b0.q(activity, "Filebox"));
            // Add the session cookie to the request
            CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
            // Only the first stored cookie is sent; this assumes the default CookieHandler is a
            // CookieManager with at least one cookie, otherwise a cast or index exception is
            // caught below.
            HttpCookie cookie = cookieManager.getCookieStore().getCookies().get(0);
            String cookieHeader = cookie.toString();
            c.f.a.b.m1.s requestProperties = dataSourceFactory.a;
            // Header edits are made while holding the shared property object's lock; clearing b
            // before the put keeps a stale cached snapshot from being reused.
            synchronized (requestProperties) {
                requestProperties.b = null;
                requestProperties.a.put("Cookie", cookieHeader);
            }
            // Produce the MediaSource from the download URL
            c.f.a.b.i1.s mediaSource = new c.f.a.b.i1.s(Uri.parse(exoUrl), dataSourceFactory,
                    new c.f.a.b.f1.f_2(), c.f.a.b.d1.f_2.a, new c.f.a.b.m1.o(), null, 1048576, null);

            MediaRouteButton mRouter = dialogView.findViewById(R.id.mediaRouteButton);
            c.f.a.c.d.q.a_2.a(activity, mRouter);
            c.f.a.b.e1.a.i castPlayer = new c.f.a.b.e1.a.i(castContext);

            c.f.a.c.d.h metadata = new c.f.a.c.d.h(1);
            String title = file.name;
            c.f.a.c.d.h.z("com.google.android.gms.cast.metadata.TITLE", 1);
            metadata.c_4.putString("com.google.android.gms.cast.metadata.TITLE", title);
            // contentId is set only elsewhere; when it is still null when the dialog opens, this
            // throws and the whole modal falls through to the crash report.
            MediaInfo mediaInfo = new MediaInfo(contentId, -1, null, null, -1L, null, null, null, null, null,
                    null, null, -1L, null, null);
            if (contentId == null) {
                throw new IllegalArgumentException("contentID cannot be null");
            }
            mediaInfo.c_4 = 1;
            mediaInfo.d = "video/x-unknown";
            mediaInfo.e = metadata;
            c.f.a.c.d.k[] mediaQueueItems = new c.f.a.c.d.k[1];
            // Start time NaN, duration infinite, preload 0.0; the checks below reject any
            // combination the queue item cannot accept.
            c.f.a.c.d.k queueItem = new c.f.a.c.d.k(mediaInfo, 0, true, Double.NaN, Double.POSITIVE_INFINITY,
                    0.0, null, null);
            if (queueItem.b == null) {
                throw new IllegalArgumentException("media cannot be null.");
            }
            if (!Double.isNaN(queueItem.e) && queueItem.e < 0.0) {
                throw new IllegalArgumentException("startTime cannot be negative or NaN.");
            }
            if (Double.isNaN(queueItem.f)) {
                throw new IllegalArgumentException("playbackDuration cannot be NaN.");
            }
            if (Double.isNaN(queueItem.g) || queueItem.g < 0.0) {
                throw new IllegalArgumentException("preloadTime cannot be negative or Nan.");
            }
            mediaQueueItems[0] = queueItem;
            // Listen for changes
            castPlayer.j_2 = new c.f.a.b.e1.a.l() {};
            // A non-null m indicates an existing cast session, so playback goes to the remote
            // player and the local view is hidden.
            if (castPlayer.m != null) {
                activePlayer = castPlayer;
                castPlayerView.setPlayer(castPlayer);
                playerView.setVisibility(View.GONE);
                castPlayerView.setVisibility(View.VISIBLE);
            } else {
                activePlayer = player;
                playerView.setPlayer(player);
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                // Starting playback also clicks playButton, which must have been assigned by then
                // or this throws NullPointerException.
                playerView.setControlDispatcher(new c.f.a.b.w() {
                    // Starting playback also clicks the dialog's play button
                    @Override
                    public boolean a(c.f.a.b.q0 player, boolean playWhenReady) {
                        if(playWhenReady) {
                            playButton.callOnClick();
                        }
                        player.g(playWhenReady);
                        return true;
                    }
                });
                castPlayerView.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
            }

            // Build the dialog buttons
            builder.d(R.string.play, CloseDialogListener.INSTANCE);
            // Cancel releases both players; the positive button only closes the dialog.
            builder.c(R.string.cancel, new PlayerReleaseListener(player, castPlayer));

            dialog = builder.a();
            dialog.setOnShowListener(new PlayerDialogShowListener(this, player, mediaSource));
            // show the dialog
            dialog.show();
        }
        catch(Throwable th) {
            StringWriter trace = c.a.b.a.a_2.l(activity, R.string.app_crash_error, activity, 1);
            c.a.b.a.a_2.p(trace, th);
            c.a.b.a.a_2.o(trace, c.a.b.a.a_2.i("showModal-play\t"),
                    activity);
        }
    }

    /**
     * Puts the player back into the dialog's frame and undoes the fullscreen orientation and
     * layout.
     */
    public final void exitFullscreen() {
        // Restore orientation
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.r().r();
        // Restore dialog to original layout
        ViewGroup parent = (ViewGroup) playerView.getParent();
        // The view must be detached from the fullscreen parent first; adding a view that still has
        // a parent throws.
        parent.removeView(playerView);
        FrameLayout frameLayout = dialogView.findViewById(R.id.playerFrame);
        frameLayout.addView(playerView);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        int size = 10;
        // 10 px margin on the left, right and bottom, none on top.
        params.setMargins(size, 0, size, size);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        isFullscreen = false;
        fullscreenDialog.dismiss();
        fullscreenIcon.setImageDrawable(b.h.d.a_2.b(activity, R.drawable.ic_fullscreen_expand));
    }
}
