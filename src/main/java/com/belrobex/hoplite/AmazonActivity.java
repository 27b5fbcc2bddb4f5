/*
 * Starts the libGDX game on Android and gives it this activity as its platform-services object.
 * onCreate keeps the screen on, turns off the accelerometer and compass, creates the game, passes
 * it to initialize, then clears the fullscreen flag. The service methods return fixed values,
 * package metadata or build properties. Email opens a mailto URI through libGDX's net module, and
 * ad visibility changes are posted to the UI thread.
 */
package com.belrobex.hoplite;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import core.HopliteGame;
import core.PlatformServices;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

// Android launcher for the Amazon store build; most platform services are no-ops here.
public class AmazonActivity extends AndroidApplication implements PlatformServices {
	final String logTag = "MainActivity";

	HopliteGame game;
	Context activityContext;
	Handler uiHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		uiHandler = new Handler();
		activityContext = this;

		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useAccelerometer = false;
		cfg.useCompass = false;

		// An existing game is only logged. It is then replaced by a new instance, not reused.
		if (game != null) {
			Log.d(logTag, "game already exists");
		}

		game = new HopliteGame(this);

		initialize(game, cfg);

		// This runs after initialize, so the window ends up without FLAG_FULLSCREEN whatever the
		// configuration set.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public final void signIn() {
		// Not implemented
	}

	@Override
	public final void signOut() {
		// Not implemented

	}

	@Override
	public final void showRateDialog() {
		// Not implemented

	}

	@Override
	public final void submitScore(String id, int score, int numGames) {
		// Not implemented
	}

	@Override
	public final void showAchievements() {
		// Not implemented

	}

	@Override
	public final void showLeaderboard() {
		// Not implemented

	}

	@Override
	public final void showAds() {
		// Not implemented
	}

	@Override
	public final void trackEvent(String string) {
		// Not implemented

	}

	@Override
	public final void sendAnalyticsEvent(String string) {
		// Not implemented

	}

	@Override
	public final String getStoreName() {
		return "amazon";
	}

	@Override
	public final String getUserId() {
		// Callers must handle null, because this build has no user identity.
		return null;
	}

	@Override
	public final void sendEmail(String recipient, String subject, String content) {
		// The recipient goes in a ?to= query parameter, not after "mailto:", and each part is
		// escaped.
		String url = "mailto:" + "?to=" + Uri.encode(recipient) + "&subject=" + Uri.encode(subject)
				+ "&body=" + Uri.encode(content);
		Gdx.net.openURI(url);
	}

	@Override
	public final void setAdsVisible(final boolean show) {
		// View changes must happen on the UI thread, so the toggle is posted there instead of
		// running on the calling thread.
		runOnUiThread(new UiToggleRunnable(this, show));
	}

	@Override
	public final void setOrientation(int orientation) { }

	@Override
	public final int getVersionCode() {
		// The result stays -1 when the package lookup fails.
		int versionCode = -1;
		try {
			versionCode = getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Do nothing
		}
		return versionCode;
	}

	@Override
	public final String getVersionName() {
		// The result stays "ERROR" when the package lookup fails.
		String versionName = "ERROR";
		try {
			versionName = getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Do nothing - leave version name as ERROR
		}
		return versionName;
	}

	@Override
	public final String getDeviceInfo(){
		// Each field starts with a newline, so the text begins with a line break and suits being
		// appended to other text.
		return "\nAndroid version = " + Build.VERSION.RELEASE
				+ "\nDevice = " + Build.MODEL
				+ "\nKernel = " + System.getProperty("os.version");
	}

}
