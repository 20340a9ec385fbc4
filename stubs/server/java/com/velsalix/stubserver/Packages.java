// Part of stubs/server, the stand-in for the app's backend, which can't be had (see StubServer).
package com.velsalix.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds the files the app downloads: SQLite databases (through org.xerial's sqlite-jdbc) and zip
 * packages of named entries.
 */
public final class Packages {
	private Packages() {
	}

	/** A new SQLite database in a temporary file; close() hands back its bytes. */
	public static class Sqlite implements AutoCloseable {
		private final File file;
		private final Connection connection;

		public Sqlite() throws Exception {
			file = File.createTempFile("stub", ".sqlite");
			connection = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file.getAbsolutePath(), new Properties());
		}

		public Sqlite exec(String sql, Object... values) throws Exception {
			try (PreparedStatement statement = connection.prepareStatement(sql)) {
				for (int i = 0; i < values.length; i++) {
					statement.setObject(i + 1, values[i]);
				}
				statement.execute();
			}
			return this;
		}

		public byte[] bytes() throws Exception {
			connection.close();
			byte[] bytes = Files.readAllBytes(file.toPath());
			file.delete();
			return bytes;
		}

		@Override
		public void close() throws Exception {
			if (!connection.isClosed()) {
				connection.close();
			}
			file.delete();
		}
	}

	/** A zip of the entries, in their order. */
	public static byte[] zip(Map<String, byte[]> entries) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(e.getKey()));
				zip.write(e.getValue());
				zip.closeEntry();
			}
		}
		return out.toByteArray();
	}
}
