/*
 * Stand-in for the Scoreloop SDK's manager, a leaderboard service that no registry serves: one
 * manager in memory that keeps the user's answer to the terms of service, the local scores and
 * the board they are submitted to.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.core.model.Score;

import java.util.ArrayList;
import java.util.List;

public class ScoreloopManagerSingleton {

	private static ScoreloopManagerSingleton instance;

	private boolean termsAccepted;
	private final List<Score> localScores = new ArrayList<Score>();
	final List<Score> board = new ArrayList<Score>();

	public static ScoreloopManagerSingleton get() {
		if (instance == null) {
			instance = new ScoreloopManagerSingleton();
		}
		return instance;
	}

	/** The game passes no continuation: the answer is the return value. */
	public boolean userRejectedTermsOfService(Continuation<Boolean> continuation) {
		return !termsAccepted;
	}

	public void askUserToAcceptTermsOfService(Activity activity, final Continuation<Boolean> continuation) {
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				termsAccepted = (which == DialogInterface.BUTTON_POSITIVE);
				continuation.withValue(termsAccepted, null);
			}
		};
		new AlertDialog.Builder(activity)
			.setTitle("Terms of service")
			.setMessage("Do you accept the terms of service of the leaderboard?")
			.setCancelable(false)
			.setPositiveButton("Accept", answer)
			.setNegativeButton("Decline", answer)
			.show();
	}

	public void onGamePlayEnded(Score score, Boolean challenge) {
		localScores.add(score);
	}

	/**
	 * Scores only join the in-memory board here; the SDK submits them to the Scoreloop server.
	 */
	public void submitLocalScores(Runnable callback) {
		board.addAll(localScores);
		localScores.clear();
		if (callback != null) {
			callback.run();
		}
	}
}
