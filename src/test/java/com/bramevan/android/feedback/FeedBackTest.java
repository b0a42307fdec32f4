/*
 * Drives the feedback screen reached from the Launcher menu. It checks the character counter and
 * clear control, the refusal to send empty text, a successful send, and the failure toast when the
 * server is stopped. The StandInRule field gives each test a server that counts hits per path and
 * writes stored feedback to a file. Its waitFor helper polls for results of the background send.
 */
package com.bramevan.android.feedback;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bramevan.android.R;
import com.bramevan.android.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.List;

import standin.StandInServer;

import static com.bramevan.android.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Menu -> Feedback -> the text goes to the stand-in server, which stores it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedBackTest {
	@Rule
	public StandInRule standIn = new StandInRule();
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Resolves the menu entry to an Intent, checks that it targets FeedBackActivity, then fully
	 * sets up that activity, so every test starts from the menu route.
	 */
	private FeedBackActivity openFromMenu() {
		Intent intent = StandInRule.openMenuItem(R.string.menu_feedback);
		assertEquals(FeedBackActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
	}

	@Test
	public void sentFeedbackIsStoredByTheServer() throws Exception {
		FeedBackActivity activity = openFromMenu();
		EditText content = (EditText) activity.findViewById(R.id.feedback_content);
		TextView counter = (TextView) activity.findViewById(R.id.feedback_text_limit);
		View clear = activity.findViewById(R.id.feedback_delete);

		content.setText("draft");
		// "draft" has 5 characters, so the counter reads 5 against the limit of 300.
		assertEquals("5/300", counter.getText().toString());
		assertEquals(View.VISIBLE, clear.getVisibility());
		activity.findViewById(R.id.feedback_delete_layout).performClick();
		assertEquals("", content.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());
		assertEquals(View.GONE, counter.getVisibility());

		// Empty content is refused locally: the test expects a toast and zero hits on the feedback
		// path.
		activity.findViewById(R.id.btn_right).performClick();
		assertEquals(app.getString(R.string.userfeedback_no_text), ShadowToast.getTextOfLatestToast());
		assertEquals(0, standIn.server.hits(StandInServer.FEEDBACK_PATH));

		// Non-ASCII text and an ampersand check that the content reaches the stored JSON record
		// unchanged.
		content.setText("文件夹很好用 & fast");
		((EditText) activity.findViewById(R.id.feedback_mail_address)).setText("me@example.org");
		activity.findViewById(R.id.btn_right).performClick();
		assertTrue(waitFor(activity::isFinishing));
		assertEquals(app.getString(R.string.userfeedback_success), ShadowToast.getTextOfLatestToast());
		List<String> stored = Files.readAllLines(standIn.server.feedbackFile());
		// One stored line for the one accepted send; versionId is expected to be the app's 1.0.0.
		assertEquals(1, stored.size());
		assertTrue(stored.get(0), stored.get(0).contains("\"content\":\"文件夹很好用 & fast\"")
				&& stored.get(0).contains("\"email\":\"me@example.org\"") && stored.get(0).contains("\"versionId\":\"1.0.0\""));
		// No log message may contain the email's domain or part of the content, so the user's text
		// stays out of the log.
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			assertFalse(log.msg, log.msg.contains("example.org") || log.msg.contains("fast"));
		}
	}

	@Test
	public void aServerThatCannotBeReachedGivesTheNetworkToast() throws Exception {
		FeedBackActivity activity = openFromMenu();
		// The server is stopped after the activity is built, so only the send fails; the activity
		// must stay open and show the network toast.
		standIn.server.stop();
		((EditText) activity.findViewById(R.id.feedback_content)).setText("hello");
		activity.findViewById(R.id.btn_right).performClick();
		String failed = app.getString(R.string.network_exception);
		assertTrue(waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(activity.isFinishing());
	}
}
