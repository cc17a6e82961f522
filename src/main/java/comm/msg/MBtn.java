package comm.msg;

/**
 * A button block: the widget data that goes to the box with this id.
 */
public class MBtn {

    public short box;
    public MWidget widgetData;
}
