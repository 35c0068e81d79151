package com.fenvitor.player.library.managers.entry;

import com.fenvitor.player.library.utils.FileUtility;

/**
 * Contains logic for making sure that a file is ready to be used.
 */
public abstract class FileValidator {

    /**
     * Check if a file is valid.
     */
    public abstract boolean isValid(String file);

    /**
     * Returns the file content as a string. Used for validating the contents
     */
    protected String getFileContent(String file) {
        // Passes the path straight to FileUtility. Subclasses inspect the returned text in
        // isValid.
        return FileUtility.readTextFile(file);
    }
}
