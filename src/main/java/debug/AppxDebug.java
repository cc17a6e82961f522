package debug;

/**
 * The client's debug log.
 */
public class AppxDebug {

    public static void log(String message, int level) {
        System.err.println(message);
    }
}
