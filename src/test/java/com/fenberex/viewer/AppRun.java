/*
 * Runs the whole app under Robolectric. It starts the content server process and clears the static
 * state one test leaves for the next. It launches FenberexActivity and advances the main looper
 * while the app's own threads run. It also runs logger services, sends LaunchURLAction broadcasts
 * and reads the showing dialog.
 */
package com.fenberex.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import asia.com.amway.scanner.FenberexActivity;
import asia.com.amway.scanner.FenberexMetaioApplicationTemplate;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the app as Android would, against the content server stand-in on this machine. */
public class AppRun {
	static final int PORT = 8765;
	private static Process server;

	/** Starts stubs/server/ContentServer.java on the port of the server strings, unless one answers there. */
	public static synchronized void ensureServer() throws Exception {
		if (listening()) {
			return;
		}
		File java = new File(System.getProperty("java.home"), "bin/java");
		// Runs the server's source file directly with this JVM's java binary, serving
		// stubs/content on PORT, with its output in target/content-server.log.
		server = new ProcessBuilder(java.getPath(), "stubs/server/ContentServer.java", "stubs/content", "" + PORT)
				.redirectErrorStream(true).redirectOutput(new File("target/content-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Polls up to 300 times, 100 ms apart, for about 30 s. If the server never answers, the
		// method still returns, and the first request fails instead.
		for (int i = 0; i < 300 && !listening(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean listening() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("localhost", PORT), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Lets the app's loading and download threads end and their broadcasts reach the run that started them. */
	public static void finish() throws Exception {
		boolean running = true;
		for (int i = 0; i < 20 && running; i++) {
			running = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// Only threads with Java's default Thread-N name are waited on, each for up to 20
				// s.
				if (thread.getName().matches("Thread-\\d+")) {
					running = true;
					thread.join(20000);
				}
			}
			// Draining the main looper afterwards delivers what the threads posted. A round that
			// met any such thread is followed by another, up to 20 rounds.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Clears the static state that one run leaves behind, the broadcast manager of the last application among it. */
	public static void reset() throws Exception {
		finish();
		// LocalBroadcastManager's singleton stays bound to the application it was first made for;
		// clearing its private field makes the next getInstance bind to this test's application.
		java.lang.reflect.Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		// These statics outlive a test in the same JVM and would otherwise carry one run's config,
		// lists and triggers into the next.
		BaseConfig.instance = null;
		BaseConfigXMLHandler.baseConfig = null;
		ChannelListXMLHandler.channelList = null;
		AdRotorXMLHandler.adRotorList = null;
		FenberexXMLHandler.fenberexView = null;
		FenberexXMLHandler.baseConf = null;
		FenberexMetaioApplicationTemplate._globalTriggerView = null;
		FenberexMetaioApplicationTemplate._globalChannelList = null;
		FenberexMetaioApplicationTemplate._globalAdRotorList = null;
	}

	/** The activity's preferences, as getPreferences(MODE_PRIVATE) gives them. */
	public static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("FenberexActivity", Context.MODE_PRIVATE);
	}

	/** Stores the settings that make BaseConfig read the server settings from the preferences. */
	public static android.content.SharedPreferences.Editor storedSettings() {
		return prefs().edit().putString("CodeAppVersion", "1.0.0").putString("BuildAppVersion", "1");
	}

	public static FenberexActivity launch() {
		return Robolectric.buildActivity(FenberexActivity.class).setup().get();
	}

	/** Launches the app and waits until the loading screen has gone and the engine holds the channel. */
	public static FenberexActivity started() throws Exception {
		final FenberexActivity app = launch();
		// The default channel has three triggers, so three loaded geometries mean the channel is
		// in the engine.
		if (!waitFor(() -> app.findViewById(asia.com.amway.scanner.R.id.LoadingScreenLayout).getVisibility() != android.view.View.VISIBLE
				&& ((ARViewActivity) app).mMobileSDK.getLoadedGeometries().capacity() == 3)) {
			// On timeout, the error shows the open dialog's title and message, or else the
			// progress text, so the failure tells where start-up stopped.
			AlertDialog dialog = dialog();
			throw new AssertionError("the app did not start: " + (dialog != null ? title(dialog) + " " + message(dialog)
					: ((android.widget.TextView) app.findViewById(asia.com.amway.scanner.R.id.progressText)).getText()));
		}
		return app;
	}

	/** The trigger of the loaded channel with this coordinate system. */
	public static Fenberex trigger(int cos) {
		return FenberexMetaioApplicationTemplate._globalTriggerView.fenberexHash.get(cos);
	}

	/** Lets the main looper, the app's threads and a second of its clock run until the condition holds. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// Each of up to 1500 rounds moves the looper clock on 100 ms and sleeps 20 ms of real time
		// so that background threads progress.
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Runs the services that the app started, as Android would. */
	public static int runServices() {
		int count = 0;
		Intent intent;
		// Every started service is taken off the queue, but only logger intents are run; the count
		// lets a caller loop until a pass starts nothing more.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (FenberexLoggerService.class.getName().equals(intent.getComponent().getClassName())) {
				Robolectric.buildService(FenberexLoggerService.class, intent).create().get().onHandleIntent(intent);
				count++;
			}
		}
		return count;
	}

	/** Opens a link as the app's touches, movie ends and scans do: a LaunchURLAction broadcast with its URL. */
	public static void open(Context app, String url) {
		android.support.v4.content.LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("LaunchURLAction").putExtra("URL", url));
		// The broadcast is delivered through the main looper, so idling it runs the receivers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a dialog button and lets its handler run. */
	public static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each test of the app runs against the content server, from cleared static state, and lets the app's threads end. */
	public static class Running extends org.junit.rules.ExternalResource {
		@Override
		protected void before() throws Throwable {
			reset();
			ensureServer();
		}

		@Override
		protected void after() {
			try {
				finish();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static AlertDialog dialog() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog is kept even after it closes, so one that is no longer showing reads
		// as null.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	public static CharSequence message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage();
	}

	public static CharSequence title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle();
	}
}
