/*
 * Sends analytics events to a server by HTTP POST. Each public method starts a query with the
 * app's amaroidId and an event type through event(), adds its own parameters, and passes the
 * builder to submit(). submit() reads the server URL and encodes the body on the calling thread,
 * then posts from a new thread. The class keeps no state, so calls need no order and the one
 * shared instance serves every caller.
 */
package net.melsafen.amaroidsdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Amaroid {

	/**
	 * Created eagerly when the class loads; with no fields to guard, sharing it across threads is
	 * harmless.
	 */
	private static final Amaroid instance = new Amaroid();

	public static Amaroid getInstance() {
		return instance;
	}

	public void submitEvent(Context context, Long pushId, String pushAction, String pushTarget, String userAction) {
		// pushId goes through String.valueOf(Object), so a null Long is sent as the text "null"
		// rather than failing.
		submit(context, event(context, "event").appendQueryParameter("pushId", String.valueOf(pushId))
				.appendQueryParameter("pushAction", pushAction).appendQueryParameter("pushTarget", pushTarget)
				.appendQueryParameter("userAction", userAction));
	}

	public void submitEventException(Context context, Throwable throwable) {
		// The whole multi-line trace becomes one parameter; its newlines and tabs are
		// percent-encoded as %0A and %09.
		submit(context, event(context, "exception").appendQueryParameter("exception", Log.getStackTraceString(throwable)));
	}

	public void submitEventPageView(Context context, String className) {
		submit(context, event(context, "pageview").appendQueryParameter("page", className));
	}

	private Uri.Builder event(Context context, String type) {
		// The builder has no scheme or host and is used only for its query, so amaroidId and type
		// always lead the body in that order.
		return new Uri.Builder().appendQueryParameter("amaroidId", context.getString(R.string.amaroidId)).appendQueryParameter("type", type);
	}

	// Posts the event form-encoded off the caller's thread; a failed post is logged, not retried.
	private void submit(Context context, Uri.Builder event) {
		final String server = context.getString(R.string.amaroidServer);
		// Uri encoding gives "news%2F7" for "news/7" and "tap%20%26%20go" for "tap & go", with
		// spaces as %20, not "+".
		final String body = event.build().getEncodedQuery();
		new Thread() {
			@Override
			public void run() {
				try {
					// A fresh connection per event; writing to its output stream with doOutput set
					// makes HttpURLConnection send a POST.
					HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					connection.getInputStream().close(); // throws when the server answers an error
				} catch(Exception ex) {
					// Any failure, including a malformed server URL, ends here; the event is
					// dropped and the thread exits.
					Log.e("Amaroid", "Unable to Submit Event", ex);
				}
			}
		}.start();
	}
}
