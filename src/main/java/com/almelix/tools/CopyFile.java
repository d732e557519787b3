/*
 * Streams an input into a named file inside a directory, creating the directory if needed and
 * replacing any file with the same name.
 */
package com.almelix.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件复制
 */
public class CopyFile {

	/**
	 * 把资源文件复制到手机目录下(目录不存在时创建),已存在的同名文件被覆盖
	 */
	public static void copyFileFromResToPhone(String dirPath, String fileName, InputStream in) {
		OutputStream out = null;
		try {
			File dir = new File(dirPath);
			// The mkdirs result is not checked; if the directory cannot be made, opening the file
			// fails and is only printed.
			dir.mkdirs();
			out = new FileOutputStream(new File(dir, fileName));
			byte[] buffer = new byte[8192];
			int count;
			// Copies in 8 KB chunks until read returns -1 at end of stream.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			// Errors are printed and not thrown, so the caller cannot tell whether the copy
			// finished.
			e.printStackTrace();
		} finally {
			try {
				// The given input stream is always closed here, so the caller must not use it
				// after this call.
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
