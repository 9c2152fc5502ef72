package jsn.photoinstamag;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: starts the launcher activity, lets the main looper settle and writes
 * the window as target/splash.png. Run it with mvn test -Dtest=LaunchSplash.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchSplash {

	@Test
	public void start() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Runs the work Splash posted to the main looper before the window is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View window = splash.getWindow().getDecorView();
		// Sized to the decor view as Robolectric's default display laid it out.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		// Relative to the working directory, in the build's target folder.
		File png = new File("target/splash.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Splash screen written to " + png.getAbsolutePath());
	}
}
