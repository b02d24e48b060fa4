// Stand-in for the messaging service's instance id: no token has been issued here, so getToken() is null.
package com.google.firebase.iid;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public String getToken() {
		return null;
	}
}
