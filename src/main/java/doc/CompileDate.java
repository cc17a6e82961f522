package doc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The date and time at which the build compiled the classes, as it wrote it into compile.properties.
 */
public class CompileDate {

    public static String getCompileDate() {
        Properties p = new Properties();
        try (InputStream in = CompileDate.class.getResourceAsStream("compile.properties")) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return p.getProperty("compileDate");
    }
}
