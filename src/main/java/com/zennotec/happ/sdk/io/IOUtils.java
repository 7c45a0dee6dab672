/*
 * Forwards to commons-io, which reads the stream to its end and leaves it open for the caller to
 * close.
 */
package com.zennotec.happ.sdk.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * 流操作，交由commons-io完成
 */
public class IOUtils {

    public static byte[] toByteArray(InputStream input) throws IOException {
        return org.apache.commons.io.IOUtils.toByteArray(input);
    }
}
