/*
 * Moves a file, overwriting whatever is at the destination.
 */
package com.fennenia.framework;

import java.io.File;

final class FileUtils {

	/**
	 * Replaces to with from.
	 */
	static boolean moveFile(String from, String to) {
		File dest = new File(to);
		// The old destination is deleted before the rename whether or not the rename then
		// succeeds; the result is renameTo's.
		dest.delete();
		return new File(from).renameTo(dest);
	}
}
