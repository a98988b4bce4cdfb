// Stand-in for Firebase Remote Config's ConfigUpdateListener (Remote Config is not served by the
// registry): told when a fetch changes values, or of an error.
package com.google.firebase.remoteconfig;

public interface ConfigUpdateListener {

	void onUpdate(ConfigUpdate configUpdate);

	void onError(FirebaseRemoteConfigException error);
}
