package forester.atv;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JComponent;

public class NotungPrinter implements Printable {

    private ATVpanel panel;
    private JComponent component;
    private Rectangle rectangle;
    /**
     * Static, so the flag is shared by all instances. The preview is redrawn only on the first
     * print call until resetPrinter() is called. The print system may call print several times
     * for one page.
     */
    private static boolean visited = false;

    public NotungPrinter(ATVpanel atvp, JComponent jp, Rectangle r) {
        this.panel = atvp;
        this.component = jp;
        this.rectangle = r;
    }
    
    public static void resetPrinter() {
        visited = false;
    }

    public int print(Graphics g, PageFormat pf, int page) throws PrinterException {

        if (!visited) {
            panel.setPrintPreview(true, pf);
            panel.atvgraphic.repaint();
            panel.setPrintPreview(false);
            panel.atvgraphic.repaint();
        }
        visited = true;
        // Only page 0 exists.
        if (page > 0) { /* We have only one page, and 'page' is zero-based */

            return NO_SUCH_PAGE;
        }

        /*
         * User (0,0) is typically outside the imageable area, so we must translate
         * by the X and Y values in the PageFormat to avoid clipping
         */
        Graphics2D g2d = (Graphics2D) g;
        g2d.translate(pf.getImageableX(), pf.getImageableY());
        // This moves the caller's Rectangle itself to the origin, so the clip starts at the
        // translated imageable corner.
        rectangle.setLocation(0, 0);
        g2d.setClip(rectangle);
        component.paint(g2d);

        /* tell the caller that this page is part of the printed document */
        return PAGE_EXISTS;
    }
}
