/*
 * Pins the string formats, padding and validation rules of Functions with worked values, including
 * the truncation of leftover milliseconds and the empty and null inputs.
 */
package it.bravetro.cento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FunctionsTest {

	@Test
	public void minutesSecondsArePaddedAndDropTheMillis() {
		assertEquals("02:30", Functions.convertMillisToMinutesSeconds(150000));
		// 999 ms truncates to 0 seconds, so nothing rounds up.
		assertEquals("00:00", Functions.convertMillisToMinutesSeconds(999));
		// 299999 ms is 299 whole seconds, which is 4 minutes and 59 seconds.
		assertEquals("04:59", Functions.convertMillisToMinutesSeconds(299999));
		assertEquals("05:00", Functions.convertMillisToMinutesSeconds(300000));
	}

	@Test
	public void daysAreUnpaddedAndTheRestPadded() {
		// 93784000 ms is 93784 s, which is 1 day (86400 s) with 7384 s left: 2 h, 3 min and 4 s.
		assertEquals("1:02:03:04", Functions.convertMillisToDaysHoursMinutesSeconds(93784000));
		assertEquals("0:00:00:59", Functions.convertMillisToDaysHoursMinutesSeconds(59999));
		assertEquals("0:23:59:59", Functions.convertMillisToDaysHoursMinutesSeconds(86399000));
		// 604800 s is exactly seven days, with the day field left unpadded.
		assertEquals("7:00:00:00", Functions.convertMillisToDaysHoursMinutesSeconds(604800000));
	}

	@Test
	public void namesAreLettersAndDigitsOnly() {
		assertTrue(Functions.isUsernameValid("Anna1984"));
		assertTrue(Functions.isUsernameValid("x"));
		// The pattern needs at least one character, so an empty name fails.
		assertFalse(Functions.isUsernameValid(""));
		assertFalse(Functions.isUsernameValid("anna b"));
		assertFalse(Functions.isUsernameValid("anna.b"));
	}

	@Test
	public void emailsMustBeAddresses() {
		assertTrue(Functions.isEmailValid("anna.b@example.com"));
		assertFalse(Functions.isEmailValid("anna.b"));
		assertFalse(Functions.isEmailValid(""));
		// Null is rejected before the matcher is reached.
		assertFalse(Functions.isEmailValid(null));
	}
}
