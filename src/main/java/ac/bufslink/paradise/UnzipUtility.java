package ac.bufslink.paradise;

import ac.bufslink.bcApplication;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtility {

	/**
	 * Size of the buffer to read/write data
	 */
	private static final int BUFFER_SIZE = 4096;

	/**
	 * Extracts a zip file specified by the zipFilePath into a fixed
	 * subdirectory of destDirectory (destDirectory will be created if it
	 * does not exist)
	 * 
	 * @param zipFilePath
	 * @param destDirectory
	 * @throws IOException
	 */
	public void unzip(String zipFilePath, String destDirectory)
			throws IOException {
		File destDir = new File(destDirectory);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		if (bcApplication.getInstance().isIsdebug() == true) {
			Log.d("", "unzip Completed. >> " + zipFilePath + " > "
					+ destDirectory);
		}

		ZipInputStream zipIn = new ZipInputStream(new FileInputStream(
				zipFilePath));
		ZipEntry entry = zipIn.getNextEntry();
		// Every entry lands under this fixed subfolder. The canonical form resolves ".." and
		// symlinks, so the prefix test below compares real paths.
		String basePath = new File(destDirectory
				+ "/www/portal.campus.example/mobile").getCanonicalPath();
		// iterates over entries in the zip file
		while (entry != null) {
			String filePath = destDirectory
					+ "/www/portal.campus.example/mobile" + File.separator
					+ entry.getName();
			String entryPath = new File(filePath).getCanonicalPath();
			// An entry that resolves outside basePath, such as "../x", aborts the whole
			// extraction, and files already written stay on disk. The added separator stops a
			// sibling like ".../mobile2" from passing the prefix test.
			if (!entryPath.equals(basePath)
					&& !entryPath.startsWith(basePath + File.separator)) {
				zipIn.close();
				throw new IOException("Zip entry is outside of the target directory: "
						+ entry.getName());
			}
			if (!entry.isDirectory()) {
				// if the entry is a file, extracts it
				new File(filePath).getParentFile().mkdirs();
				extractFile(zipIn, filePath);
			} else {
				// if the entry is a directory, make the directory
				File dir = new File(filePath);
				dir.mkdirs();
			}
			zipIn.closeEntry();
			entry = zipIn.getNextEntry();
		}
		zipIn.close();
	}

	/**
	 * Extracts a zip entry (file entry)
	 * 
	 * @param zipIn
	 * @param filePath
	 * @throws IOException
	 */
	private void extractFile(ZipInputStream zipIn, String filePath)
			throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(filePath));
		byte[] bytesIn = new byte[BUFFER_SIZE];
		int read = 0;
		// read returns -1 at the end of the current entry, not at the end of the archive.
		while ((read = zipIn.read(bytesIn)) != -1) {
			bos.write(bytesIn, 0, read);
		}
		bos.close();
	}
}
