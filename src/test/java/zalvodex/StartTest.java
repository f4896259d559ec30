/*
 * Tests startup, backup, the about dialog and exit. A fresh start must create default rows and
 * database version 2. A backup copies the database into a chosen folder and remembers the path.
 * Exit writes the settings file, which the next start reads and also uses to make an automatic
 * backup.
 */
package zalvodex;

import static org.junit.jupiter.api.Assertions.*;
import static zalvodex.Gui.*;

import java.io.File;
import java.io.FileInputStream;
import java.security.Permission;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** Start, backup, about and exit. */
class StartTest {

    @Test
    void freshStartCreatesTablesDefaultsAndVersion2() throws Exception {
        PointsCounterMDI mdi = start(true);
        // The fresh database holds the Vse category, five active products with the IŽP expression
        // shown, and version 2.
        assertEquals(1, queryInt(mdi, "SELECT COUNT(*) FROM T_ProdCategory WHERE Name = 'Vse'"));
        assertEquals(5, queryInt(mdi, "SELECT COUNT(*) FROM T_Product WHERE Archived = 'N'"));
        assertEquals(1, queryInt(mdi, "SELECT COUNT(*) FROM T_Product WHERE Name = 'IŽP do 700' AND Expresion = '1.9*X*Y/1000'"));
        assertEquals(2, queryInt(mdi, "SELECT MAX(Version) FROM T_DBVersion"));
        assertEquals(0, queryInt(mdi, "SELECT COUNT(*) FROM V_UserPurchase"));
        // The join counts to zero, and a zero count needs only one of the four tables to be empty.
        assertEquals(0, queryInt(mdi, "SELECT COUNT(*) FROM T_PointLog pl, T_Purchase pu, T_UserTree ut, T_UserDetail ud"));
        // No default product has a note.
        assertEquals(0, queryInt(mdi, "SELECT COUNT(Note) FROM T_Product"));
    }

    @Test
    void backupGoesIntoTheChosenFolderAndIsRemembered() throws Exception {
        PointsCounterMDI mdi = start(true);
        File dir = new File("backup-chosen").getAbsoluteFile();
        delete(dir);
        dir.mkdirs();
        // The backup item opens a modal file chooser, so it is clicked without waiting. The
        // chooser is the first component of the dialog's content pane.
        clickLater(mdi, "miBackup");
        JFileChooser fc = (JFileChooser) window(JDialog.class).getContentPane().getComponent(0);
        edt(() -> {
            fc.setSelectedFile(dir);
            // Same as pressing the approve button with the folder chosen.
            fc.approveSelection();
        });
        // Waits until the click's event, which runs the backup after the dialog closes, has
        // finished.
        edt(() -> { });
        // The database folder is copied into the chosen folder, and its path is kept in BackupDir.
        assertTrue(new File(dir, "consulting/service.properties").exists());
        assertEquals(dir.getPath(), field(mdi, "BackupDir"));
    }

    @Test
    void aboutShowsTitleAndVersion() throws Exception {
        PointsCounterMDI mdi = start(true);
        clickLater(mdi, "aboutMenuItem");
        dlgAbout about = window(dlgAbout.class);
        assertEquals(PointsCounterMDI.TITLE, ((JLabel) field(about, "lTitle")).getText());
        assertEquals(PointsCounterMDI.VERSION, ((JLabel) field(about, "lVersion")).getText());
        click(about, "bClose");
        assertFalse(about.isShowing());
    }

    @Test
    void exitSavesSettingsThatTheNextStartReadsAndBacksUpInto() throws Exception {
        PointsCounterMDI mdi = start(true);
        newPerson(mdi, "alice", null);
        File dir = new File("backup-auto").getAbsoluteFile();
        delete(dir);
        dir.mkdirs();
        // BackupDir is private, so reflection sets the folder the next start backs up into.
        java.lang.reflect.Field f = PointsCounterMDI.class.getDeclaredField("BackupDir");
        f.setAccessible(true);
        f.set(mdi, dir.getPath());
        mdi.fYear = "2027";
        mdi.fMonth = "unor";
        mdi.fWholeYear = true;
        // Konec ends the JVM: trap that exit, and let Derby shut down under the security manager
        java.security.Policy.setPolicy(new java.security.Policy() {
            @Override public boolean implies(java.security.ProtectionDomain d, Permission p) { return true; }
        });
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            // System.exit(0) from the exit item becomes a SecurityException. get rethrows it from
            // the event thread, so it reaches assertThrows.
            Exception e = assertThrows(SecurityException.class, () -> click(mdi, "exitMenuItem"));
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed even when the asserts fail, so later tests run without the trap.
            System.setSecurityManager(null);
        }
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream("user.prop")) {
            p.load(in);
        }
        // The whole-year flag is saved as "1".
        assertEquals("1", p.getProperty("fWholeYear"));

        // start(false) keeps the database and settings file, so the saved values and the user
        // alice must come back.
        PointsCounterMDI next = start(false);
        assertEquals("2027", next.fYear);
        assertEquals("unor", next.fMonth);
        assertTrue(next.fWholeYear);
        assertEquals(1, queryInt(next, "SELECT COUNT(*) FROM T_User WHERE UserName = 'alice'"));
        // A second start adds no version row.
        assertEquals(2, queryInt(next, "SELECT COUNT(*) FROM T_DBVersion"));
        File[] backups = dir.listFiles();
        assertEquals(1, backups.length);
        // The automatic backup folder is named by four digits and three two-digit groups joined by
        // hyphens, and it holds a copy of the database folder.
        assertTrue(backups[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d"));
        assertTrue(new File(backups[0], "consulting/service.properties").exists());
    }
}
