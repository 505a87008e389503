/*
 * Stand-in for the Scoreloop SDK's leaderboard screen, which no registry serves: the board's
 * scores, result and level, one a line, in a plain TextView.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.scoreloop.client.android.core.model.Score;

public class EntryScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StringBuilder lines = new StringBuilder();
		for (Score score : ScoreloopManagerSingleton.get().board) {
			lines.append(score.getResult()).append(' ').append(score.getLevel()).append('\n');
		}
		TextView view = new TextView(this);
		view.setText(lines);
		setContentView(view);
	}
}
