/*
 * Plain stand-in for Play services' CastButtonFactory (see CastContext): with no cast device there are no routes,
 * so the media route button is left as it is. The build leaves the library's own class out in its favour.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    }
}
