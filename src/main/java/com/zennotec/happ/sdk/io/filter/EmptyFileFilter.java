package com.zennotec.happ.sdk.io.filter;

import java.io.File;
import java.io.Serializable;

/**
 * The file filter ({@link IOFileFilter}) for accepting
 * empty directories or zero length files.
 *
 * @see IOFileFilter
 */
public class EmptyFileFilter extends AbstractFileFilter implements Serializable {


    private static final long serialVersionUID = 6817529175352581925L;

    /**
     * Singleton instance of empty filter
     */
    public static final IOFileFilter EMPTY = new EmptyFileFilter();

    /**
     * Singleton instance of not-empty filter
     */
    public static final IOFileFilter NOT_EMPTY = new NotFileFilter(EMPTY);

    /**
     * Restrictive consructor.
     */
    protected EmptyFileFilter() {
    }

    /**
     * Checks to see if the file is empty.
     * <p>
     * If the file is a directory, then it is empty if it has
     * no children. If it is a file, then it is empty if it has no data.
     *
     * @param file the File to check
     * @return {@code true} if the file is empty
     */
    @Override
    public boolean accept(File file) {
        // A directory counts as empty when listFiles returns no entries or null, which happens
        // when it cannot be read.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            return files == null || files.length == 0;
        } else {
            // A missing file also has length 0, so a path that does not exist is accepted as
            // empty.
            return file.length() == 0;
        }
    }

}
