/*
 * Tests the host transactions by feeding each one a scripted reply through a fresh IOHandler, then
 * comparing what it sent with the expected bytes. host() must run before a transaction is
 * constructed, because each new handler becomes the current one and supplies the transaction's
 * streams. Resource tests write into a temporary folder that JUnit removes after each test.
 */
package comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransactionsTest {

    @Rule
    public TemporaryFolder cache = new TemporaryFolder();

    private ByteArrayOutputStream sent = new ByteArrayOutputStream();

    private void host(int feature2, ByteBuffer bytes) {
        // Only the bytes put so far, up to the buffer's position, form the reply, so unused
        // capacity is never read.
        new IOHandler(new ByteArrayInputStream(bytes.array(), 0, bytes.position()), sent, 0, feature2);
    }

    /** The host's reply to a resource request: location type, then len bytes, then a marker byte. */
    private TResource resource(String sig, int location, String body) throws Exception {
        // A marker 'M' follows the body so the caller can check that the transaction consumed
        // exactly its reply.
        ByteBuffer reply = ByteBuffer.allocate(64).put("APP01".getBytes()).put(sig.getBytes())
            .put((byte) 0).put((byte) location).put((byte) 1).putInt(body.length()).put(body.getBytes()).put((byte) 'M');
        host(0, reply);
        TResource r = new TResource("APP.01." + sig.trim() + ".0", "1.2.3", cache.getRoot() + File.separator);
        r.start();
        // Reading 'M' next proves that start() stopped right at the end of the body, neither short
        // of it nor past it.
        assertEquals('M', IOHandler.currentHandler.in.read());
        return r;
    }

    @Test
    public void pcbStackReadsIdsUpToZeroInBothWidths() throws Exception {
        // Sends ids 7 and 42, then a 0 that ends the list; the 0 must not appear among the ids.
        host(0, ByteBuffer.allocate(12).putInt(7).putInt(42).putInt(0));
        TPcbStack pcb = new TPcbStack();
        pcb.start();
        assertEquals(Set.of(7L, 42L), pcb.getPcbList().keySet());

        // With feature2 bit 4096 each id is 8 bytes, so 1 << 40, which does not fit in 4 bytes,
        // must come through intact.
        host(4096, ByteBuffer.allocate(16).putLong(1L << 40).putLong(0));
        pcb = new TPcbStack();
        pcb.start();
        assertEquals(Set.of(1L << 40), pcb.getPcbList().keySet());
    }

    @Test
    public void resourceRequestAndClientLocation() throws Exception {
        TResource r = resource("LOGO    ", TResource.RES_LOC_CLI_URL, "http://x/a.gif");
        assertEquals("http://x/a.gif", r.getResource());
        // Without feature bits the number field is a 4-byte int and three spaces pad the request
        // to 24 bytes. With bit 4096 the same field becomes 8 bytes and seven spaces pad it to 32.
        byte[] request = ByteBuffer.allocate(24).put("APP01LOGO    ".getBytes()).put((byte) 0).putShort((short) 2)
            .putInt(1).put((byte) 3).put("   ".getBytes()).array();
        assertArrayEquals(request, sent.toByteArray());

        sent.reset();
        host(4096, ByteBuffer.allocate(0));
        // The reply is empty here, so start() must finish without throwing; only the request bytes
        // are checked.
        new TResource("APP.01.LOGO.0", "1.2.3", "").start();
        byte[] wide = ByteBuffer.allocate(32).put("APP01LOGO    ".getBytes()).put((byte) 0).putShort((short) 2)
            .putLong(1).put((byte) 3).put("       ".getBytes()).array();
        assertArrayEquals(wide, sent.toByteArray());
    }

    @Test
    public void resourceServerLocationsGoToTheCacheFolderOnly() throws Exception {
        TResource r = resource("LOGO    ", TResource.RES_LOC_SRV_FI, "image");
        // The file name is "app01" plus the signature in lower case with its padding dropped, then
        // ".dat".
        File file = new File(cache.getRoot(), "app01logo.dat");
        assertEquals(file.getPath(), r.getResource());
        assertEquals("image", Files.readString(file.toPath()));

        resource("a/b     ", TResource.RES_LOC_DIRECT, "image");
        // A signature containing a slash must not create the app01a folder that the slash would
        // imply.
        assertFalse(new File(cache.getRoot(), "app01a").exists());

        // Location type 9 matches no known location, so the body is skipped (the marker check
        // still passes) and no resource is recorded.
        assertNull(resource("LOGO    ", 9, "skipped").getResource());
    }

    @Test
    public void setFieldLengthIsShortOrIntAfterPads() throws Exception {
        // Sends row 3, column 4, a 2-byte length 5, then five bytes of text.
        host(0, ByteBuffer.allocate(9).put((byte) 3).put((byte) 4).putShort((short) 5).put("hello".getBytes()));
        TSetField f = new TSetField();
        f.start();
        assertEquals("3,4,5,hello", f.getRow() + "," + f.getCol() + "," + f.length() + "," + f.getValue());

        // With feature2 bit 8192 the 2-byte field is a zero pad and an int carries the length 6,
        // which is the UTF-8 byte count of "héllo".
        host(8192, ByteBuffer.allocate(16).put((byte) 3).put((byte) 4).putShort((short) 0).putInt(6).put("héllo".getBytes("UTF-8")));
        f = new TSetField();
        f.start();
        assertEquals("héllo", f.getValue());
    }
}
