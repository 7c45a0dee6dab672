package com.zennotec.happ.sdk.io.filter;

import java.io.File;
import java.io.Serializable;

/**
 * The file filter ({@link IOFileFilter}) for accepting
 * files based on size.
 *
 * @see IOFileFilter
 */
public class SizeFileFilter extends AbstractFileFilter implements Serializable {

    /**
     * The size threshold.
     */
    private final long size;
    /**
     * Whether the files accepted will be larger or smaller.
     */
    private final boolean acceptLarger;

    /**
     * Constructs a new size file filter for files equal to
     * or larger than the specified size.
     *
     * @param size the threshold size of the files
     */
    public SizeFileFilter(long size) {
        this(size, true);
    }

    /**
     * Constructs a new size file filter for files based on a size
     * threshold and a size comparison.
     * <p>
     * If the acceptLarger parameter is {@code true} then
     * files equal to or larger than the threshold will be accepted.
     * If it is {@code false} then files smaller than the
     * threshold will be accepted.
     *
     * @param size         the threshold size of the files
     * @param acceptLarger whether files larger (true) or smaller (false) will be accepted
     * @throws IllegalArgumentException if the size is negative
     */
    public SizeFileFilter(long size, boolean acceptLarger) {
        // A negative threshold is rejected because every file length is at least 0, which would
        // make the filter trivially true or false.
        if (size < 0) {
            throw new IllegalArgumentException("The size must be non-negative");
        }
        this.size = size;
        this.acceptLarger = acceptLarger;
    }

    /**
     * Checks to see if the size of the file is favorable.
     * <p>
     * If size comparison is on (i.e. {@code acceptLarger} is {@code true})
     * and the file size is greater than or equal to the threshold
     * then the filter will return {@code true}.
     * If the file size is less than the threshold, {@code false} is returned.
     * <p>
     * If size comparison is off (i.e. {@code acceptLarger} is {@code false})
     * and the file size is less than the threshold
     * then the filter will return {@code true}.
     * If the file size is greater than or equal to the threshold, {@code false} is returned.
     *
     * @param file the File to check
     * @return {@code true} if the file size is favorable
     */
    @Override
    public boolean accept(File file) {
        // The threshold is inclusive on the larger side: with size 100, a 100-byte file is
        // accepted when acceptLarger is true and rejected when it is false.
        boolean smaller = file.length() < size;
        return acceptLarger ? !smaller : smaller;
    }

    /**
     * Provide a String representaion of this file filter.
     *
     * @return a String representaion
     */
    @Override
    public String toString() {
        String condition = acceptLarger ? ">=" : "<";
        // With size 1024 and acceptLarger false, this appends "(<1024)" to the parent's text.
        return super.toString() + "(" + condition + size + ")";
    }

}
