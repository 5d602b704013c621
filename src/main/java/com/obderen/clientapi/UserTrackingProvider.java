package com.obderen.clientapi;

/**
 * Sends user data and events to the Obderen user data server.
 */
public interface UserTrackingProvider {

	/**
	 * Posts the user data without blocking the calling thread.
	 */
	void sendUserData(String url, ObderenHttpApiParameters parameters);

	/**
	 * Posts one event and waits for the server's answer.
	 *
	 * @return the server's answer, or null when it could not be sent
	 */
	String sendEventData(String url, ObderenHttpApiParameters parameters);
}
