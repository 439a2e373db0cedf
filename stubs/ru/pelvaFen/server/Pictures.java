/*
 * Part of the wallpaper server stand-in (WallpaperServer): draws the pictures it sends, a JPEG of an
 * image's colour at a given size and a PNG captcha with its code in seven-segment digits.
 */
package ru.pelvaFen.server;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

final class Pictures {
    /** The segments a to g of each digit, bit 0 being a (top), then clockwise, g the middle. */
    private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    /** Each segment's x, y, width and height in a 20 x 32 cell. */
    private static final int[][] SEGMENTS = {{3, 0, 14, 3}, {17, 3, 3, 12}, {17, 17, 3, 12}, {3, 29, 14, 3},
            {0, 17, 3, 12}, {0, 3, 3, 12}, {3, 14, 14, 3}};

    private Pictures() {
    }

    /** A width x height picture shading from color to a darker tone, as JPEG of quality 0 to 1. */
    static byte[] jpeg(Color color, int width, int height, float quality) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, color, 0, height, color.darker()));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }

    /** The digits of code, dark on white, as PNG. */
    static byte[] captcha(String code) throws IOException {
        BufferedImage image = new BufferedImage(24 * code.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x263238));
        for (int i = 0; i < code.length(); i++) {
            int mask = DIGITS[code.charAt(i) - '0'];
            for (int s = 0; s < SEGMENTS.length; s++) {
                if ((mask & (1 << s)) != 0) {
                    int[] r = SEGMENTS[s];
                    g.fillRect(6 + 24 * i + r[0], 4 + r[1], r[2], r[3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
