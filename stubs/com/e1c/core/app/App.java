/*
 * Replacement of the maker's base library com.e1c.core.app: only the members this project calls.
 * Application-wide settings: which class implements an extensible class, and where resources come
 * from (the class path).
 */
package com.e1c.core.app;

import com.e1c.base.exception.UncheckedError;
import com.e1c.base.resources.IResource;

import java.io.FileNotFoundException;
import java.io.InputStream;

public final class App {

	private static final Settings settings = new Settings();

	private App() {
	}

	public static Settings settings() {
		return settings;
	}

	public static final class Settings {

		private final ResourceReader resourceReader = new ResourceReader();

		/**
		 * The class to create for base: the one named by the system property of base's full name,
		 * or base itself when the property is not set.
		 */
		public <T> Class<? extends T> findExtension(Class<T> base) {
			String name = System.getProperty(base.getName());
			if (name == null || name.isEmpty())
				return base;
			try {
				return Class.forName(name).asSubclass(base);
			} catch (ClassNotFoundException e) {
				throw UncheckedError.wrapError(e);
			}
		}

		public ResourceReader getResourceReader() {
			return resourceReader;
		}
	}

	/** Reads resources by their class-path name, e.g. "org/apache/lucene/analysis/bg/stopwords.txt". */
	public static final class ResourceReader {

		public IResource getResource(String name) {
			return () -> {
				InputStream in = App.class.getClassLoader().getResourceAsStream(name);
				if (in == null)
					throw new FileNotFoundException("Resource not found: " + name);
				return in;
			};
		}
	}
}
