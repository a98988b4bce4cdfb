// Stand-in for Firebase App Check, whose tokens come from Google's attestation service (Play
// Integrity), which cannot be reached here. Once a provider factory is installed it hands out a
// random opaque token that stays valid for an hour and is then replaced.
package com.google.firebase.appcheck;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public final class FirebaseAppCheck {

	private static final long TOKEN_TTL_MILLIS = 60L * 60L * 1000L;
	private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();

	private final SecureRandom random = new SecureRandom();
	private AppCheckProviderFactory providerFactory;
	private AppCheckToken token;

	private FirebaseAppCheck() {
	}

	public static FirebaseAppCheck getInstance() {
		return INSTANCE;
	}

	public synchronized void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
		if (factory != providerFactory) {
			providerFactory = factory;
			token = null;
		}
	}

	/** The cached token while it is valid (unless forceRefresh), else a new one. */
	public synchronized Task<AppCheckToken> getAppCheckToken(boolean forceRefresh) {
		if (providerFactory == null) {
			return Tasks.forException(new IllegalStateException("No App Check provider factory installed"));
		}
		long now = System.currentTimeMillis();
		if (forceRefresh || token == null || token.getExpireTimeMillis() <= now) {
			byte[] bytes = new byte[24];
			random.nextBytes(bytes);
			StringBuilder value = new StringBuilder();
			for (byte b : bytes) {
				value.append(String.format("%02x", b));
			}
			token = new AppCheckToken(value.toString(), now + TOKEN_TTL_MILLIS);
		}
		return Tasks.forResult(token);
	}
}
