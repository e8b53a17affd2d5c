/*
 * Reads an audio file's duration metadata in milliseconds and returns it in whole seconds,
 * truncated, so 2999 ms gives 2; 0 is passed to ValueConverter.toLong as the fallback value.
 */
package utils;

import android.media.MediaMetadataRetriever;

import com.belmero.java.util.ValueConverter;

public class MediaUtils {

    public static long getAudioDurationSeconds(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            long audioDuration = ValueConverter.toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), Long.valueOf(0L));
            return audioDuration / 1000L;
        } finally {
            // The retriever is released whether or not the file could be read.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
