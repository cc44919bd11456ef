// Stand-in for mobile-ffmpeg's ExecuteCallback (the library is not served).
package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's ExecuteCallback (the library is not served): receives the result
 * of an FFmpeg.executeAsync run on the main thread.
 */
public interface ExecuteCallback {

    void apply(long executionId, int returnCode);
}
