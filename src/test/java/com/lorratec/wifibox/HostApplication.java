package com.lorratec.wifibox;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for the app's own sounds, set up for the tests and the start in robolectric.properties: the app's
 * MyApplication, and Robolectric's media player (which has no decoder) told the length of each raw WAV, read from
 * the file's header as a phone's decoder would.
 */
public class HostApplication extends MyApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		// Every raw resource is tried; a file that is not a WAV gives -1 and gets no media info.
		for (Field f : R.raw.class.getFields()) {
			try (DataInputStream in = new DataInputStream(getResources().openRawResource(f.getInt(null)))) {
				int ms = wavMillis(in);
				if (ms >= 0)
					ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + getPackageName() + "/"
							+ f.getInt(null)), new ShadowMediaPlayer.MediaInfo(ms, 0));
			} catch (Exception e) {
				// a raw resource that is not packed is no sound to know
			}
		}
	}

	/** A RIFF/WAVE file's length in ms: its data chunk's size over the byte rate of its fmt chunk; -1 for other files. */
	static int wavMillis(DataInputStream in) throws IOException {
		// The 4 bytes skipped after "RIFF" are the file size, which is not needed.
		if (!"RIFF".equals(chunk(in)) || in.skipBytes(4) != 4 || !"WAVE".equals(chunk(in)))
			return -1;
		int byteRate = 0;
		while (true) {
			// Chunks are read until "data"; a file that ends first throws EOFException, which
			// onCreate swallows.
			String id = chunk(in);
			// WAV sizes are little-endian, but readInt reads big-endian, so the bytes are
			// reversed.
			int size = Integer.reverseBytes(in.readInt());
			if (id.equals("data"))
				return byteRate > 0 ? (int) (size * 1000L / byteRate) : -1;
			if (id.equals("fmt ")) {
				in.skipBytes(8);                           // format, channels, sample rate
				byteRate = Integer.reverseBytes(in.readInt());
				// 12 bytes of the fmt chunk are already consumed (8 skipped plus 4 for the byte
				// rate); the rest is skipped below.
				size -= 12;
			}
			// Chunks are padded to an even length, so an odd size skips one more byte.
			in.skipBytes(size + (size & 1));
		}
	}

	private static String chunk(DataInputStream in) throws IOException {
		byte[] id = new byte[4];
		in.readFully(id);
		return new String(id, StandardCharsets.US_ASCII);
	}
}
