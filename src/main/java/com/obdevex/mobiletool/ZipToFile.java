package com.obdevex.mobiletool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip archive into a folder.
 */
public class ZipToFile {
	public static void upZipFile(String zipPath, String folderPath) throws Exception {
		File dir = new File(folderPath);
		if (!dir.exists())
			dir.mkdirs();
		String base = dir.getCanonicalPath() + File.separator;
		ZipFile zf = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dir, entry.getName());
				// An entry may not leave the target folder
				if (!target.getCanonicalPath().startsWith(base))
					throw new IOException("Zip entry outside target folder: " + entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null && !parent.exists())
					parent.mkdirs();
				InputStream in = new BufferedInputStream(zf.getInputStream(entry));
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
				try {
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) > 0)
						out.write(buf, 0, len);
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}
