/*
 * Keeps the client's options in one static Properties table, loaded once from globals.properties
 * next to the class. setOptionValue changes only this in-memory copy, and the getters return
 * whatever was set last.
 */
package doc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The client's options, first read from the settings file globals.properties.
 */
public class Globals {

    private static final Properties options = new Properties();

    static {
        try (InputStream in = Globals.class.getResourceAsStream("globals.properties")) {
            options.load(in);
        } catch (IOException e) {
            // An I/O failure while loading stops the class from initializing.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void setOptionValue(String name, String value) {
        options.setProperty(name, value);
    }

    public static String getOptionValueString(String name) {
        return options.getProperty(name);
    }

    public static int getOptionValueInteger(String name) {
        // Trims before parsing, so " 5 " gives 5; an absent option or a value that is not a number
        // throws.
        return Integer.parseInt(options.getProperty(name).trim());
    }
}
