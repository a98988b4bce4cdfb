// Stand-in for Firebase App Check's debug provider factory (see FirebaseAppCheck).
package com.google.firebase.appcheck.debug;

import com.google.firebase.appcheck.AppCheckProviderFactory;

public final class DebugAppCheckProviderFactory implements AppCheckProviderFactory {

	private static final DebugAppCheckProviderFactory INSTANCE = new DebugAppCheckProviderFactory();

	private DebugAppCheckProviderFactory() {
	}

	public static DebugAppCheckProviderFactory getInstance() {
		return INSTANCE;
	}
}
