// Stand-in for Firebase Remote Config's ConfigUpdateListenerRegistration (Remote Config is not served
// by the registry): remove() unregisters the listener it was returned for.
package com.google.firebase.remoteconfig;

public interface ConfigUpdateListenerRegistration {

	void remove();
}
