/*
 * Provides the two built-in payload decompressors: DEFLATE under the name DEF and GZIP under the
 * name GZIP. Both are instances of one ZipCodec class, which picks a java.util.zip stream by a
 * flag. forName maps a zip header value to one of them, ignoring case, and throws for anything
 * else.
 */
package com.norvevo.jwt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * 内置压缩算法: DEFLATE ("DEF", RFC 7516) and GZIP ("GZIP").
 */
public final class CompressionCodecs {

    private CompressionCodecs() {
    }

    public static final CompressionCodec DEFLATE = new ZipCodec("DEF", false);

    public static final CompressionCodec GZIP = new ZipCodec("GZIP", true);

    /**
     * Finds the codec named by a "zip" header value (case-insensitive).
     */
    public static CompressionCodec forName(String name) {
        // equalsIgnoreCase is called on the constant side, so a null name matches neither codec
        // and reaches the exception.
        if (DEFLATE.getAlgorithmName().equalsIgnoreCase(name)) {
            return DEFLATE;
        }
        if (GZIP.getAlgorithmName().equalsIgnoreCase(name)) {
            return GZIP;
        }
        throw new IllegalArgumentException("Unsupported compression algorithm: " + name);
    }

    private static final class ZipCodec implements CompressionCodec {

        private final String name;
        private final boolean gzip;

        ZipCodec(String name, boolean gzip) {
            this.name = name;
            this.gzip = gzip;
        }

        @Override
        public String getAlgorithmName() {
            return name;
        }

        @Override
        public byte[] decompress(byte[] compressed) {
            ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
            // GZIPInputStream reads the gzip header in its constructor, so bad data can fail here.
            // InflaterInputStream with a default Inflater reads zlib-format data.
            try (InputStream in = gzip ? new GZIPInputStream(bis) : new InflaterInputStream(bis)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // Copies in 4096-byte chunks until read returns -1.
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } catch (IOException e) {
                // I/O errors, including corrupt data (ZipException is an IOException), come out as
                // IllegalArgumentException naming the codec.
                throw new IllegalArgumentException(name + " decompression failed", e);
            }
        }
    }
}
