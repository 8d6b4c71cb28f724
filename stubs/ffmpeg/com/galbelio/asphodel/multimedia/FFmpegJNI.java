// Stand-in for the native video player FFmpegJNI: it draws nothing, but reads the stream it is started on and counts its frames.
package com.galbelio.asphodel.multimedia;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps what the app hands it (backgrounds, screen rows, rotation, surface, the ffplay line).
 * VIDEO_STREAMING_START opens the URL that ends the ffplay line and counts the frames that
 * arrive, each a 4-byte big-endian length and that many bytes; FRAME_COUNT_GET answers the count.
 */
public class FFmpegJNI {

    public enum Command {
        SURFACE_CREATED, SURFACE_CHANGED, SURFACE_DESTROYED, VIDEO_STREAMING_START,
        VIDEO_STREAMING_QUIT, SCREEN_CONFIG_CHANGE, FRAME_COUNT_GET
    }

    public static Bitmap portraitBackground;
    public static Bitmap landscapeBackground;
    public static int[][] positions;
    public static int[][] sizes;
    public static int type;
    public static int degree;
    public static Object surface;
    public static String streamingLine;

    private static volatile int frameCount = 0;
    private static Thread reader;
    private static InputStream stream;

    public static void construct(Bitmap portraitBg, Bitmap landscapeBg, int[][] screenPositions,
            int[][] screenSizes, int screenType, int screenDegree) {
        portraitBackground = portraitBg;
        landscapeBackground = landscapeBg;
        positions = screenPositions;
        sizes = screenSizes;
        type = screenType;
        degree = screenDegree;
    }

    public static int request(Command command, Object arg) {
        switch (command) {
            case SURFACE_CREATED:
            case SURFACE_CHANGED:
                surface = arg;
                break;
            case SURFACE_DESTROYED:
                surface = null;
                break;
            case VIDEO_STREAMING_START:
                streamingLine = (String) arg;
                String[] words = streamingLine.trim().split("\\s+");
                startReading(words[words.length - 1]);
                break;
            case VIDEO_STREAMING_QUIT:
                stopReading();
                break;
            default:
                break;
        }
        return 0;
    }

    public static int request(Command command, int arg1, int arg2) {
        switch (command) {
            case SCREEN_CONFIG_CHANGE:
                type = arg1;
                degree = arg2;
                return 0;
            case FRAME_COUNT_GET:
                return frameCount;
            default:
                return 0;
        }
    }

    private static synchronized void startReading(final String url) {
        stopReading();
        reader = new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    InputStream in = connection.getInputStream();
                    synchronized (FFmpegJNI.class) {
                        stream = in;
                    }
                    DataInputStream frames = new DataInputStream(in);
                    while (!Thread.currentThread().isInterrupted()) {
                        frames.readFully(new byte[frames.readInt()]);
                        frameCount++;
                    }
                } catch (IOException e) {
                    // the stream ended, stalled or was closed: no more frames
                }
            }
        }, "FFmpegJNI");
        reader.setDaemon(true);
        reader.start();
    }

    private static synchronized void stopReading() {
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
            stream = null;
        }
    }
}
