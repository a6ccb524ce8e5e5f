/*
 * Stand-in for the media reading of the room's media server (part of the stand-in for the native
 * library gardavex_rtc_jni, not the real server): the server fetches the file of an injected
 * media URL and reads how long it plays. It reads MP3 (MPEG audio layer III frames, counted) and
 * MP4 (the movie header's duration); it decodes nothing.
 */
package gardavex.rtcjni;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class MediaFile {
    private MediaFile() {
    }

    /** How long the media at url plays, in milliseconds, or -1 when it can't be fetched or read. */
    static long durationOf(String url) {
        byte[] data;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != 200) {
                return -1;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                data = out.toByteArray();
            }
        } catch (IOException | RuntimeException e) {
            return -1;
        }
        long mp4 = mp4Duration(data, 0, data.length);
        return mp4 >= 0 ? mp4 : mp3Duration(data);
    }

    private static long u32(byte[] d, int i) {
        return ((d[i] & 0xffL) << 24) | ((d[i + 1] & 0xffL) << 16) | ((d[i + 2] & 0xffL) << 8) | (d[i + 3] & 0xffL);
    }

    /** The duration in the "mvhd" box inside "moov", walking the boxes of d[from, to); -1 if none. */
    static long mp4Duration(byte[] d, int from, int to) {
        int i = from;
        while (i + 8 <= to) {
            long size = u32(d, i);
            String type = new String(d, i + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
            int header = 8;
            if (size == 1 && i + 16 <= to) {
                size = (u32(d, i + 8) << 32) | u32(d, i + 12);
                header = 16;
            } else if (size == 0) {
                size = to - i;
            }
            if (size < header || i + size > to) {
                return -1;
            }
            int body = i + header;
            if (type.equals("moov")) {
                return mp4Duration(d, body, (int) (i + size));
            }
            if (type.equals("mvhd") && body + 32 <= i + size) {
                boolean v1 = d[body] == 1;
                long timescale = v1 ? u32(d, body + 20) : u32(d, body + 12);
                long duration = v1 ? (u32(d, body + 24) << 32) | u32(d, body + 28) : u32(d, body + 16);
                return timescale == 0 ? -1 : duration * 1000 / timescale;
            }
            i += (int) size;
        }
        return -1;
    }

    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] RATES_V1 = {44100, 48000, 32000};

    /** The frames of MPEG audio layer III after an ID3v2 tag, counted; -1 if there are none. */
    static long mp3Duration(byte[] d) {
        int i = 0;
        if (d.length > 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3') {
            i = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f));
        }
        double seconds = 0;
        int frames = 0;
        while (i + 4 <= d.length) {
            int b1 = d[i + 1] & 0xff;
            int b2 = d[i + 2] & 0xff;
            int version = (b1 >> 3) & 3;       // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
            int bitrateIndex = b2 >> 4;
            int rateIndex = (b2 >> 2) & 3;
            if ((d[i] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || ((b1 >> 1) & 3) != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                break;
            }
            int rate = RATES_V1[rateIndex] / (version == 3 ? 1 : version == 2 ? 2 : 4);
            int bitrate = (version == 3 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
            int samples = version == 3 ? 1152 : 576;
            int length = samples / 8 * bitrate / rate + ((b2 >> 1) & 1);
            seconds += (double) samples / rate;
            frames++;
            i += length;
        }
        return frames == 0 ? -1 : Math.round(seconds * 1000);
    }
}
