/*
 * Delegates to ObderenClientImpl.post, which blocks until the answer arrives; the answer is
 * discarded here.
 */
package com.obderen.clientapi;

/**
 * Posts the install tracking parameters; its caller runs it off the main thread.
 */
public class InstallAdProviderImpl implements InstallAdProvider {

	@Override
	public void sendObderenInstall(String url, ObderenHttpApiParameters parameters) {
		ObderenClientImpl.post(url, parameters);
	}
}
