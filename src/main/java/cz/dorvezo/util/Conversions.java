package cz.dorvezo.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Conversions between data forms. */
public final class Conversions {
	private Conversions() {
	}

	/** The stream's whole content as UTF-8 text; the stream is read to its end and closed. */
	public static String toString(InputStream in) throws IOException {
		// The caller's stream is closed here, even when reading fails.
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = stream.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// Decoded once at the end, so a multi-byte character split between two reads is still
			// whole.
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
