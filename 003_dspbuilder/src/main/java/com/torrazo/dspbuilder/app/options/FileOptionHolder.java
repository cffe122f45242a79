/*
 * Validates a file option. When the file is required it must exist, and a path that names a
 * directory always fails.
 */
package com.torrazo.dspbuilder.app.options;

import java.io.File;

public class FileOptionHolder extends AbstractOptionHolder<File> {

	public static final boolean FILE_MUST_EXIST = true;

	private boolean mustExist = false;

	public FileOptionHolder(File i_file, boolean i_mustExist) {
		super(i_file);
		mustExist = i_mustExist;
	}

	@Override
	public boolean validate() {
		boolean result = true;

		// The existence test comes first, so a missing required file reports "does not exist". A
		// missing optional file passes, since isDirectory is false for it.
		if ((mustExist == FILE_MUST_EXIST)
			&& (getOption().exists() == false)) {
			result = false;
			// The message is not cleared when a later check passes, so it can outlast the failure
			// that set it.
			setValidationMessage("The file " + getOption() + " does not exist.");
		} else if (getOption().isDirectory()) {
			result = false;
			setValidationMessage(getOption() + " is a directory not a file.");
		}

		if (result == true) {
			// a valid option no longer needs checking
			setDirty(false);
		}

		return result;
	}
}
