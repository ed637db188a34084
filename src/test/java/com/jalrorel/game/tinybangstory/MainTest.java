/*
 * Checks what starting the game activity does under Robolectric: landscape orientation, hidden
 * system bars that are hidden again after resume and focus, the listener named in the test config,
 * the demo uninstall prompt, the storage permission dialogs and the network check. Each test
 * builds a new activity, but Recorder's event list is static and has to be cleared by hand.
 */
package com.jalrorel.game.tinybangstory;

import static com.jalrorel.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.jalrorel.sdk.android.AbstractActivityEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * bars() masks off every other visibility bit, so it equals this value only when both flags
	 * are set.
	 */
	private static final int HIDDEN_BARS = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

	/** Named by AUTOAEL in the test app config. */
	public static class Recorder extends AbstractActivityEventListener {
		static final List<String> events = new ArrayList<String>();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			events.add("create");
		}

		@Override
		public void onResume() {
			events.add("resume");
		}
	}

	private static int bars(Main main) {
		return main.getWindow().getDecorView().getSystemUiVisibility() & HIDDEN_BARS;
	}

	@Test
	public void startsInLandscapeWithHiddenBarsConfigListenersAndDemoUninstall() {
		PackageInfo demo = new PackageInfo();
		demo.packageName = "com.example.demo";
		// Installing this package before start-up lets DemoListener find it and start the delete
		// intent checked below.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(demo);
		Recorder.events.clear();

		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		assertEquals(HIDDEN_BARS, bars(main));
		// create comes before resume, so the config listener receives its create event during
		// start-up and then sees onResume.
		assertEquals("[create, resume]", Recorder.events.toString());
		Intent uninstall = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.demo", uninstall.getDataString());

		// Clearing the flags and then resuming, or gaining focus, must set both flags again.
		main.getWindow().getDecorView().setSystemUiVisibility(0);
		controller.pause().resume();
		assertEquals(HIDDEN_BARS, bars(main));
		main.getWindow().getDecorView().setSystemUiVisibility(0);
		main.onWindowFocusChanged(true);
		assertEquals(HIDDEN_BARS, bars(main));
	}

	@Test
	public void demoListenerDoesNothingWhenTheDemoIsNotInstalled() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private static AlertDialog nextDialog(AlertDialog previous) {
		// Waits until a dialog other than previous is the latest one, since the dialogs appear
		// only after work on the main looper.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void asksForStoragePermissionsUntilAllAreGranted() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		String[] storage = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		int[] denied = { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED };

		// The need is 1 while the storage permissions are missing.
		assertEquals(1, main.getNeedWhile());
		AlertDialog request = nextDialog(null);
		// Accepting the first dialog leads to a request for both storage permissions with request
		// code 99.
		request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertEquals(99, asked.requestCode);
		assertEquals(List.of(storage), List.of(asked.requestedPermissions));

		// A first refusal shows a dialog with an OK button; a second shows Settings and Quit, and
		// the need stays at 1.
		main.onRequestPermissionsResult(99, storage, denied);
		AlertDialog repeat = nextDialog(request);
		assertEquals("OK", repeat.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		main.onRequestPermissionsResult(99, storage, denied);
		AlertDialog exit = nextDialog(repeat);
		assertEquals("Settings", exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Quit", exit.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals(1, main.getNeedWhile());

		// The permissions are granted on the application before the result arrives; after that
		// result the need drops to 0.
		shadowOf(main.getApplication()).grantPermissions(storage);
		main.onRequestPermissionsResult(99, storage, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertEquals(0, main.getNeedWhile());
	}

	@Test
	public void networkCheckFollowsTheConnectedNetwork() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);

		// With Robolectric's default network the check returns 1; replacing every network with one
		// disconnected Wi-Fi network makes it return 0.
		assertEquals(1, main.isConnectingToInternet());
		shadowOf(connectivity).clearAllNetworks();
		shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(7), ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(0, main.isConnectingToInternet());
	}
}
