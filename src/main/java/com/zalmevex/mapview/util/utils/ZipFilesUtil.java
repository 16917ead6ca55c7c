/*
 * Extracts a zip stream into a directory, creating it if needed. It returns false when the target
 * or a directory entry exists as a plain file or cannot be created, and entries already written
 * are left in place. I/O errors propagate, and zis is read but not closed here.
 */
package com.zalmevex.mapview.util.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFilesUtil {
	public static boolean unzipToPath(ZipInputStream zis, String filePath) throws Exception {
		File file = new File(filePath);
		if (file.exists()) {
			if (file.isFile()) {
				return false;
			}
		}
		else if (!file.mkdirs()) {
			return false;
		}
		
		ZipEntry entry;
		while ((entry = zis.getNextEntry()) != null) {
			// skip entries whose path would land outside the target directory
			File target = new File(filePath + "/" + entry.getName());
			if (!target.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
				continue;
			}
			if (!entry.isDirectory()) {
				String entryName = entry.getName();
				// Parent folders are created for nested names because a file entry may arrive
				// before, or without, its directory entry.
				if (entryName.indexOf("/") > 0) {
					File file_tmp = new File(filePath + "/" + entryName.substring(0, entryName.lastIndexOf("/")));
					file_tmp.mkdirs();
				}
				File f = new File(filePath + "/" + entry.getName());
				FileOutputStream fos = new FileOutputStream(f);
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at the end of the current entry, which ends the copy.
				while ((len = zis.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
				fos.close();
			}
			else {
				File f = new File(filePath + "/" + entry.getName());
				if (f.exists()) {
					if (f.isFile()) {
						return false;
					}
				}
				else if (!f.mkdirs()) {
					return false;
				}
			}
		}
		return true;
	}
}
