// Stand-in for Firebase App Check's provider factory type (see FirebaseAppCheck): which attestation
// the tokens would come from.
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
}
