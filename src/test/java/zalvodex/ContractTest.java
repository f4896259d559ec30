/*
 * Exercises the new-contract form and the contract list end to end, on a fresh database for each
 * test. Salespersons and contracts are made through the menus with the Gui helpers. Each test then
 * checks what the form shows, which buttons it enables, and which rows the save or delete leaves
 * in T_Purchase and T_PointLog.
 */
package zalvodex;

import static org.junit.jupiter.api.Assertions.*;
import static zalvodex.Gui.*;

import java.awt.Color;
import java.sql.ResultSet;
import java.util.Calendar;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** New contract and contract list. */
class ContractTest {

    @Test
    void contractSplitsPointsOverMonthsForSellerAndSuperior() throws Exception {
        PointsCounterMDI mdi = start(true);
        newPerson(mdi, "boss", null);
        newPerson(mdi, "seller", "boss");
        // A fresh start gives this product the expression 1.9*X*Y/1000, so X=10 and Y=1000 give
        // 1.9*10*1000/1000 = 19.0 points.
        ContractDetail cd = contract(mdi, "seller", "IŽP do 700", "10", "1000", "2");
        assertEquals("19.0", text(cd, "tfPoint"));
        click(cd, "bSave");
        assertFalse(isOpen(cd));

        // Saving writes exactly one purchase row and then closes the form.
        assertEquals(1, queryInt(mdi, "SELECT COUNT(*) FROM T_Purchase"));
        // Ordering by Level and then ActiveAt puts the seller's level 0 rows before the superior's
        // level 1 rows, and each person's months in order.
        ResultSet rs = mdi.conn.createStatement().executeQuery(
                "SELECT u.UserName, pl.Level, pl.Point, pl.ActiveAt FROM T_PointLog pl, T_User u "
                + "WHERE pl.IDUser = u.IDUser ORDER BY pl.Level, pl.ActiveAt");
        Calendar first = null;
        // Each expected entry is user, level and months after the first row. 19 points over 2
        // months gives 9.5 a month, and the superior gets the same 9.5 in the same two months.
        for (String expected : new String[] {"seller 0 0", "seller 0 1", "boss 1 0", "boss 1 1"}) {
            assertTrue(rs.next());
            Calendar at = Calendar.getInstance();
            at.setTime(rs.getTimestamp("ActiveAt"));
            // The first row's date is the reference for all four rows, so the superior's rows must
            // fall in the seller's months.
            if (first == null) first = at;
            // Calendar.MONTH counts from 0. For example, December to the next January gives 1*12 +
            // 0 - 11 = 1 month.
            int months = (at.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12 + at.get(Calendar.MONTH) - first.get(Calendar.MONTH);
            assertEquals(expected, rs.getString("UserName") + " " + rs.getInt("Level") + " " + months);
            assertEquals(9.5f, rs.getFloat("Point"));
        }
        // No fifth point row may exist.
        assertFalse(rs.next());
    }

    @Test
    void badInputLocksVypocitejAndNoSalespersonLocksUlozit() throws Exception {
        PointsCounterMDI mdi = start(true);
        newPerson(mdi, "seller", null);
        // The placeholder item leaves no salesperson chosen. Compute still works, but Save stays
        // disabled.
        ContractDetail cd = contract(mdi, "--vyberte--", "IŽP do 700", "10", "1000", "1");
        assertEquals("19.0", text(cd, "tfPoint"));
        assertFalse(enabled(cd, "bSave"));
        // After a salesperson is chosen and X is entered again, Save becomes enabled.
        choose(cd, "cbPerson", "seller");
        type(cd, "tfX", "10");
        assertTrue(enabled(cd, "bSave"));
        type(cd, "tfX", "2.5");
        // 1.9*2.5*1000/1000 = 4.75.
        click(cd, "bCompute");
        assertEquals("4.75", text(cd, "tfPoint"));

        // X=50 is refused, with a red background and a disabled Compute, while 30 is accepted. Y=0
        // is refused the same way.
        type(cd, "tfX", "50");
        assertEquals(Color.RED, ((JTextField) field(cd, "tfX")).getBackground());
        assertFalse(enabled(cd, "bCompute"));
        type(cd, "tfX", "30");
        assertTrue(enabled(cd, "bCompute"));
        type(cd, "tfY", "0");
        assertEquals(Color.RED, ((JTextField) field(cd, "tfY")).getBackground());
        assertFalse(enabled(cd, "bCompute"));
    }

    @Test
    void badExpressionShowsErrorDialog() throws Exception {
        PointsCounterMDI mdi = start(true);
        mdi.conn.createStatement().executeUpdate("UPDATE T_Product SET Expresion = 'Y/*2' WHERE Name = 'ržp'");
        mdi.conn.commit();
        ContractDetail cd = contract(mdi, "--vyberte--", "IŽP do 700", "", "1000", "1");
        choose(cd, "cbProduct", "ržp");
        // Compute opens a modal error dialog. A waiting click would block until the dialog closed,
        // so the click is queued and window() waits for the dialog.
        clickLater(cd, "bCompute");
        ErrorDialog error = window(ErrorDialog.class);
        assertEquals("chyba pri vypoctu!", error.getTitle());
        click(error, "bOk");
        // Closing the dialog leaves the word Chyba in the points field instead of a number.
        assertEquals("Chyba", text(cd, "tfPoint"));
    }

    @Test
    void contractListShowsContractAndSmazatRemovesIt() throws Exception {
        PointsCounterMDI mdi = start(true);
        newPerson(mdi, "seller", null);
        // Y=2000 with this product shows as 2.0 in column 3 of the list.
        click(contract(mdi, "seller", "úp", "", "2000", "1"), "bSave");
        frmListContract lc = open(mdi, "miListContract", frmListContract.class);
        JTable t = field(lc, "tListContract");
        assertEquals(1, get(t::getRowCount));
        assertEquals("úp", get(() -> t.getValueAt(0, 2)));
        assertEquals("2.0", get(() -> t.getValueAt(0, 3)));
        // The rows are sorted before the delete, so the selection goes through the row sorter
        // rather than the plain model order.
        edt(() -> t.getRowSorter().toggleSortOrder(0));
        edt(() -> t.setRowSelectionInterval(0, 0));
        click(lc, "miDeleteContract");
        assertEquals(0, get(t::getRowCount));
        // Deleting removes the row from the list, but the purchase row stays in the table with
        // Valid set to 'N'.
        assertEquals(1, queryInt(mdi, "SELECT COUNT(*) FROM T_Purchase WHERE Valid = 'N'"));
    }
}
