package cz.dorvezo.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Conversions between the app's data types. */
public final class Conversions {
	private Conversions() {
	}

	/** The stream read to its end as UTF-8 text; the stream is closed. */
	public static String toString(InputStream stream) throws IOException {
		try (InputStream input = stream) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int read; (read = input.read(buffer)) != -1; ) {
				output.write(buffer, 0, read);
			}
			return output.toString(StandardCharsets.UTF_8.name());
		}
	}
}
