// Stand-in for the APK expansion zip library's ZipResourceFile, which no registry here serves:
// reads the files of one zip by their path inside it.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile
{
	ZipFile zip;

	public ZipResourceFile(String zipFileName) throws IOException
	{
		zip = new ZipFile(zipFileName);
	}

	/**
	 * Null when the zip holds no such file.
	 */
	public InputStream getInputStream(String assetPath) throws IOException
	{
		ZipEntry entry = zip.getEntry(assetPath);
		return entry == null ? null : zip.getInputStream(entry);
	}
}
