/*
 * Robolectric tests of the leaderboard calls on BrirozaCoreActivity against the in-memory
 * Scoreloop manager. Opening the board asks for the terms of service until they are accepted, and
 * scores reach the board only after that. EntryScreenActivity renders the board as lines of result
 * and level, which the tests compare as text.
 */
package com.briroza.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

	private BrirozaCoreActivity activity;

	@Before
	public void setUp() throws Exception {
		// The manager lives as long as the process: each test starts with a new one.
		Field instance = ScoreloopManagerSingleton.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		activity = Robolectric.buildActivity(BrirozaCoreActivity.class).setup().get();
	}

	/**
	 * Opens the leaderboard, answers the terms prompt with the given button and returns the
	 * activity started afterwards, or null when none was started.
	 */
	private Intent answerTerms(int button) {
		BrirozaCoreActivity.showLeaderBoard();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Builds the board screen from the started intent and returns the text of its single TextView.
	 */
	private String board(Intent started) {
		EntryScreenActivity screen = Robolectric.buildActivity(EntryScreenActivity.class, started).setup().get();
		ViewGroup content = screen.findViewById(android.R.id.content);
		return ((TextView) content.getChildAt(0)).getText().toString();
	}

	@Test
	public void leaderboardAsksForTermsThenOpens() {
		assertNull(answerTerms(AlertDialog.BUTTON_NEGATIVE));
		Intent started = answerTerms(AlertDialog.BUTTON_POSITIVE);
		assertEquals(EntryScreenActivity.class.getName(), started.getComponent().getClassName());

		// Clearing the recorded dialogs makes the null check prove that a user who has accepted
		// gets no new prompt.
		ShadowAlertDialog.reset();
		BrirozaCoreActivity.showLeaderBoard();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(EntryScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void submittedScoreShowsOnTheBoard() {
		answerTerms(AlertDialog.BUTTON_POSITIVE);

		BrirozaCoreActivity.SubmitScore(1200, 0);
		BrirozaCoreActivity.SubmitScore(3, 1);
		BrirozaCoreActivity.showLeaderBoard();
		// Result 1200 from mode 0 and level 3 from mode 1 form one entry; the Double result prints
		// as 1200.0.
		assertEquals("1200.0 3\n", board(shadowOf(activity).getNextStartedActivity()));
	}

	@Test
	public void scoreRulesResetIgnoreOtherModesAndWaitForTerms() {
		BrirozaCoreActivity.SubmitScore(500, 0);
		BrirozaCoreActivity.SubmitScore(2, 1);
		answerTerms(AlertDialog.BUTTON_POSITIVE);

		// Scores 500 and 2, given before acceptance, never appear. Then 700 and 1 give 700.0 1,
		// the 900 from mode 2 is dropped, and 5 gives 0.0 5, so the result resets to 0 after each
		// mode-1 submission.
		BrirozaCoreActivity.SubmitScore(700, 0);
		BrirozaCoreActivity.SubmitScore(1, 1);
		BrirozaCoreActivity.SubmitScore(900, 2);
		BrirozaCoreActivity.SubmitScore(5, 1);
		BrirozaCoreActivity.showLeaderBoard();
		assertEquals("700.0 1\n0.0 5\n", board(shadowOf(activity).getNextStartedActivity()));
	}
}
