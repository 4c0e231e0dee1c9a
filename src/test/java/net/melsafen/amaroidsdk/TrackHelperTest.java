/*
 * Robolectric tests that run the server program as a child process and check each POST body it
 * prints. startServer waits for the "listening" banner, then a reader thread feeds every later
 * line into one shared queue. Each test calls TrackHelper and takes the next line with next().
 * Because the queue and process outlive single tests, a body left unread by one test would be read
 * by the next.
 */
package net.melsafen.amaroidsdk;

import static org.junit.Assert.*;

import android.app.*;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.io.*;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackHelperTest {

	@TrackName("Home")
	public static class HomeActivity extends Activity {}

	@TrackName("Detail")
	public static class DetailFragment extends android.support.v4.app.Fragment {}

	/**
	 * Expects the amaroidId resource to resolve to "sample-app" here.
	 */
	static final String APP = "amaroidId=sample-app&type=", PAGE = APP + "pageview&page=";
	static final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
	static Process server;
	Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		// The relative path makes these tests depend on the working directory holding the stubs
		// folder.
		server = new ProcessBuilder("java", "stubs/AmaroidServer.java").start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// If the process exits before printing, readLine gives null and this line throws.
		assertTrue(out.readLine().contains("listening"));
		new Thread(() -> out.lines().forEach(lines::add)).start();
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	static String next() throws Exception {
		// Gives null after 20 seconds, so a lost post fails the assertion instead of hanging the
		// run.
		return lines.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void pushEvent() throws Exception {
		TrackHelper.trackEvent(context, 42L, "open", "news/7", "tap & go");
		assertEquals(APP + "event&pushId=42&pushAction=open&pushTarget=news%2F7&userAction=tap%20%26%20go", next());
	}

	@Test
	public void fatalException() throws Exception {
		TrackHelper.trackFatalException(context, new IllegalStateException("boom"));
		// "IllegalStateException: boom" then newline, tab and "at" appear as %3A%20, %0A and %09.
		assertTrue(next().startsWith(APP + "exception&exception=java.lang.IllegalStateException%3A%20boom%0A%09at"));
	}

	@Test
	public void pageViews() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TrackHelper.trackViewSubject(context, home);
		assertEquals(PAGE + "Home", next());
		ListFragment list = new ListFragment();
		home.getFragmentManager().beginTransaction().add(list, "list").commitNow();
		TrackHelper.trackViewSubject(context, list);
		// An unannotated framework fragment is named after its class and prefixed by its
		// activity's name plus "#" (%23).
		assertEquals(PAGE + "Home%23ListFragment", next());
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DetailFragment detail = new DetailFragment();
		activity.getSupportFragmentManager().beginTransaction().add(detail, "detail").commit();
		// commit() is asynchronous; running pending transactions attaches the fragment to its
		// activity before it is tracked.
		activity.getSupportFragmentManager().executePendingTransactions();
		TrackHelper.trackViewSubject(context, detail);
		assertEquals(PAGE + "FragmentActivity%23Detail", next());
	}

	@Test
	public void invalidSubjectsAreRejected() {
		// A fragment added to no activity and a plain object must both raise
		// IllegalArgumentException.
		for(Object subject : new Object[] {new Fragment(), new Object()}) {
			try {
				TrackHelper.trackViewSubject(context, subject);
				fail();
			} catch(IllegalArgumentException expected) {}
		}
	}

	@Test
	public void onlyFatalExceptionLetsFailuresThrough() {
		TrackHelper.trackEvent(null, 1L, "open", "x", "tap");
		// A null context in trackEvent is expected to be logged under "Amaroid", not thrown.
		assertEquals("Unable to Track Event", ShadowLog.getLogsForTag("Amaroid").get(0).msg);
		try {
			TrackHelper.trackFatalException(null, new Exception());
			fail();
		} catch(NullPointerException expected) {}
	}
}
