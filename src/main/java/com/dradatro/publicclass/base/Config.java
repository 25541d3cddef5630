package com.dradatro.publicclass.base;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Settings from config.properties on the class path. A JVM system property of the same name
 * overrides the file, so a run or a test can point every endpoint elsewhere.
 */
public class Config {
	private static final Properties props = new Properties();

	static {
		try {
			InputStream in = Config.class.getResourceAsStream("/config.properties");
			if (in != null) {
				props.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			}
		} catch (Exception ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

	/**
	 * @return the value, or null when neither a system property nor the file has it
	 */
	public static String get(String name) {
		return System.getProperty(name, props.getProperty(name));
	}
}
