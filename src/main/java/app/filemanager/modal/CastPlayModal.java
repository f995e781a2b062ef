/*
 * Plays the selected file from inside a dialog, either on the device or on a cast receiver. The
 * constructor inflates the play layout and posts a JSON request for a sharing link, whose outcome
 * goes to SharingLinkResponseListener or ShareErrorListener. It also prepares a full-screen dialog
 * whose back key leaves full screen before closing. showPlayModal builds a local player that reads
 * a download URL sent with the stored cookies, and also builds a CastPlayer. It picks one of the
 * two by whether a cast session exists, then shows the dialog. exitFullscreen moves the player
 * view back into the play layout, and it shares the isFullscreen flag with the back handler.
 */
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
import java.net.URI;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CastPlayModal extends FileModalBase {

    /**
     * Static and shared by every instance; each constructor sets it before building its request.
     */
    public static int timeoutMs;

    /**
     * Read by the full-screen dialog's back handler to decide between leaving full screen and
     * closing; exitFullscreen resets it to false.
     */
    public boolean isFullscreen = false;
    public final FileEntry file;
    public final PlayerView playerView;
    public final PlayerControlView castPlayerView;
    public final FrameLayout fullscreenButton;
    public final ImageView fullscreenIcon;
    public final Dialog fullscreenDialog;
    public androidx.appcompat.app.AlertDialog dialog;
    /**
     * Used as the content ID of the cast MediaInfo built in showPlayModal.
     */
    public String contentId;
    public final com.google.android.gms.cast.framework.CastContext castContext;
    /**
     * Holds whichever of the local or cast player showPlayModal selected for this dialog.
     */
    public com.google.android.exoplayer2.Player activePlayer;
    /**
     * Clicked by the local player's control dispatcher whenever playback is asked to start.
     */
    public Button playButton;

    /**
     * Runs before showPlayModal and sets up the state it uses: dialogView, both player views and
     * the cast context are assigned here, and the sharing-link request is queued here.
     */
    public CastPlayModal(FileManagerActivityArrangify activity) {
        super(activity);
        // Save reference to the selected item
        this.file = activity.selectedItem;
        // Get a reference to the player view
        dialogView = activity.getLayoutInflater().inflate(R.layout.modal_play, activity.modalContainer, false);
        playerView = dialogView.findViewById(R.id.playerView);
        castPlayerView = dialogView.findViewById(R.id.castPlayerview);
        castContext = activity.castContext;
        // show loading
        showProgress();
        // get a sharing link
        JSONObject params = new JSONObject();
        FileEntry parent = activity.getCurrentFolder();
        try {
            params.put("action", "getSharingLink");
            // A null selected item throws NullPointerException out of the constructor, because the
            // surrounding catch only handles JSONException.
            Objects.requireNonNull(file);
            params.put("path", file.path);
            params.put("fileId", file.id);
            params.put("parentId", parent.id);
            params.put("access", "view");
            params.put("accountName", file.sourceDrive);
            params.put("view", file.description);
        } catch (JSONException e) {
            Log.v("Permissions", e.getMessage());
            // Display error to user
            TextView errorMessage = dialogView.findViewById(R.id.errorMessage);
            // The error is only displayed; the request below is still sent with whichever keys
            // were added before the failure.
            errorMessage.setText(activity.getString(R.string.generic_error));
        }
        String url = activity.getString(R.string.filemanager_url);
        // Read the play timeout used by this and later requests
        timeoutMs = Integer.parseInt(activity.getString(R.string.FILE_MANAGER_PLAY_TIMEOUT));
        // Method 1 is Volley's POST, and the params object is sent as the JSON body. Both
        // listeners receive this modal so they can update its view.
        com.android.volley.Request request = new com.android.volley.toolbox.JsonObjectRequest(
                1,
                url,
                params,
                new SharingLinkResponseListener(this),
                new ShareErrorListener(this)
        );
        // Volley's DefaultRetryPolicy allows one retry and grows the timeout by timeout times the
        // multiplier. For example, 5000 ms gives a first attempt of 5000 ms and a retry of 10000
        // ms.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(timeoutMs, 1, 1.0f));
        // The request runs asynchronously and its response is delivered on the main thread, so it
        // can arrive after showPlayModal has already shown the dialog.
        activity.requestQueue.add(request);

        // The fullscreen controls are looked up inside the player view's control layout; if they
        // are absent, findViewById returns null and setting the click listener below fails.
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
        // The toggle listener receives both the modal and the activity, so it can reach the
        // dialogs, the icon and the orientation.
        fullscreenButton.setOnClickListener(new FullscreenToggleListener(this, activity));
    }

    /**
     * Builds fresh local and cast players on every call. It chooses one of them, wires the dialog
     * buttons and shows the dialog.
     */
    public void showPlayModal() {
        // Display the dialog
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            builder.setTitle(R.string.play);
            builder.setView(dialogView);

            TextView tv = dialogView.findViewById(R.id.playdModalText);
            tv.setText(activity.getString(R.string.click_video));
            // Build the local player
            com.google.android.exoplayer2.SimpleExoPlayer player = new com.google.android.exoplayer2.SimpleExoPlayer.Builder(activity).build();
            // Every override only calls the interface's default method, so registering this
            // listener leaves the player's behaviour unchanged.
            com.google.android.exoplayer2.Player.EventListener eventListener = new com.google.android.exoplayer2.Player.EventListener() {
                @Override
                public void onIsPlayingChanged(boolean flag) {
                    com.google.android.exoplayer2.Player.EventListener.super.onIsPlayingChanged(flag);
                }

                @Override
                public void onSeekProcessed() {
                    com.google.android.exoplayer2.Player.EventListener.super.onSeekProcessed();
                }

                @Override
                public void onPlaybackSuppressionReasonChanged(int value) {
                    com.google.android.exoplayer2.Player.EventListener.super.onPlaybackSuppressionReasonChanged(value);
                }

                @Override
                public void onPlayerStateChanged(boolean flag, int value) {
                    com.google.android.exoplayer2.Player.EventListener.super.onPlayerStateChanged(flag, value);
                }

                @Override
                public void onLoadingChanged(boolean flag) {
                    com.google.android.exoplayer2.Player.EventListener.super.onLoadingChanged(flag);
                }

                @Override
                public void onPositionDiscontinuity(int value) {
                    com.google.android.exoplayer2.Player.EventListener.super.onPositionDiscontinuity(value);
                }

                @Override
                public void onRepeatModeChanged(int value) {
                    com.google.android.exoplayer2.Player.EventListener.super.onRepeatModeChanged(value);
                }

                @Override
                public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException playbackError) {
                    com.google.android.exoplayer2.Player.EventListener.super.onPlayerError(playbackError);
                }

                @Override
                public void onTimelineChanged(com.google.android.exoplayer2.Timeline timeline, int reason) {
                    com.google.android.exoplayer2.Player.EventListener.super.onTimelineChanged(timeline, reason);
                }

                @Override
                public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
                    com.google.android.exoplayer2.Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean flag) {
                    com.google.android.exoplayer2.Player.EventListener.super.onShuffleModeEnabledChanged(flag);
                }

                @Override
                public void onPlaybackParametersChanged(com.google.android.exoplayer2.PlaybackParameters parameters) {
                    com.google.android.exoplayer2.Player.EventListener.super.onPlaybackParametersChanged(parameters);
                }
            };
            player.addListener(eventListener);
            // Scale-to-fit keeps the whole frame visible inside the surface instead of cropping
            // it.
            player.setVideoScalingMode(com.google.android.exoplayer2.C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

            // Each query value is URL-encoded, so a path containing '&', '#' or spaces stays one value.
            String exoUrl = activity.getString(R.string.filemanager_url) + "?action=download&fileId=" + Uri.encode(file.id) + "&parentId=" + Uri.encode(file.owner) + "&path=" + Uri.encode(file.path) + "&size=" + Uri.encode(file.parentId) + "&accountName=" + Uri.encode(file.sourceDrive) + "&view=" + Uri.encode(file.description);
            // The user agent is built from the app's package information together with the given
            // application name.
            com.google.android.exoplayer2.upstream.HttpDataSource.BaseFactory dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory(com.google.android.exoplayer2.util.Util.getUserAgent(activity, "Filebox"));
            // Add the session cookie to the request
            CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
            // The cookies the store holds for the download URL's host are sent, the session cookie
            // among them, in whatever order they were stored; this assumes the default
            // CookieHandler is a CookieManager, otherwise a cast exception is caught below.
            List<HttpCookie> cookies = cookieManager.getCookieStore().get(URI.create(exoUrl));
            // Each cookie is written in its toString form. For example, cookies a=1 and b=2 become
            // "a=1; b=2".
            String cookieHeader = android.text.TextUtils.join("; ", cookies);
            // Default request properties are sent by every data source this factory creates, so
            // they must be set before playback opens a connection.
            dataSourceFactory.getDefaultRequestProperties().set("Cookie", cookieHeader);
            // Produce the MediaSource from the download URL
            com.google.android.exoplayer2.source.MediaSource mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(exoUrl));

            MediaRouteButton mRouter = dialogView.findViewById(R.id.mediaRouteButton);
            // Binds the route button to the Cast framework, so it can discover receivers and start
            // sessions.
            com.google.android.gms.cast.framework.CastButtonFactory.setUpMediaRouteButton(activity, mRouter);
            // The cast player is bound to the activity's shared CastContext, so it sees any
            // session that is already running.
            com.google.android.exoplayer2.ext.cast.CastPlayer castPlayer = new com.google.android.exoplayer2.ext.cast.CastPlayer(castContext);

            com.google.android.gms.cast.MediaMetadata metadata = new com.google.android.gms.cast.MediaMetadata(com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_MOVIE);
            String title = file.displayName;
            metadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE, title);
            // A buffered stream type with a generic video content type leaves it to the receiver
            // to work out the actual format.
            MediaInfo mediaInfo = new MediaInfo.Builder(contentId).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("video/x-unknown").setMetadata(metadata).build();
            // The MediaInfo is wrapped as the single element of a queue array.
            com.google.android.gms.cast.MediaQueueItem[] mediaQueueItems = new com.google.android.gms.cast.MediaQueueItem[1];
            com.google.android.gms.cast.MediaQueueItem queueItem = new com.google.android.gms.cast.MediaQueueItem.Builder(mediaInfo).build();
            mediaQueueItems[0] = queueItem;
            // Listen for changes
            castPlayer.setSessionAvailabilityListener(new com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener() {});
            // An available cast session means playback goes to the remote player and the local
            // view is hidden.
            if (castPlayer.isCastSessionAvailable()) {
                activePlayer = castPlayer;
                castPlayerView.setPlayer(castPlayer);
                playerView.setVisibility(View.GONE);
                castPlayerView.setVisibility(View.VISIBLE);
            } else {
                // When no session exists, playback falls back to the on-device player, letterboxed
                // to fit the view.
                activePlayer = player;
                playerView.setPlayer(player);
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                // Replaces the default dispatcher so that a play press from the controls also
                // triggers the dialog's play button.
                playerView.setControlDispatcher(new com.google.android.exoplayer2.DefaultControlDispatcher() {
                    // Starting playback also clicks the dialog's play button
                    @Override
                    public boolean dispatchSetPlayWhenReady(com.google.android.exoplayer2.Player player, boolean playWhenReady) {
                        if(playWhenReady) {
                            playButton.callOnClick();
                        }
                        // The requested state is still applied after the click, and pause requests
                        // pass straight through. Returning true reports the request as handled.
                        player.setPlayWhenReady(playWhenReady);
                        return true;
                    }
                });
                castPlayerView.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
            }

            // Build the dialog buttons
            builder.setPositiveButton(R.string.play, NoOpClickListener.INSTANCE);
            // Both players are passed in, so the cancel button can act on whichever one was in
            // use.
            builder.setNegativeButton(R.string.cancel, new PlayerReleaseListener(player, castPlayer));

            dialog = builder.create();
            // The media source is not attached to the player in this method; it goes to the show
            // listener together with the player.
            dialog.setOnShowListener(new PlayerDialogShowListener(this, player, mediaSource));
            // show the dialog
            dialog.show();
        }
        catch(Throwable th) {
            // Any Throwable, including a failed CookieManager cast, ends here as a crash report.
            // If the failure happens before show, the dialog never appears.
            StringWriter trace = app.util.CrashReporter.createReportWriter(activity, R.string.app_crash_error, activity, 1);
            app.util.CrashReporter.writeException(trace, th);
            app.util.CrashReporter.sendReport(trace, app.util.CrashReporter.reportPrefix("showModal-play\t"),
                    activity);
        }
    }

    /**
     * Undoes full screen. It restores portrait orientation and the action bar, moves the player
     * view back into the play layout's frame, clears the flag and closes the full-screen dialog.
     */
    public final void exitFullscreen() {
        // Restore orientation
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getSupportActionBar().show();
        // Restore dialog to original layout
        ViewGroup parent = (ViewGroup) playerView.getParent();
        // The view must first be detached from its current parent; adding a view that still has a
        // parent throws IllegalStateException.
        parent.removeView(playerView);
        FrameLayout frameLayout = dialogView.findViewById(R.id.playerFrame);
        frameLayout.addView(playerView);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerView.getLayoutParams();
        // Match-parent on both sides makes the player fill the frame again after leaving full
        // screen.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        int size = 10;
        // Margins are in pixels: 10 on the left, right and bottom, and none on top.
        params.setMargins(size, 0, size, size);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        // Cleared so that a later back press in the full-screen dialog takes the normal close
        // path.
        isFullscreen = false;
        fullscreenDialog.dismiss();
        // Resets the icon to the expand image so it matches the non-fullscreen state.
        fullscreenIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.ic_fullscreen_expand));
    }
}
