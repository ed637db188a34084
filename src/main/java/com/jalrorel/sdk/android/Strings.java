/*
 * Keeps one static, process-wide property table that readFile fills and getProperty reads. Entries
 * build up across readFile calls until reset clears them. setUTFReadMode must be called before
 * readFile to change how the bytes are decoded.
 */
package com.jalrorel.sdk.android;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * The table of properties that the app config is read into. readFile loads KEY=VALUE lines from a
 * class-path resource; in UTF read mode the bytes are read as UTF-8, otherwise one to one.
 */
public final class Strings {
	private static final Hashtable<String, String> properties = new Hashtable<String, String>();
	private static boolean utfReadMode = true;

	private Strings() {
	}

	public static void reset() {
		properties.clear();
	}

	public static void setUTFReadMode(boolean utf) {
		utfReadMode = utf;
	}

	/**
	 * With lengthPrefixed the bytes are in the form DataOutputStream.writeUTF writes; otherwise
	 * they are plain UTF-8.
	 */
	public static String utfBytes2String(byte[] bytes, boolean lengthPrefixed) throws IOException {
		if (lengthPrefixed)
			return new DataInputStream(new ByteArrayInputStream(bytes)).readUTF();
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * The last three arguments are unused; the only caller passes null.
	 */
	public static void readFile(String name, Object unused1, Object unused2, Object unused3) throws IOException {
		// A name starting with '/' is looked up from the class-path root, otherwise relative to
		// this class's package.
		InputStream input = Strings.class.getResourceAsStream(name);
		if (input == null)
			throw new FileNotFoundException(name);
		BufferedReader reader = new BufferedReader(new InputStreamReader(input,
				utfReadMode ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				int separator = line.indexOf('=');
				// Lines with no '=' or with '=' first are skipped. Only the first '=' splits, so '
				// A = b=c ' stores key A with value b=c. A repeated key replaces the earlier
				// value.
				if (separator > 0)
					properties.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
			}
		} finally {
			reader.close();
		}
	}

	public static String getProperty(String key) {
		return properties.get(key);
	}

	public static boolean getProperty(String key, boolean defaultValue) {
		String value = properties.get(key);
		// parseBoolean gives true only for "true" in any letter case, so a value such as yes reads
		// as false.
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}
