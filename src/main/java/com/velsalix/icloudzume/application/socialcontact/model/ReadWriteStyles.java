/*
 * Reads and writes whole text files in UTF-8 for the local cache; a file written by writeTxtToFile
 * reads back as the same string, and neither method throws on a failure.
 */
package com.velsalix.icloudzume.application.socialcontact.model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * <p>
 * Description: 读写本地缓存的文本文件（UTF-8）
 * </p>
 */
public class ReadWriteStyles {

	/**
	 * 读取文件的全部文本；文件不存在或读取失败时返回 ""。
	 */
	public static String ReadTxtFile(String path) {
		File file = new File(path);
		// isFile is also false for a directory, which therefore reads as "" too.
		if (!file.isFile()) {
			return "";
		}
		try (InputStream input = new FileInputStream(file)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// Reads 4096 bytes at a time until -1; a 10000-byte file takes reads of 4096, 4096 and
			// 1808.
			while ((count = input.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			// Decoding only after all bytes are gathered keeps a multi-byte character cut by a
			// buffer boundary intact.
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 把文本写入文件，覆盖原有内容；缺少的文件夹会先建好。写入失败只打印异常。
	 */
	public static void writeTxtToFile(String content, String path) {
		File file = new File(path);
		File folder = file.getParentFile();
		if (folder != null && !folder.exists()) {
			folder.mkdirs();
		}
		try (OutputStream output = new FileOutputStream(file)) {
			// content must not be null; getBytes on null throws a NullPointerException, which the
			// IOException handler does not catch.
			output.write(content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
