/*
 * Stand-in for the Scoreloop SDK's Score, which no registry serves: a result with its level.
 */
package com.scoreloop.client.android.core.model;

import java.util.Map;

public class Score {

	private final Double result;
	private Integer level;

	/**
	 * Context is dropped here; the SDK's Score keeps it.
	 */
	public Score(Double result, Map<String, Object> context) {
		this.result = result;
	}

	public Double getResult() {
		return result;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	/** The stand-in's board has no modes: the mode is not kept. */
	public void setMode(Integer mode) {
	}
}
