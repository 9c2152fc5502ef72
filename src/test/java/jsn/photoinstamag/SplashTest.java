/*
 * Robolectric tests for the Splash start screen, its promoted-app grid, its permission and gallery
 * flows, and the Exit and My Creations screens it opens. A local HTTP server on a system-chosen
 * port serves an eight-app JSON list and one icon. start points the activity's jsonUrl at that
 * server before onCreate runs. The grid loads off the main thread, so awaitGrid polls until an
 * adapter appears. Network state comes from TestSupport.setOnline and from shadowed
 * ConnectivityManager entries.
 */
package jsn.photoinstamag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppGlobals;
import unnamed.AppItem;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * Created fresh in setUp and stopped in tearDown for each test.
	 */
	private HttpServer server;
	private String jsonUrl;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// Port 0 lets the system pick a free port, which is read back to build the base URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		StringBuilder json = new StringBuilder("{\"data\":[");
		// Eight entries, App 0 to App 7, each with a market link and the same icon URL on this
		// server.
		for (int i = 0; i < 8; i++) {
			json.append(i == 0 ? "" : ",").append("{\"app_name\":\"App ").append(i)
					.append("\",\"app_link\":\"market://details?id=app").append(i)
					.append("\",\"app_icon\":\"").append(base).append("/icon.png\",\"account_link\":\"acc\"}");
		}
		byte[] list = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
		byte[] icon = Files.readAllBytes(TestSupport.writeImage("icon.png", 8, 8).toPath());
		server.createContext("/apps.json", exchange -> reply(exchange, list));
		server.createContext("/icon.png", exchange -> reply(exchange, icon));
		server.start();
		jsonUrl = base + "/apps.json";
	}

	private static void reply(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws IOException {
		// The length header gives the exact body size, and closing the stream ends the exchange.
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	@After
	public void tearDown() {
		// Stops at once, without waiting for open exchanges.
		server.stop(0);
	}

	private Splash start(String url) {
		org.robolectric.android.controller.ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class);
		// controller.get() holds the instance before onCreate, so the URL is in place when setup
		// runs the lifecycle.
		controller.get().jsonUrl = url;
		return controller.setup().get();
	}

	private static GridView awaitGrid(Splash splash) throws InterruptedException {
		GridView grid = splash.findViewById(R.id.gridView1);
		// Up to 250 rounds of idling plus a 20 ms sleep, about five seconds, until the background
		// load sets an adapter. The grid is returned even if no adapter arrived.
		for (int i = 0; i < 250 && grid.getAdapter() == null; i++) {
			TestSupport.idle();
			Thread.sleep(20);
		}
		return grid;
	}

	/**
	 * Comparing sets of names lets the checks ignore list order.
	 */
	private static Set<String> names(ArrayList<AppItem> apps) {
		Set<String> names = new HashSet<String>();
		for (AppItem app : apps) {
			names.add(app.getAppName());
		}
		return names;
	}

	@Test
	public void startScreenShowsItsButtonsAndThePlaceholder() {
		TestSupport.setOnline(false);
		Splash splash = start(jsonUrl);

		assertTrue(splash.findViewById(R.id.ivstartClassic).isShown());
		assertTrue(splash.findViewById(R.id.ivstartMagagine).isShown());
		assertTrue(splash.findViewById(R.id.ivalbum).isShown());
		assertEquals("Privacy Policy", ((TextView) splash.findViewById(R.id.txtPrivacy)).getText().toString());
		// Offline, the placeholder shows and the grid stays gone.
		assertEquals(View.VISIBLE, splash.findViewById(R.id.iv).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.gridView1).getVisibility());
	}

	@Test
	public void appGridShowsTheFirstSixAppsSavesBothListsAndRestoresThemOffline() throws Exception {
		Splash splash = start(jsonUrl);
		GridView grid = awaitGrid(splash);

		// The grid holds six apps, and the remaining two go to moreApps.
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals(View.GONE, splash.findViewById(R.id.iv).getVisibility());
		assertEquals(Set.of("App 0", "App 1", "App 2", "App 3", "App 4", "App 5"), names(Splash.mainApps));
		assertEquals(Set.of("App 6", "App 7"), names(Splash.moreApps));
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(Splash.mainApps.get(0).getAppName(), ((TextView) cell.findViewById(R.id.app_name)).getText());
		ImageView icon = cell.findViewById(R.id.app_icon);
		TestSupport.awaitImage(icon);
		assertNotNull(icon.getDrawable());

		// Both lists are saved under their keys and read back with the same names.
		assertEquals(names(Splash.mainApps), names(Splash.loadSavedApps(splash, "applistmain")));
		assertEquals(names(Splash.moreApps), names(Splash.loadSavedApps(splash, Splash.gridBackKey)));

		// Clearing the in-memory list and going offline makes the next Splash rely on the saved
		// list alone.
		Splash.mainApps.clear();
		TestSupport.setOnline(false);
		GridView restored = start(jsonUrl).findViewById(R.id.gridView1);
		assertEquals(View.VISIBLE, restored.getVisibility());
		assertEquals(6, restored.getAdapter().getCount());
	}

	@Test
	public void failedFetchShowsAnEmptyGridAndNothingIsSaved() throws Exception {
		// A URL on port 1 is used to make the fetch fail. A failure must still give the grid an
		// empty adapter and save nothing.
		Splash splash = start("http://127.0.0.1:1/apps.json");
		GridView grid = awaitGrid(splash);

		assertEquals(0, grid.getAdapter().getCount());
		// null means no list was saved under the key.
		assertNull(Splash.loadSavedApps(splash, "applistmain"));
	}

	@Test
	public void connectivityBroadcastLoadsFourSecondsLater() throws Exception {
		TestSupport.setOnline(false);
		Splash splash = start(jsonUrl);
		GridView grid = splash.findViewById(R.id.gridView1);

		TestSupport.setOnline(true);
		splash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// At 3.9 s no load has run. After another 0.2 s the delayed load starts and fills the
		// grid.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertNull(grid.getAdapter());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(6, awaitGrid(splash).getAdapter().getCount());

		// a device without a mobile radio, its Wi-Fi off, takes the broadcast
		ConnectivityManager cm = (ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the mobile entry null and Wi-Fi disconnected, the broadcast must be handled without
		// throwing; idling is the whole check.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		splash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idle();
	}

	@Test
	public void tappedAppOpensItsLinkOnlineAndToastsOffline() throws Exception {
		Splash splash = start(jsonUrl);
		GridView grid = awaitGrid(splash);

		// Position 2 opens the link of mainApps entry 2 with ACTION_VIEW.
		grid.performItemClick(null, 2, 2);
		Intent view = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(Splash.mainApps.get(2).getAppLink()), view.getData());

		TestSupport.setOnline(false);
		grid.performItemClick(null, 2, 2);
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Offline, the tap starts nothing and shows a toast instead.
		assertEquals("Start Internet Connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void privacyLinkOpensThePolicyOnlineAndToastsOffline() {
		Splash splash = start(jsonUrl);
		splash.findViewById(R.id.txtPrivacy).performClick();
		Intent view = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(AppGlobals.privacyPolicyUrl), view.getData());

		TestSupport.setOnline(false);
		splash.findViewById(R.id.txtPrivacy).performClick();
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals("No Internet Conection Available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutStoragePermissionEachButtonAsksAndStartsNothing() {
		TestSupport.setOnline(false);
		Splash splash = start(jsonUrl);
		ShadowActivity shadow = shadowOf(splash);
		for (int id : new int[] { R.id.ivstartClassic, R.id.ivstartMagagine, R.id.ivalbum }) {
			splash.findViewById(id).performClick();
			// Drain every started activity. Each must be a permission request, so no screen opens.
			for (Intent started; (started = shadow.getNextStartedActivity()) != null;) {
				assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
			}
			ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
			// All three buttons request WRITE_EXTERNAL_STORAGE with request code 1.
			assertEquals(1, request.requestCode);
			assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		}

		String[] asked = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		// The result handler only shows a toast, whether granted or denied.
		splash.onRequestPermissionsResult(1, asked, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
		splash.onRequestPermissionsResult(1, asked, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryPickIsDecodedSampledAndACancelledPickOpensNothing() throws Exception {
		TestSupport.setOnline(false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Splash splash = start(jsonUrl);
		ShadowActivity shadow = shadowOf(splash);

		splash.findViewById(R.id.ivstartClassic).performClick();
		// The pick is started for result, and a second started activity is drained. A cancelled
		// result must start nothing.
		ShadowActivity.IntentForResult cancelled = shadow.getNextStartedActivityForResult();
		shadow.getNextStartedActivity();
		shadow.receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());

		splash.findViewById(R.id.ivstartClassic).performClick();
		shadow.getNextStartedActivity();
		TestSupport.answerPick(splash, Uri.fromFile(TestSupport.writeImage("big.png", 3000, 2000)));
		// The 3000x2000 pick arrives at 750x500, a quarter per side, before Pip_Activity starts.
		assertEquals(750, AppGlobals.sourceBitmap.getWidth());
		assertEquals(500, AppGlobals.sourceBitmap.getHeight());
		assertEquals(Pip_Activity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myCreationsListsTheSavedImagesAndATapSharesOne() throws Exception {
		TestSupport.setOnline(false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File folder = new File(Environment.getExternalStorageDirectory(), AppGlobals.folderName);
		folder.mkdirs();
		// Two images copied into the creations folder give two grid items.
		for (String name : new String[] { "one.jpg", "two.jpg" }) {
			Files.copy(TestSupport.writeImage(name, 40, 30).toPath(), new File(folder, name).toPath());
		}
		Splash splash = start(jsonUrl);

		splash.findViewById(R.id.ivalbum).performClick();
		Intent album = shadowOf(splash).getNextStartedActivity();
		assertEquals(MyCreationActivity.class.getName(), album.getComponent().getClassName());
		MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class, album).setup().get();
		GridView grid = creations.findViewById(R.id.gridCreations);
		assertEquals(2, grid.getAdapter().getCount());

		grid.performItemClick(null, 1, 1);
		assertEquals(Share_activity.class.getName(),
				shadowOf(creations).getNextStartedActivity().getComponent().getClassName());
		// Tapping item 1 sets sharePath to that item's path, inside the creations folder.
		assertEquals(grid.getAdapter().getItem(1), AppGlobals.sharePath);
		assertTrue(new File(AppGlobals.sharePath).getParentFile().equals(folder));
	}

	@Test
	public void backOpensExitWhoseYesLeavesAndNoReturnsToSplash() {
		TestSupport.setOnline(false);
		Splash splash = start(jsonUrl);
		splash.onBackPressed();
		Intent exit = shadowOf(splash).getNextStartedActivity();
		assertEquals(Exit_Activity.class.getName(), exit.getComponent().getClassName());

		Exit_Activity leave = Robolectric.buildActivity(Exit_Activity.class, exit).setup().get();
		leave.findViewById(R.id.btnYes).performClick();
		// Yes finishes the Exit screen.
		assertTrue(leave.isFinishing());

		Exit_Activity stay = Robolectric.buildActivity(Exit_Activity.class, exit).setup().get();
		stay.findViewById(R.id.btnNo).performClick();
		// No starts Splash again and finishes the screen, which is not yet destroyed in this run.
		assertEquals(Splash.class.getName(), shadowOf(stay).getNextStartedActivity().getComponent().getClassName());
		assertTrue(stay.isFinishing());
		assertFalse(stay.isDestroyed());
	}
}
