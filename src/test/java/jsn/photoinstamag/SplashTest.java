package jsn.photoinstamag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void startScreenShowsItsButtonsAndThePlaceholder() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

		assertTrue(splash.findViewById(R.id.ivstartClassic).isShown());
		assertTrue(splash.findViewById(R.id.ivstartMagagine).isShown());
		assertTrue(splash.findViewById(R.id.ivalbum).isShown());
		assertEquals("Privacy Policy", ((TextView) splash.findViewById(R.id.txtPrivacy)).getText().toString());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.iv).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.gridView1).getVisibility());
	}
}
