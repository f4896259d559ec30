/*
 * Drives the Swing program from the test thread as a user would. Form members are reached through
 * reflection on their fields by name. Every read or change of Swing state runs on the event thread
 * through invokeAndWait, so each helper returns only after its effect has happened. start clears
 * old windows and the Derby engine, can wipe the database folder and settings file, and then runs
 * main. newPerson and contract fill whole forms through the menu items and leave them saved or
 * computed.
 */
package zalvodex;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Drives the program as a user would: menus, fields, buttons, double clicks. */
class Gui {

    /** Starts the program through main, on a new database and settings when fresh. */
    static PointsCounterMDI start(boolean fresh) throws Exception {
        // Starts the program anew. Frames from an earlier start are disposed first, so window()
        // cannot return an old main window.
        edt(() -> { for (Frame f : Frame.getFrames()) f.dispose(); });
        try {
            // A system-wide Derby shutdown reports success by throwing SQLException, hence the
            // empty catch. It also frees the database files so they can be deleted.
            DriverManager.getConnection("jdbc:derby:;shutdown=true");
        } catch (SQLException expected) {
        }
        if (fresh) {
            // Without the database folder and settings file, main creates a new database with its
            // default rows and default settings.
            delete(new File("consulting"));
            new File("user.prop").delete();
        }
        PointsCounterMDI.main(new String[0]);
        edt(() -> { }); // main's own start has run on the event thread
        return window(PointsCounterMDI.class);
    }

    /**
     * Deletes depth first. listFiles returns null for a plain file or a missing path, so those are
     * simply deleted, and failures are ignored.
     */
    static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null) for (File c : files) delete(c);
        f.delete();
    }

    interface Step { void run() throws Exception; }

    static void edt(Step s) throws Exception {
        get(() -> { s.run(); return null; });
    }

    /**
     * r[0] holds the result and r[1] a thrown Exception, which is rethrown on the test thread so
     * failures inside the event thread fail the test. An Error such as AssertionError is not
     * caught here; invokeAndWait reports it wrapped in InvocationTargetException.
     */
    static <T> T get(Callable<T> c) throws Exception {
        Object[] r = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            try { r[0] = c.call(); } catch (Exception e) { r[1] = e; }
        });
        if (r[1] != null) throw (Exception) r[1];
        return (T) r[0];
    }

    /** A named member of a form, such as its field tfX or its button bSave. */
    static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField sees only one class's own fields, so the loop climbs the superclasses.
        // The first match wins, and NoSuchFieldException is thrown when no class declares the
        // name.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException next) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void click(Object form, String button) throws Exception {
        AbstractButton b = field(form, button);
        // doClick runs the button's listeners on the event thread, and edt waits until they have
        // finished.
        edt(b::doClick);
    }

    /** Clicks without waiting, for an item that opens a modal dialog. */
    static void clickLater(Object form, String button) throws Exception {
        AbstractButton b = field(form, button);
        // invokeLater returns at once. The caller then uses window() to wait for the dialog the
        // click opens.
        SwingUtilities.invokeLater(b::doClick);
    }

    static boolean enabled(Object form, String name) throws Exception {
        java.awt.Component c = field(form, name);
        return get(c::isEnabled);
    }

    static void type(Object form, String name, String text) throws Exception {
        JTextComponent t = field(form, name);
        edt(() -> t.setText(text));
    }

    static String text(Object form, String name) throws Exception {
        JTextComponent t = field(form, name);
        return get(t::getText);
    }

    /** Chooses the combo item shown as the given text. */
    static void choose(Object form, String combo, String item) throws Exception {
        // Items are compared by their String.valueOf text, and the first match is selected. A
        // missing item fails with AssertionError from inside the event thread.
        JComboBox cb = field(form, combo);
        edt(() -> {
            for (int i = 0; i < cb.getItemCount(); i++) {
                if (item.equals(String.valueOf(cb.getItemAt(i)))) {
                    cb.setSelectedIndex(i);
                    return;
                }
            }
            throw new AssertionError("no item " + item + " in " + combo);
        });
    }

    static String items(Object form, String combo) throws Exception {
        JComboBox cb = field(form, combo);
        return get(() -> {
            StringBuilder s = new StringBuilder();
            // A ';' follows every item, so an empty combo gives "" and a single item gives
            // "Hypoteka;".
            for (int i = 0; i < cb.getItemCount(); i++) s.append(cb.getItemAt(i)).append(';');
            return s.toString();
        });
    }

    /** The open form of that class, topmost first. */
    static <T extends JInternalFrame> T frame(PointsCounterMDI mdi, Class<T> c) throws Exception {
        // Searches the internal frames of the main window's desktop and returns the first visible
        // one of the class. Hidden frames are skipped, so a form closed by Save is not found.
        JDesktopPane d = field(mdi, "desktopPane");
        T found = get(() -> {
            for (JInternalFrame f : d.getAllFrames()) if (c.isInstance(f) && f.isVisible()) return (T) f;
            return null;
        });
        if (found == null) throw new AssertionError("no open " + c.getSimpleName());
        return found;
    }

    static <T extends JInternalFrame> T open(PointsCounterMDI mdi, String menuItem, Class<T> c) throws Exception {
        click(mdi, menuItem);
        return frame(mdi, c);
    }

    static boolean isOpen(JInternalFrame f) throws Exception {
        return get(f::isVisible);
    }

    /** Waits for a shown window of that class, such as a modal dialog. */
    static <T extends Window> T window(Class<T> c) throws Exception {
        // Polls 200 times at 50 ms, which waits about ten seconds before failing.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) if (c.isInstance(w) && w.isShowing()) return (T) w;
            Thread.sleep(50);
        }
        throw new AssertionError("no window " + c.getSimpleName());
    }

    /** Double clicks a table row with the real mouse. */
    static void doubleClickRow(JTable t, int row) throws Exception {
        // On the event thread, the row is scrolled into view. The point is then taken 5 px into
        // column 1 at half the row height and converted to screen coordinates for Robot.
        Point p = get(() -> {
            t.scrollRectToVisible(t.getCellRect(row, 0, true));
            Rectangle r = t.getCellRect(row, 1, true);
            Point q = new Point(r.x + 5, r.y + r.height / 2);
            SwingUtilities.convertPointToScreen(q, t);
            return q;
        });
        Robot robot = new Robot();
        // 40 ms between robot events. The two press and release pairs count as a double click only
        // if they fall within the system's double-click interval.
        robot.setAutoDelay(40);
        robot.mouseMove(p.x, p.y);
        for (int i = 0; i < 2; i++) {
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        }
        // waitForIdle and then an empty event-thread step let the handlers of the clicks, such as
        // opening a detail form, finish before returning.
        robot.waitForIdle();
        edt(() -> { });
    }

    /** Index of the first table row whose column holds the value, -1 if none. */
    static int row(JTable t, int column, String value) throws Exception {
        return get(() -> {
            // Compares with equals against the cell object, so only cells holding an equal String
            // match. Gives -1 when no row matches.
            for (int i = 0; i < t.getRowCount(); i++) if (value.equals(t.getValueAt(i, column))) return i;
            return -1;
        });
    }

    /**
     * Reads the first column of the first row, so the query must return at least one row.
     */
    static int queryInt(PointsCounterMDI mdi, String sql) throws Exception {
        ResultSet rs = mdi.conn.createStatement().executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }

    /** New salesperson through Nastroje > Novy obchodnik. */
    static void newPerson(PointsCounterMDI mdi, String user, String superior) throws Exception {
        PersonDetail pd = open(mdi, "miNewPerson", PersonDetail.class);
        type(pd, "tfUserName", user);
        type(pd, "tfFirstName", "Jan");
        type(pd, "tfLastName", "Novak " + user);
        type(pd, "tfEvNumber", "EV-" + user);
        // Zero start figures pass the form's checks, so Save is enabled.
        type(pd, "tfStartPoint", "0");
        type(pd, "tfStartCount", "0");
        // The superior is chosen by user name. With null, the combo keeps its default choice.
        if (superior != null) choose(pd, "cbParent", superior);
        click(pd, "bSave");
    }

    /** New contract through Nastroje > Nova smlouva; returns the form after Vypocitej. */
    static ContractDetail contract(PointsCounterMDI mdi, String person, String product, String x, String y, String months) throws Exception {
        ContractDetail cd = open(mdi, "miNewContract", ContractDetail.class);
        choose(cd, "cbPerson", person);
        choose(cd, "cbProduct", product);
        type(cd, "tfX", x);
        type(cd, "tfY", y);
        choose(cd, "cbPeriod", months);
        // Compute runs last, so the caller gets the form with the computed points shown.
        click(cd, "bCompute");
        return cd;
    }
}
