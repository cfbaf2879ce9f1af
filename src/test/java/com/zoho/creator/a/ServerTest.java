package com.zoho.creator.a;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zoho.creator.jframework.TestServer;
import com.zoho.creator.jframework.ZOHOCreator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The screens' tests: a server stand-in for each test class, and waiting for the app to settle. */
public abstract class ServerTest {

	static TestServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new TestServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** What the start sets up, and the demo user signed in. */
	static void signInDemo() throws Exception {
		ZOHOCreator.setRecordsDBHelper(new RecordsDBHelper(RuntimeEnvironment.getApplication()));
		ZOHOCreator.setDeviceAndAppDetails("1.0", "Robolectric", RuntimeEnvironment.getApplication());
		server.signIn();
		MobileUtil.setOpenURLValueCustomAction(false);
	}

	/**
	 * Runs the main looper until no background task is left and nothing is due on it within 2 s,
	 * 40 s of looper time at most.
	 */
	static void settle() throws InterruptedException {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int quiet = 0, i = 0; quiet < 5 && i < 400; i++) {
			looper.idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			long next = looper.getNextScheduledTaskTime().toMillis();
			boolean idle = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && looper.isIdle()
					&& (next == 0 || next - SystemClock.uptimeMillis() > 2000);
			quiet = idle ? quiet + 1 : 0;
		}
	}

	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}
}
