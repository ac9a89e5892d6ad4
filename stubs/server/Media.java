/*
 * Image work of the stand-in backend: the GPS position in an uploaded photo's EXIF data, and the
 * map preview image of a training drawn from its points. Not part of the app.
 */
package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import javax.imageio.ImageIO;

final class Media {
    private Media() {
    }

    static boolean isImage(byte[] data) {
        return data != null && data.length > 4 && ((data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8
                || (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G');
    }

    /**
     * Latitude, longitude and altitude from a JPEG's EXIF GPS tags, or null when it has none.
     */
    static double[] exifGps(byte[] jpeg) {
        try {
            int pos = 2;
            while (pos + 4 < jpeg.length && (jpeg[pos] & 0xff) == 0xFF) {
                int marker = jpeg[pos + 1] & 0xff;
                int length = ((jpeg[pos + 2] & 0xff) << 8) | (jpeg[pos + 3] & 0xff);
                if (marker == 0xE1 && new String(jpeg, pos + 4, 4, "ISO-8859-1").equals("Exif")) {
                    return gps(ByteBuffer.wrap(jpeg, pos + 10, length - 8).slice());
                }
                if (marker == 0xDA) {
                    break;
                }
                pos += 2 + length;
            }
        } catch (RuntimeException | IOException e) {
            return null;
        }
        return null;
    }

    private static double[] gps(ByteBuffer tiff) {
        tiff.order(tiff.get(0) == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        int ifd0 = tiff.getInt(4);
        int gpsIfd = -1;
        for (int i = 0, n = tiff.getShort(ifd0) & 0xffff; i < n; i++) {
            int entry = ifd0 + 2 + i * 12;
            if ((tiff.getShort(entry) & 0xffff) == 0x8825) {
                gpsIfd = tiff.getInt(entry + 8);
            }
        }
        if (gpsIfd < 0) {
            return null;
        }
        double[] result = {Double.NaN, Double.NaN, 0};
        char latRef = 'N', lonRef = 'E';
        boolean below = false;
        for (int i = 0, n = tiff.getShort(gpsIfd) & 0xffff; i < n; i++) {
            int entry = gpsIfd + 2 + i * 12;
            int tag = tiff.getShort(entry) & 0xffff;
            int at = tiff.getInt(entry + 8);
            switch (tag) {
                case 1: latRef = (char) tiff.get(entry + 8); break;
                case 2: result[0] = degrees(tiff, at); break;
                case 3: lonRef = (char) tiff.get(entry + 8); break;
                case 4: result[1] = degrees(tiff, at); break;
                case 5: below = tiff.get(entry + 8) == 1; break;
                case 6: result[2] = rational(tiff, at); break;
                default: break;
            }
        }
        if (Double.isNaN(result[0]) || Double.isNaN(result[1])) {
            return null;
        }
        result[0] *= latRef == 'S' ? -1 : 1;
        result[1] *= lonRef == 'W' ? -1 : 1;
        result[2] *= below ? -1 : 1;
        return result;
    }

    /** Degrees, minutes and seconds: three rationals from "at". */
    private static double degrees(ByteBuffer b, int at) {
        return rational(b, at) + rational(b, at + 8) / 60 + rational(b, at + 16) / 3600;
    }

    private static double rational(ByteBuffer b, int at) {
        long den = b.getInt(at + 4) & 0xffffffffL;
        return den == 0 ? 0 : (b.getInt(at) & 0xffffffffL) / (double) den;
    }

    /**
     * The training's path on a plain background, start green and finish red, as a PNG.
     */
    static byte[] preview(List<double[]> points) {
        int w = 400, h = 240, margin = 20;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xE8EEE4));
        g.fillRect(0, 0, w, h);
        if (!points.isEmpty()) {
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            double cos = Math.cos(Math.toRadians(points.get(0)[Store.LAT]));
            for (double[] p : points) {
                minX = Math.min(minX, p[Store.LON] * cos);
                maxX = Math.max(maxX, p[Store.LON] * cos);
                minY = Math.min(minY, p[Store.LAT]);
                maxY = Math.max(maxY, p[Store.LAT]);
            }
            double scale = Math.min((w - 2 * margin) / Math.max(maxX - minX, 1e-6), (h - 2 * margin) / Math.max(maxY - minY, 1e-6));
            double offX = (w - (maxX - minX) * scale) / 2, offY = (h - (maxY - minY) * scale) / 2;
            Path2D.Double path = new Path2D.Double();
            double[][] xy = new double[points.size()][];
            for (int i = 0; i < points.size(); i++) {
                double[] p = points.get(i);
                xy[i] = new double[]{offX + (p[Store.LON] * cos - minX) * scale, h - offY - (p[Store.LAT] - minY) * scale};
                if (i == 0) {
                    path.moveTo(xy[i][0], xy[i][1]);
                } else {
                    path.lineTo(xy[i][0], xy[i][1]);
                }
            }
            g.setColor(new Color(0x1565C0));
            g.setStroke(new BasicStroke(3));
            g.draw(path);
            g.setColor(new Color(0x2E7D32));
            g.fillOval((int) xy[0][0] - 6, (int) xy[0][1] - 6, 12, 12);
            g.setColor(new Color(0xC62828));
            g.fillOval((int) xy[xy.length - 1][0] - 6, (int) xy[xy.length - 1][1] - 6, 12, 12);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
