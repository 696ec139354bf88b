/*
 * Discovers implementations in the META-INF/services style. Every resource named after the type's
 * binary name is read for class names, and each name is loaded and created through its no-argument
 * constructor. Resource URLs already read are kept in a static set shared by all calls, so a
 * repeated call for the same type and loader reads no files and returns an empty set unless new
 * resources have appeared.
 */
package app.registry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class ServiceFinder {

	private static final Set<String> loadedUrls = new HashSet();

	public static <T> Set<T> loadServices(Class<T> type, ClassLoader loader) {
		if (loader != null) {
			Set<T> services = new HashSet();
			String fullName = "META-INF/services/" + type.getName();
			Set<String> serviceClassNames = new HashSet<String>();
			try {
				Enumeration<URL> resources = loader.getResources(fullName);
				while (resources.hasMoreElements()) {
					URL url = resources.nextElement();
					if (loadedUrls.contains(url.toString())) {
						continue;
					}
					readServiceFile(url, serviceClassNames);
					// A URL is recorded only after its read succeeds, so a URL whose read threw is
					// tried again on the next call.
					loadedUrls.add(url.toString());
				}
			} catch (Throwable ignored) {
			}
			for (String className : serviceClassNames) {
				try {
					Class clazz = loader.loadClass(className);
					// Classes that fail to load or construct are skipped without any report.
					Object service = clazz.newInstance();
					services.add((T) service);
				} catch (Exception ignored) {
				}
			}
			return services;
		}
		return Collections.emptySet();
	}

	public static void readServiceFile(URL url, Set<String> names)
			throws IOException {
		BufferedReader reader = null;
		InputStream stream = null;
		try {
			stream = url.openStream();
			reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Text from '#' onward is a comment, blank lines are dropped, and the set removes
				// duplicate names.
				int i = line.indexOf('#');
				if (i >= 0) {
					line = line.substring(0, i);
				}
				line = line.trim();
				if (line.length() != 0) {
					names.add(line);
				}
			}
		} finally {
			IoUtils.closeQuietly(reader);
			IoUtils.closeQuietly(stream);
		}
	}
}
