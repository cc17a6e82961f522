/*
 * Tests the display, field and long-data messages against hand-built host bytes. Each helper
 * creates a fresh IOHandler, which also becomes the current handler, so messages that check
 * feature words see the bits that helper was given. display() builds one fixed display of five
 * boxes, with each box's expected fate noted beside it. field() builds a field reply with an
 * optional token block and trailing widget data, and readField() parses it with widget reading on.
 */
package comm.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import comm.IOHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

public class MessagesTest {

    private ByteArrayOutputStream sent = new ByteArrayOutputStream();

    private IOHandler host(int feature, int feature2, ByteBuffer bytes) {
        // Every host in a test shares the one sent buffer, so tests reset it between writes.
        return new IOHandler(new ByteArrayInputStream(bytes.array(), 0, bytes.position()), sent, feature, feature2);
    }

    private static void box(ByteBuffer b, int beginRow, int beginCol, int endRow, int endCol, int mask, int widgetType) {
        b.putInt(beginRow).putInt(beginCol).putInt(endRow).putInt(endCol).putInt(mask);
        // Widget type 0 is this helper's way of sending no widget: a zero length, which MBox turns
        // into null. Any other type sends a 6-byte body made of the 4-byte type and two pad bytes.
        if (widgetType == 0) {
            b.putInt(0);
        } else {
            b.putInt(6).putInt(widgetType).putShort((short) 0);
        }
    }

    private MDisplay display(int feature, MButton button) throws Exception {
        // The -2 in this header is the negative value that the reply test expects to see sent as
        // 0.
        ByteBuffer b = ByteBuffer.allocate(300).put("TERM".getBytes()).put((byte) 1).put(new byte[3]).put("KMAP".getBytes())
            .putInt(-2).putInt(3).putInt(0).put("CHAR".getBytes()).putInt(5).putInt(0).putInt(5).put("PTR_".getBytes());
        box(b, 1, 1, 30, 100, 0x1, 7);      // clipped to 20,79
        box(b, 1, 1, 20, 79, 0x2, 0);       // same place: merged into the first
        box(b, 25, 0, 26, 5, 0, 0);         // begins below the window: dropped
        box(b, 2, 2, 3, 3, 0, 0);           // gets the button's widget
        box(b, 5, 5, 6, 10, 0x20000, 0);    // region added to the box before
        IOHandler io = host(feature, 0, b);
        // Widgets are always read here, so box() must send a widget length for every box.
        MDisplay d = new MDisplay(true, button);
        d.read(io.in);
        return d;
    }

    private static ByteBuffer field(int rows, int type, int special, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(100).put(new byte[] {1, 2, (byte) rows, 10, 2, 1, 44, 1, (byte) type, (byte) special})
            .putShort((short) data.length).put(data);
        if ((special & MFld.FLD_SPEC_TOKEN) != 0) {
            // With the token special bit, this block must yield the cache name "APPVRCACHEID1".
            b.put("CACHEID1SIGNATUR".getBytes()).putShort((short) 3).put("APPVR".getBytes()).put((byte) 0);
        }
        // Every field ends with a 4-byte widget body holding type 99.
        return b.putInt(4).putInt(99);
    }

    private MFld readField(int feature2, ByteBuffer b) throws Exception {
        MFld f = new MFld(true);
        f.read(host(0, feature2, b).in);
        return f;
    }

    @Test
    public void displayClipsMergesAndAttachesButtons() throws Exception {
        MButton button = new MButton();
        MBtn btn = new MBtn();
        btn.box = 3;
        btn.widgetData = new MWidget();
        btn.widgetData.wWidgetType = 9;
        button.crazyBlocks.add(btn);

        MDisplay d = display(0, button);
        // Five boxes become two: the second merges into the first, the third is dropped, and the
        // fifth adds its region to the fourth.
        assertEquals(2, d.boxBlock.size());
        MBox first = d.boxBlock.get(0);
        assertEquals(new MRCBlock(20, 79), first.end);
        // Masks 0x1 and 0x2 combine to 3 through the merge.
        assertEquals(3, first.mask);
        // The first box keeps its own widget type 7, because the box merged into it sent no
        // widget.
        assertEquals(7, (int) first.widgetData.wWidgetType);
        MBox withButton = d.boxBlock.get(1);
        // The button block naming box 3 lands on this box, which sent no widget, and gives it type
        // 9.
        assertEquals(9, (int) withButton.widgetData.wWidgetType);
        assertEquals(new MRCBlock(2, 2), withButton.begin);
        assertEquals(new MRCBlock(6, 10), withButton.end);
        // Attached blocks are taken out of the button, so none are left waiting afterwards.
        assertTrue(button.crazyBlocks.isEmpty());
    }

    @Test
    public void displayReplyAddsAlternateCursorWithFeature() throws Exception {
        MDisplay d = display(0, null);
        d.write(new DataOutputStream(sent));
        byte[] reply = sent.toByteArray();
        // Without the feature bit the reply is 44 bytes.
        assertEquals(44, reply.length);
        assertEquals(0, ByteBuffer.wrap(reply).getInt(12));   // negative cursor row sent as 0

        sent.reset();
        // Feature value 1073741824, which is 1 << 30, appends 12 bytes after the first 44: three
        // ints -1, -1 and 0.
        d = display(1073741824, null);
        d.write(new DataOutputStream(sent));
        ByteBuffer alt = ByteBuffer.wrap(sent.toByteArray(), 44, 12);
        assertEquals("-1,-1,0", alt.getInt() + "," + alt.getInt() + "," + alt.getInt());
    }

    @Test
    public void fieldReadsTokenCacheWidgetAndEncoding() throws Exception {
        // With the token and raw-encoding special bits, the field must report the token type, the
        // UTF-8 text, the cache name from the token block and encoding type 1.
        MFld f = readField(0, field(1, MFld.ELEM_ALP_CONTIG, MFld.FLD_SPEC_TOKEN | MFld.FLD_SPEC_ENCODING_RAW, "héllo".getBytes("UTF-8")));
        assertEquals(MFld.FIELD_TYPE_TOKEN, f.getFieldType());
        assertEquals(300, f.getMaxLen());
        assertEquals("héllo", f.getData());
        assertEquals("APPVRCACHEID1", f.getCacheName());
        assertEquals(1, f.getEncodingType());
        // The 99 comes from the widget body that field() always appends.
        assertEquals(99, f.getWidgetType());
    }

    @Test
    public void fieldTypesMaxLengthAndRawDate() throws Exception {
        MFld plain = readField(0, field(1, MFld.ELEM_ALP_CONTIG, 0, new byte[0]));
        assertEquals(MFld.FIELD_TYPE_ALPHA, plain.getFieldType());
        // A two-row alphanumeric field counts as text rather than alpha; the row count is the rows
        // argument of field().
        assertEquals(MFld.FIELD_TYPE_TEXT, readField(0, field(2, MFld.ELEM_ALP_CONTIG, 0, new byte[0])).getFieldType());
        assertEquals(MFld.FIELD_TYPE_NUMERIC, readField(0, field(1, MFld.ELEM_BIN, 0, new byte[0])).getFieldType());
        assertEquals(MFld.FIELD_TYPE_LOGIC, readField(0, field(1, MFld.ELEM_LOG, 0, new byte[0])).getFieldType());
        assertNull(plain.getCacheName());
        assertEquals(0, plain.getEncodingType());

        byte[] date = "2026121711020300".getBytes();
        MFld d = readField(0, field(1, MFld.ELEM_ALP_GREG_DATE, 0, date));
        assertEquals(MFld.FIELD_TYPE_DATE, d.getFieldType());
        // Date fields keep the raw bytes unchanged and leave getData null.
        assertArrayEquals(date, d.getRawDate());
        assertNull(d.getData());

        // With feature2 bit 8192 the data length and the max length arrive as ints: 2 and 5000,
        // then the data "ok" and a zero widget length, so getWidgetData must be null.
        ByteBuffer huge = ByteBuffer.allocate(100).put(new byte[] {1, 2, 1, 10, (byte) 0x82, 1, 44, 1, MFld.ELEM_ALP_CONTIG, 0, 0, 0})
            .putInt(2).putInt(5000).put("ok".getBytes()).putInt(0);
        MFld h = readField(8192, huge);
        assertEquals("ok", h.getData());
        assertEquals(5000, h.getMaxLen());
        assertEquals(MFld.AFMT_JUST_WRAP | MFld.AFMT_JUST_L, h.getJustification());
        assertNull(h.getWidgetData());
    }

    @Test
    public void fieldTakesItsValueFromTheScreen() throws Exception {
        byte[][] screen = new byte[4][];
        for (int r = 0; r < 4; r++) {
            // Each row is "rowN|abédefghijk" in ISO-8859-1, one byte per character, so é is a
            // single byte.
            screen[r] = ("row" + r + "|ab\u00e9defghijk").getBytes("ISO-8859-1");
        }
        MFld text = readField(0, field(2, MFld.ELEM_ALP_CONTIG, 0, new byte[0]));
        text.setData(screen);
        // The expected text takes ten bytes from the third byte of rows 1 and 2, "w1|abédefg" and
        // "w2|abédefg", joined.
        assertEquals("w1|abédefgw2|abédefg", text.getData());
        // 22 is the 20 characters plus one extra byte for each of the two é, as in UTF-8.
        assertEquals(22, text.getDataLen());

        MFld number = readField(0, field(2, MFld.ELEM_BIN, 0, new byte[0]));
        number.setData(screen);
        // A numeric field yields only its first row even though it spans two.
        assertEquals("w1|abédefg", number.getData());
    }

    @Test
    public void longDataLengthAndTruncation() throws Exception {
        host(0, 0, ByteBuffer.allocate(0));
        new MLongData(3, 4, "héllo").write(new DataOutputStream(sent));
        // Row and column go as single bytes, then a 2-byte length of 6, the UTF-8 byte count of
        // "héllo".
        assertArrayEquals(new byte[] {3, 4, 0, 6, 'h', (byte) 0xc3, (byte) 0xa9, 'l', 'l', 'o'}, sent.toByteArray());

        sent.reset();
        new MLongData(1, 1, new byte[70000]).write(new DataOutputStream(sent));
        // 70000 bytes are cut to 65535, the largest 2-byte length, which reads back as -1 when
        // taken as a signed short.
        assertEquals(4 + 65535, sent.size());
        assertEquals(-1, ByteBuffer.wrap(sent.toByteArray()).getShort(2));

        host(0, 8192, ByteBuffer.allocate(0));
        sent.reset();
        // With feature2 bit 8192 the length is a 4-byte int, so the header is 6 bytes, and the
        // data is capped at 4194304 bytes (4 * 1024 * 1024).
        new MLongData(1, 1, new byte[5000000]).write(new DataOutputStream(sent));
        assertEquals(6 + 4194304, sent.size());
        assertEquals(4194304, ByteBuffer.wrap(sent.toByteArray()).getInt(2));
    }
}
