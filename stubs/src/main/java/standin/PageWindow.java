package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Stand-in for the window of the browser page that held an applet (stubs/ only; no browser runs
 * applets any more). It is also the applet's context, which is how the applet reaches its page's
 * window. Of the page's script it answers {@code getTitle} with the page title and records every
 * other function called; the rest of the window and of the context is not there.
 */
public class PageWindow extends JSObject implements AppletContext {
    private final String title;
    /** Names of the page functions called, in order (all but getTitle). */
    public final List<String> calls = new ArrayList<>();

    public PageWindow(String title) {
        this.title = title;
    }

    /**
     * Arguments are ignored and no script runs, unlike the real JSObject.call, which calls the
     * named JavaScript function with them and returns its result.
     */
    public Object call(String function, Object... args) {
        if (function.equals("getTitle")) {
            return title;
        }
        calls.add(function);
        return null;
    }

    private static RuntimeException absent(String member) {
        return new JSException(member + " is not in the stand-in page window");
    }

    public Object eval(String s) { throw absent("eval"); }
    public Object getMember(String name) { throw absent("getMember"); }
    public void setMember(String name, Object value) { throw absent("setMember"); }
    public void removeMember(String name) { throw absent("removeMember"); }
    public Object getSlot(int index) { throw absent("getSlot"); }
    public void setSlot(int index, Object value) { throw absent("setSlot"); }
    public AudioClip getAudioClip(URL url) { throw absent("getAudioClip"); }
    public Image getImage(URL url) { throw absent("getImage"); }
    public Applet getApplet(String name) { throw absent("getApplet"); }
    public Enumeration<Applet> getApplets() { throw absent("getApplets"); }
    public void showDocument(URL url) { throw absent("showDocument"); }
    public void showDocument(URL url, String target) { throw absent("showDocument"); }
    public void showStatus(String status) { throw absent("showStatus"); }
    public void setStream(String key, InputStream stream) { throw absent("setStream"); }
    public InputStream getStream(String key) { throw absent("getStream"); }
    public Iterator<String> getStreamKeys() { throw absent("getStreamKeys"); }
}
