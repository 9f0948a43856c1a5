// Stand-in for the player's ExoPlayer fork (can't be had here): the retry counter of its network
// layer. The player code only needs the class: NetworkConfiguration reads its retry configurations
// back from a Parcel with this class's class loader.
package com.google.android.exoplayer2.upstream;

public final class RetryCounter {
}
