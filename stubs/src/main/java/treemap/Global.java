package treemap;

/** Stand-in for TreeMap's global settings (stubs/ only): it just keeps the flags its caller sets. */
public class Global {

    public static boolean _silent;
    private static boolean commandLine;

    public static void initialize() {
        _silent = false;
        commandLine = false;
    }

    public static void setCommandLine(boolean commandLine) {
        Global.commandLine = commandLine;
    }
}
