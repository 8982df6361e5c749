/*
 * Server replacement for tests and local runs, not the real server: renders the captcha digits
 * the server chose as a small PNG (seven-segment strokes, so no fonts are needed in headless mode).
 */
package ru.briberia.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.imageio.ImageIO;

final class Captcha {

    // Segments a..g of each digit: top, upper right, lower right, bottom, lower left, upper left, middle.
    private static final int[] SEGMENTS = {
            0b0111111, 0b0000110, 0b1011011, 0b1001111, 0b1100110,
            0b1101101, 0b1111101, 0b0000111, 0b1111111, 0b1101111
    };

    private Captcha() {}

    static byte[] png(String digits) {
        System.setProperty("java.awt.headless", "true");
        int w = 24 * digits.length() + 16;
        int h = 44;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        Random noise = new Random(digits.hashCode());
        g.setColor(new Color(200, 200, 200));
        for (int i = 0; i < 6; i++) {
            g.drawLine(noise.nextInt(w), noise.nextInt(h), noise.nextInt(w), noise.nextInt(h));
        }
        g.setColor(new Color(60, 40, 30));
        for (int i = 0; i < digits.length(); i++) {
            drawDigit(g, digits.charAt(i) - '0', 10 + i * 24, 6);
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void drawDigit(Graphics2D g, int digit, int x, int y) {
        int s = SEGMENTS[digit];
        int len = 14;
        int t = 3;
        if ((s & 1) != 0) g.fillRect(x + t, y, len, t);
        if ((s & 2) != 0) g.fillRect(x + t + len, y + t, t, len);
        if ((s & 4) != 0) g.fillRect(x + t + len, y + 2 * t + len, t, len);
        if ((s & 8) != 0) g.fillRect(x + t, y + 2 * t + 2 * len, len, t);
        if ((s & 16) != 0) g.fillRect(x, y + 2 * t + len, t, len);
        if ((s & 32) != 0) g.fillRect(x, y + t, t, len);
        if ((s & 64) != 0) g.fillRect(x + t, y + t + len, len, t);
    }
}
