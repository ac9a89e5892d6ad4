/*
 * Pairs one of four int type codes with a time string. type is reached only through its accessors,
 * while timeValue is also public.
 */
package com.dorrador.tracknblog.api.models;

public class TimeStatus {
	public final static int WINDOW_OPEN = 0;
	public final static int TASK_TIME_BEFORE = 1;
	public final static int TASK_TIME_AFTER = 2;
	public final static int COMPLETE = 3;

	/**
	 * Starts at 0, which is WINDOW_OPEN. setType accepts any int, not only the four constants.
	 */
	private int type;
	public String timeValue;

	public String getTimeValue() {
		return timeValue;
	}

	public int getType() {
		return type;
	}

	public void setTimeValue(String _timeValue) {
		timeValue = _timeValue;
	}

	public void setType(int _type) {
		type = _type;
	}
}
