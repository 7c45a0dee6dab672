package com.zennotec.happ.sdk.io;

import java.io.File;
import java.io.IOException;

/**
 * Thrown when a file exists but should not.
 */
public class FileExistsException extends IOException {

    /**
     * Construct a <code>FileExistsException</code> with no detail message.
     */
    public FileExistsException() {
    }

    /**
     * Construct a <code>FileExistsException</code> with the specified
     * detail message.
     *
     * @param message  The error message.
     */
    public FileExistsException(final String message) {
        super(message);
    }
    
    /**
     * Construct a <code>FileExistsException</code> with an appropriate error message.
     * @param file The file that exists.
     */
    public FileExistsException(final File file) {
        // The message embeds the file's toString(), which is its path.
        super("File " + file + " exists");
    }

    /**
     * Defend against breaking the serialization compatibility
     */
    private static final long serialVersionUID = 1L;
}
