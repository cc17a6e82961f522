package doc;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Converts between the host's bytes and strings. Mode 4 (field data) is UTF-8; the other modes
 * are one byte a character.
 */
public class AppxToolkit {

    private static Charset charset(int mode) {
        return mode == 4 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
    }

    public static String byteToString(byte[] bytes, int mode) {
        return byteToString(bytes, 0, bytes.length, mode);
    }

    public static String byteToString(byte[] bytes, int offset, int length, int mode) {
        return new String(bytes, offset, length, charset(mode));
    }

    public static byte[] stringToBytes(String text, int mode) {
        return text.getBytes(charset(mode));
    }
}
