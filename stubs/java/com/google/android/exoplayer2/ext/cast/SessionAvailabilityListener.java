// Plain stand-in for ExoPlayer's cast extension (extension-cast), which no registry serves; it
// stands in for a cast device's player. The app only passes an empty anonymous instance, so this
// interface declares no methods.
package com.google.android.exoplayer2.ext.cast;

public interface SessionAvailabilityListener {
}
