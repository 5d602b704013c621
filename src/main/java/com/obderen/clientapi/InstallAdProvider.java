/*
 * One method; InstallAdProviderImpl posts the parameters form-encoded to the given URL.
 */
package com.obderen.clientapi;

/**
 * Reports an install that came from an Obderen ad to the install tracking server.
 */
public interface InstallAdProvider {

	void sendObderenInstall(String url, ObderenHttpApiParameters parameters);
}
