package it.bravetro.cento;

import android.util.Patterns;

import java.util.Locale;

public class Functions {

	// "mm:ss", as MainActivity splits it at ':' at game over
	public static String convertMillisToMinutesSeconds(long millis) {
		long seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	// "d:hh:mm:ss", the days unpadded since Tournament compares them with "7"
	public static String convertMillisToDaysHoursMinutesSeconds(int millis) {
		int seconds = millis / 1000;
		return String.format(Locale.US, "%d:%02d:%02d:%02d", seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
	}

	// letters and digits only, the characters SetUser keeps from an e-mail
	public static boolean isUsernameValid(String username) {
		return username.matches("[A-Za-z0-9]+");
	}

	// null when the player has several accounts and none was chosen
	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
