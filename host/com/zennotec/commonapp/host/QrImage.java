package com.zennotec.commonapp.host;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the host (see AppHost): makes a QR code image on this machine with zxing's encoder, for
 * the camera line ({@code camera <image>}) and as a picture to view. Run as
 * {@code java -cp <zxing core jar> host/com/zennotec/commonapp/host/QrImage.java <text> <png> [size]}.
 */
public final class QrImage {

    public static void main(String[] args) throws Exception {
        // 240 pixels a side unless a size is given.
        int size = args.length > 2 ? Integer.parseInt(args[2]) : 240;
        BitMatrix matrix = new QRCodeWriter().encode(args[0], BarcodeFormat.QR_CODE, size, size,
                Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // Uses the matrix's own size, which the encoder can make larger than asked when the code
        // needs more room.
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // A set module is black, any other is white.
                image.setRGB(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File png = new File(args[1]);
        // getAbsoluteFile gives a bare file name a parent directory, and the missing directories
        // are made.
        png.getAbsoluteFile().getParentFile().mkdirs();
        ImageIO.write(image, "png", png);
        // The path is printed so the caller can pick up the image.
        System.out.println(png);
    }
}
