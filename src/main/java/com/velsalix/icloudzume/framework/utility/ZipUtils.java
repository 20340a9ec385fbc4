/*
 * Zips a collection of files into one archive and extracts an archive into a folder, both
 * streaming data through copy with 8192-byte buffers. zipFiles stores each file at the archive's
 * top level under its bare name, while upZipFile rebuilds folders from the entry paths.
 */
package com.velsalix.icloudzume.framework.utility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * @ProductName: iCloudZUME
 * @Description: 压缩与解压
 */

public class ZipUtils {

	private static final int BUFF_SIZE = 8192;

	/**
	 * Puts the files into a new zip at zipFile, each under its own name at the top of the archive.
	 */
	public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {
		ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipFile), BUFF_SIZE));
		try {
			for (File resFile : resFileList) {
				// Only the file name is kept, not its path, so two files with the same name make
				// ZipOutputStream throw a ZipException for the duplicate entry.
				zipOut.putNextEntry(new ZipEntry(resFile.getName()));
				InputStream in = new BufferedInputStream(new FileInputStream(resFile), BUFF_SIZE);
				copy(in, zipOut);
				in.close();
				zipOut.closeEntry();
			}
		} finally {
			// Closing writes the archive's central directory; without it the zip file cannot be
			// read.
			zipOut.close();
		}
	}

	/**
	 * Extracts every entry of zipFile under folderPath, keeping the entries' folders.
	 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		File desDir = new File(folderPath);
		if (!desDir.exists()) {
			desDir.mkdirs();
		}
		ZipFile zf = new ZipFile(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File desFile = new File(desDir, entry.getName());
				// Directory entries hold no data, so only their folder is made.
				if (entry.isDirectory()) {
					desFile.mkdirs();
					continue;
				}
				// A file entry may come without an entry for its folder, so the parent folders are
				// made here before writing.
				File parent = desFile.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new BufferedOutputStream(new FileOutputStream(desFile), BUFF_SIZE);
				copy(in, out);
				in.close();
				out.close();
			}
		} finally {
			zf.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFF_SIZE];
		int len;
		// read returns -1 at end of stream, and only the len bytes actually read are written,
		// because the last read may fill the buffer only in part.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
