/*
 * Lists the states of a registration and maps the API's status keys onto them.
 */
package com.dorrador.tracknblog.api.models;

public enum ConfirmationStatus {
	REGISTERED,
	MISSING_REQUIREMENTS,
	WAITING_LIST,
	QUALIFIED,
	WAITING_FOR_PAYMENT,
	PAY_WARNING,
	IN_PROGRESS,
	CONFIRMED,
	WILDCARD,
	TEAM_PILOT,
	CANCELLED,
	VERIFIED,;

	/**
	 * Matching is case-sensitive. Any key not listed, "verified" included, falls through to
	 * VERIFIED, and a null key throws NullPointerException at the switch. "2d_warn" gives
	 * PAY_WARNING and "waiting_payment" gives WAITING_FOR_PAYMENT.
	 */
	public static ConfirmationStatus getConfirmationStatus(String statusKey) {
		switch (statusKey) {
		case "registered":
			return REGISTERED;
		case "missing_requirements":
			return MISSING_REQUIREMENTS;
		case "qualified":
			return QUALIFIED;
		case "waiting_payment":
			return WAITING_FOR_PAYMENT;
		case "wildcard":
			return WILDCARD;
		case "team_pilot":
			return TEAM_PILOT;
		case "confirmed":
			return CONFIRMED;
		case "in_progress":
			return IN_PROGRESS;
		case "2d_warn":
			return PAY_WARNING;
		case "cancelled":
			return CANCELLED;
		case "waiting_list":
			return WAITING_LIST;
		}
		return VERIFIED;
	}

}
