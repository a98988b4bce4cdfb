// Stand-in for Firebase Remote Config, which the registry does not serve and whose values live on
// the maker's Firebase project. Defaults come from the app's defaults XML resource; "fetched" values
// come from a local .properties file (key=value lines) named by the Java system property
// obvevia.remoteConfigFile. No such file means nothing is fetched and the defaults stay.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

public final class FirebaseRemoteConfig {

	private static final String FILE_PROPERTY = "obvevia.remoteConfigFile";

	private static FirebaseRemoteConfig instance;

	private final Context context;
	private final List<ConfigUpdateListener> listeners = new ArrayList<>();
	private Map<String, String> defaults = new HashMap<>();
	private Map<String, String> active = new HashMap<>();
	/** Values fetched but not yet activated; null when there are none. */
	private Map<String, String> fetched;

	private FirebaseRemoteConfig(Context context) {
		this.context = context;
	}

	/**
	 * One instance per running Application, as there is no FirebaseApp to take a Context from (a
	 * new Application, as in each Robolectric test, starts with fresh values).
	 */
	public static synchronized FirebaseRemoteConfig getInstance() {
		Context application;
		try {
			application = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No application to read Remote Config defaults with", e);
		}
		if (application == null) {
			throw new IllegalStateException("No application to read Remote Config defaults with");
		}
		if (instance == null || instance.context != application) {
			instance = new FirebaseRemoteConfig(application);
		}
		return instance;
	}

	/** Replaces the defaults with the entries of a defaults XML resource (&lt;defaultsMap&gt;&lt;entry&gt;&lt;key/&gt;&lt;value/&gt;). */
	public Task<Void> setDefaultsAsync(int resourceId) {
		Map<String, String> parsed = new HashMap<>();
		XmlResourceParser parser = context.getResources().getXml(resourceId);
		try {
			String tag = null;
			String key = null;
			String value = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
					if ("value".equals(tag)) {
						value = "";
					}
				} else if (event == XmlPullParser.TEXT) {
					if ("key".equals(tag)) {
						key = parser.getText();
					} else if ("value".equals(tag)) {
						value = parser.getText();
					}
				} else if (event == XmlPullParser.END_TAG) {
					if ("entry".equals(parser.getName())) {
						if (key != null && value != null) {
							parsed.put(key, value);
						}
						key = null;
						value = null;
					}
					tag = null;
				}
			}
		} catch (XmlPullParserException | IOException e) {
			return Tasks.forException(new FirebaseRemoteConfigException("Reading the defaults XML failed", e));
		} finally {
			parser.close();
		}
		synchronized (this) {
			defaults = parsed;
		}
		return Tasks.forResult(null);
	}

	/** Reads the values file, activates it, and resolves to true if the active values changed. */
	public Task<Boolean> fetchAndActivate() {
		String path = System.getProperty(FILE_PROPERTY);
		Map<String, String> values = null;
		if (path != null && new File(path).isFile()) {
			Properties properties = new Properties();
			try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
				properties.load(reader);
			} catch (IOException e) {
				FirebaseRemoteConfigException error =
						new FirebaseRemoteConfigException("Reading " + path + " failed", e);
				for (ConfigUpdateListener listener : listenersCopy()) {
					listener.onError(error);
				}
				return Tasks.forException(error);
			}
			values = new HashMap<>();
			for (String name : properties.stringPropertyNames()) {
				values.put(name, properties.getProperty(name));
			}
		}
		Set<String> changedKeys;
		synchronized (this) {
			if (values != null) {
				fetched = values;
			}
			changedKeys = activateFetched();
		}
		if (!changedKeys.isEmpty()) {
			ConfigUpdate update = new ConfigUpdate(changedKeys);
			for (ConfigUpdateListener listener : listenersCopy()) {
				listener.onUpdate(update);
			}
		}
		return Tasks.forResult(!changedKeys.isEmpty());
	}

	/** Activates values fetched earlier; resolves to true if the active values changed. */
	public Task<Boolean> activate() {
		Set<String> changedKeys;
		synchronized (this) {
			changedKeys = activateFetched();
		}
		return Tasks.forResult(!changedKeys.isEmpty());
	}

	/** The active value, else the default, else "". */
	public synchronized String getString(String key) {
		if (active.containsKey(key)) {
			return active.get(key);
		}
		String value = defaults.get(key);
		return value != null ? value : "";
	}

	public ConfigUpdateListenerRegistration addOnConfigUpdateListener(ConfigUpdateListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
		return () -> {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		};
	}

	private Set<String> activateFetched() {
		Set<String> changedKeys = new HashSet<>();
		if (fetched == null) {
			return changedKeys;
		}
		Set<String> keys = new HashSet<>(active.keySet());
		keys.addAll(fetched.keySet());
		for (String key : keys) {
			if (!Objects.equals(active.get(key), fetched.get(key))) {
				changedKeys.add(key);
			}
		}
		active = fetched;
		fetched = null;
		return changedKeys;
	}

	private List<ConfigUpdateListener> listenersCopy() {
		synchronized (listeners) {
			return new ArrayList<>(listeners);
		}
	}
}
