/*
 * Takes a screenshot of the main screen from the command line. main optionally replaces the output
 * path, runs Screen through JUnitCore, prints each failure trace and exits with 0 on success or 1
 * otherwise. Screen builds HomeActivity under Robolectric, lays out its decor view at 480×800,
 * draws it into a bitmap and writes a PNG. sFile is static and shared between the two, so main
 * must set it before runClasses starts the test.
 */
package cz.dorvezo.softphone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import cz.dorvezo.softphone.app.HomeActivity;

/** Starts the app under Robolectric and writes a screenshot of the main screen to the file given (home.png). */
public class Launcher {
	static String sFile = "home.png";

	public static void main(String[] args) {
		if (args.length > 0) {
			sFile = args[0];
		}
		// Set before runClasses, because the Robolectric runner is created inside that call.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(Screen.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.out.println(result.wasSuccessful() ? "Screenshot written to " + sFile : "Start failed");
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Screen {
		@Test
		public void start() throws Exception {
			HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
			View root = activity.getWindow().getDecorView();
			// There is no real window to size the view, so measure and layout are done by hand.
			// EXACTLY forces 480×800 whatever the content asks for.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			// The bitmap matches the layout size, so the whole decor view fits on it.
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			// The bitmap gets real pixels only because the class runs in native graphics mode.
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(sFile)) {
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
