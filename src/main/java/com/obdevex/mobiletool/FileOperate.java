/*
 * Provides file-system helpers: splitting a path at its last "/", building directory chains,
 * stepping through image files in a folder, filtered listing, recursive copy and delete, reading
 * text, and reading storage sizes through StatFs. The String form of copyDirectory builds the
 * target path with CreateMultiDir first, then hands off to the recursive File form, which calls
 * copyFile for each file. Several methods catch every exception and fall back to a default such as
 * "", null, 0 or the input. SentToDesktop keeps a numbered list of entries in Setting config,
 * keyed by a running count.
 */
package com.obdevex.mobiletool;

import android.content.Context;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.StringTokenizer;

public class FileOperate {
	// 返回路径目录最后一位有/
	public static String getFilePath(String fileName) {

		// "/a/b/c.txt" gives "/a/b/". A name with no "/" comes back unchanged, so "c.txt" gives
		// "c.txt", not "".
		String ls_return = "";
		if (fileName.indexOf("/") != -1) {
			int is_loc = fileName.lastIndexOf("/");
			ls_return = fileName.substring(0, (is_loc + 1));
		} else {
			ls_return = fileName;
		}
		return ls_return;
	}

	/**
	 * "/a/b/c.txt" gives "c.txt". A path ending in "/" gives "".
	 */
	public static String getFileName(String fileName) {
		String ls_return = "";
		if (fileName.indexOf("/") != -1) {
			int is_loc = fileName.lastIndexOf("/");
			ls_return = fileName.substring(is_loc + 1);
		} else {
			ls_return = fileName;
		}
		return ls_return;
	}

	/**
	 * Creates each directory level from the second path segment on. The first token is only a
	 * prefix, so "/sd/x/y" builds "/sd/x/" and "/sd/x/y/".
	 */
	public void CreateMultiDir(String myDir) {

		// Uses mkdir one level at a time, so each parent exists before its child is made. An empty
		// myDir has no first token, and nextToken throws NoSuchElementException.
		StringTokenizer st = new StringTokenizer(myDir, "/");
		// the tokenizer drops a leading "/", which an absolute path keeps
		String path = (myDir.startsWith("/") ? "/" : "") + st.nextToken() + "/";
		String sep = "/";
		while (st.hasMoreTokens()) {
			path += st.nextToken() + sep;
			File inbox = new File(path);
			if (!inbox.exists()) {
				inbox.mkdir();
			}
		}
	}

	/**
	 * Matches by substring: the first listed name found anywhere inside curFile counts as the
	 * current file. The result is dir + name, so dir needs a trailing "/". With files [a.jpg,
	 * b.png, c.gif] and curFile ending in "b.png", loadnext true gives c.gif and false gives
	 * a.jpg; from c.gif, next wraps to a.jpg. With no match, the first file is returned. If dir is
	 * missing, empty, or an error occurs, curFile is returned, because nextfile is set to curFile
	 * first.
	 */
	public String GetNextFile(String curFile, String dir, boolean loadnext) {
		String nextfile = "";
		try {
			nextfile = curFile;
			File F = new File(dir);
			if (F.exists()) {
				String[] files = F.list(new ImageFilter());
				String file;
				for (int i = 0; i < files.length; i++) {
					file = files[i];
					if (curFile.indexOf(file) != -1) {

						if (loadnext) {
							if (i == files.length - 1) {
								nextfile = dir + files[0];
							} else
								nextfile = dir + files[i + 1];

						} else {
							if (i == 0) {
								nextfile = dir + files[files.length - 1];
							} else
								nextfile = dir + files[i - 1];
						}
						return nextfile;

					}
				}
				if (files.length > 0) {
					nextfile = dir + files[0];
				}
			}

		} catch (Exception ex) {
		}
		return nextfile;
	}

	/**
	 * Accepts .png, .jpg and .gif in any letter case; other extensions such as .jpeg are rejected.
	 * As an inner class, it needs a FileOperate instance to be created.
	 */
	public class ImageFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String filename) {
			return (isGif(filename) || isJpg(filename) || isPng(filename));
		}

		public boolean isPng(String filename) {

			return (filename.toLowerCase().endsWith(".png")) ? true : false;
		}

		public boolean isJpg(String filename) {

			return (filename.toLowerCase().endsWith(".jpg")) ? true : false;
		}

		public boolean isGif(String filename) {

			return (filename.toLowerCase().endsWith(".gif")) ? true : false;
		}

	}

	/**
	 * Each name is lowercased before the endsWith test, so an extArr entry that has uppercase
	 * letters never matches. Returns null when dir does not exist or listing throws.
	 */
	public static String[] GetFiles(String dir, final String[] extArr) {
		String[] files = null;
		try {
			File F = new File(dir);
			if (F.exists()) {
				files = F.list(new FilenameFilter() {

					@Override
					public boolean accept(File dir, String filename) {
						boolean isfind = false;
						for (String e : extArr) {
							if (filename.toLowerCase().endsWith(e)) {
								isfind = true;
								break;
							}
						}
						return isfind;
					}

				});
			}

		} catch (Exception ex) {
		}
		return files;
	}

	/**
	 * Reads DesktopMenuCount, adds one, and stores "path^name" under "DesktopMenuList" + the new
	 * count, then saves the count. For example, with a count of "2" and "/sd/app/demo.apk", the
	 * key DesktopMenuList3 gets "/sd/app/demo.apk^demo" and the count becomes "3". Calling it
	 * twice for the same file stores two entries.
	 */
	public void SentToDesktop(Context context, String filename) {
		if (!filename.equals("")) {
			File file = new File(filename);
			if (file.exists()) {
				String DesktopMenuCount = Setting.GetConfig(context,
						"DesktopMenuCount", "0");
				if (DesktopMenuCount.equals(""))
					DesktopMenuCount = "0";
				int count = Setting.parseInt(DesktopMenuCount);
				count++;
				String eachFile = filename;
				// 去掉后缀
				String shortMenuName = eachFile.replace("/", "\\");
				// Converting "/" to "\" first lets one lastIndexOf handle both separators. A name
				// with no "." makes lastIndexOf return -1, and substring(0, -1) throws
				// StringIndexOutOfBoundsException.
				shortMenuName = shortMenuName.substring(shortMenuName
						.lastIndexOf("\\") + 1);
				shortMenuName = shortMenuName.substring(0,
						shortMenuName.lastIndexOf("."));
				Setting.SetConfig(context, "DesktopMenuList" + count, eachFile
						+ "^" + shortMenuName);
				Setting.SetConfig(context, "DesktopMenuCount",
						String.valueOf(count));
			}
		}
	}

	/**
	 * The result of delete is ignored; a directory that still has contents is left in place.
	 */
	public static void deleteFile(String file) {
		File F = new File(file);
		if (F.exists()) {
			F.delete();

		}

	}

	/**
	 * Recurses depth-first, creating each destination folder before copying into it. mkdir makes
	 * only one level, so the parent of dstDir must already exist; the String overload ensures this
	 * for the top level.
	 */
	public void copyDirectory(File srcDir, File dstDir) throws IOException {
		if (srcDir.isDirectory()) {
			if (!dstDir.exists()) {

				dstDir.mkdir();

			}
			String[] children = srcDir.list();
			for (int i = 0; i < children.length; i++) {
				copyDirectory(new File(srcDir, children[i]), new File(dstDir,
						children[i]));

			}
		} else {

			copyFile(srcDir, dstDir);

		}
	}

	public void copyDirectory(String sourcePath, String newPath)
			throws IOException {
		File sourDir = new File(sourcePath);
		if (sourDir.exists()) {
			File desDir = new File(newPath);

			if (!desDir.exists()) {
				// CreateMultiDir builds every missing level of newPath. If sourcePath does not
				// exist, nothing is created or copied.
				CreateMultiDir(newPath);

			}

			copyDirectory(sourDir, desDir);
		}

	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. An existing out file is truncated by
	 * FileOutputStream and then overwritten.
	 */
	public void copyFile(File in, File out) throws IOException {
		InputStream inFile = new FileInputStream(in);
		if (!out.exists()) {
			out.createNewFile();
		}
		OutputStream outFile = new FileOutputStream(out);

		byte[] buffer = new byte[1024];
		int len;
		while (true) {
			len = inFile.read(buffer);
			if (len <= 0) {

				break;
			}

			outFile.write(buffer, 0, len);
		}

		if (inFile != null) {
			inFile.close();
		}
		if (outFile != null) {
			outFile.close();
		}
	}

	/**
	 * Deletes children first, because File.delete removes only empty directories. It stops at the
	 * first failure, and anything already deleted stays deleted.
	 */
	public boolean deleteDir(File dir) {

		if (dir.isDirectory()) {

			String[] children = dir.list();

			for (int i = 0; i < children.length; i++) {

				boolean success = deleteDir(new File(dir, children[i]));

				if (!success) {

					return false;

				}

			}

		}

		return dir.delete();

	}

	public boolean deleteDir(String dir) {

		File file = new File(dir);

		return deleteDir(file);

	}

	/**
	 * Decodes the file as UTF-8 and ends every line with "\r\n", whatever the original line
	 * endings were. A file without a final newline gains one. If an error occurs partway, the text
	 * read so far is returned; a missing file gives "".
	 */
	public String ReadText(String file) {
		String result = "";
		try

		{
			String CoderType = "utf-8";
			File F = new File(file);
			if (F.isFile() && F.exists()) {

				InputStreamReader read = new InputStreamReader(
						new FileInputStream(F), CoderType);

				BufferedReader in = new BufferedReader(read);

				String str;

				while ((str = in.readLine()) != null) {

					result += str + "\r\n";

				}
				if (read != null)
					read.close();
			}

		} catch (Exception ex) {

		}
		return result;

	}

	/**
	 * Size in bytes is block count times block size, computed in long. For example, 1000 blocks of
	 * 4096 gives 4,096,000. On any exception both sizes are 0, and Path is set in every case.
	 */
	public CardInfo GetCardInfo(String path) {
		CardInfo info = new CardInfo();

		try {
			StatFs statfs = new StatFs(path);
			long nTotalBlocks = statfs.getBlockCount();
			long nBlocSize = statfs.getBlockSize();
			long nAvailaBlock = statfs.getAvailableBlocks();
			long nSDTotalSize = nTotalBlocks * nBlocSize;
			long nSDFreeSize = nAvailaBlock * nBlocSize;
			info.TotalSize = nSDTotalSize;
			info.FreeSize = nSDFreeSize;
		} catch (Exception ex) {
			info.TotalSize = 0;
			info.FreeSize = 0;
		}
		info.Path = path;
		return info;
	}

	/**
	 * Adds up File.length of the direct children only and does not descend into subfolders. A path
	 * that is not a directory makes listFiles return null; the resulting exception is caught and
	 * gives 0.
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		try {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				size = size + fileList[i].length();
			}
		} catch (Exception ex) {
			size = 0;
		}
		return size;
	}

	public class CardInfo {
		public long TotalSize = 0;
		public long FreeSize = 0;

		public String Path = "";
	}

}
