package treemap;

/** Stand-in for TreeMap's global settings (stubs/ only): it keeps the silent flag its caller sets. */
public class Global {

    public static boolean _silent;

    public static void initialize() {
        _silent = false;
    }

    public static void setCommandLine(boolean commandLine) {
    }
}
