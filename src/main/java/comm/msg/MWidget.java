package comm.msg;

import java.io.DataInputStream;
import java.nio.ByteBuffer;

/**
 * Widget data of a field or box: a 4-byte length, then that many bytes, the first 4 of them the
 * widget type.
 */
public class MWidget {

    public int widgetLen;
    /** The widget type, or null when there is none. */
    public Integer wWidgetType;

    public void read(DataInputStream in) throws java.io.IOException {
        widgetLen = in.readInt();
        byte[] body = new byte[widgetLen];
        in.readFully(body);
        if (widgetLen >= 4) {
            wWidgetType = ByteBuffer.wrap(body).getInt();
        }
    }

    /** Takes the other's widget type where it has one. */
    public void merge(MWidget other) {
        if (other.wWidgetType != null) {
            wWidgetType = other.wWidgetType;
        }
    }
}
