/*
 * Stand-in for the Google Play licensing library (com.google.android.vending.licensing), which is
 * not served: only what the downloader service calls. A licence is granted only by a response
 * from Google Play's licence server, signed with the key matching the app's public key; that
 * server can't be had here, so no response ever comes and every check is refused.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback
{
	void dontAllow();
}
