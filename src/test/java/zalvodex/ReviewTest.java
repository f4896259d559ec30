/*
 * Checks the view where a superior sees level 1 points per month or per whole year. The contract's
 * months start from the current date, so the year, month and expected counts are worked out at run
 * time, and the view's filters are also checked in the fields of the main window.
 */
package zalvodex;

import static org.junit.jupiter.api.Assertions.*;
import static zalvodex.Gui.*;

import java.util.Calendar;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** Salesperson's review. */
class ReviewTest {

    /**
     * Month names in the order the month combo lists them. The index matches Calendar.MONTH, which
     * counts January as 0.
     */
    static final String[] MONTHS = {"leden", "unor", "brezen", "duben", "kveten", "cerven",
        "cervenec", "srpen", "zari", "rijen", "listopad", "prosinec"};

    @Test
    void superiorSeesHisLevelOnePointsByMonthAndYear() throws Exception {
        PointsCounterMDI mdi = start(true);
        newPerson(mdi, "boss", null);
        newPerson(mdi, "seller", "boss");
        // 3 points over three months from now: 1.0 a month
        click(contract(mdi, "seller", "úp", "", "3000", "3"), "bSave");
        // The contract covers the current month and the next two, and the test looks at the middle
        // one.
        Calendar middle = Calendar.getInstance();
        middle.add(Calendar.MONTH, 1);
        int year = middle.get(Calendar.YEAR), month = middle.get(Calendar.MONTH);
        // Counts how many of the three months lie in the middle month's year. A start in December
        // gives December, January and February, so 2.
        int inYear = 0;
        for (int i = 0; i < 3; i++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, i);
            if (c.get(Calendar.YEAR) == year) inYear++;
        }

        frmPersonReview pr = open(mdi, "miPersonReview", frmPersonReview.class);
        assertEquals("2008", text(pr, "tfYear"));
        JTable t = field(pr, "tListPoint");
        choose(pr, "cbPerson", "boss");
        type(pr, "tfYear", year + "");
        choose(pr, "cbMonth", MONTHS[month]);
        assertEquals(1, get(t::getRowCount));
        // Columns 1 to 4 hold product, seller, level and points. 3000 over three months gives 1.0
        // a month.
        assertEquals("úp seller 1 1.0", get(() -> t.getValueAt(0, 1) + " " + t.getValueAt(0, 2) + " " + t.getValueAt(0, 3) + " " + t.getValueAt(0, 4)));
        assertEquals("1.0", text(pr, "tfSum"));

        click(pr, "chbWholeYear");
        assertEquals(inYear, get(t::getRowCount));
        assertEquals(inYear + ".0", text(pr, "tfSum"));
        // The whole-year choice is mirrored in the main window's fWholeYear field, and the month
        // and year in fMonth and fYear.
        assertTrue(mdi.fWholeYear);

        click(pr, "chbWholeYear");
        // A month six away can hold none of the three contract months, so no rows and a sum of
        // 0.0.
        choose(pr, "cbMonth", MONTHS[(month + 6) % 12]);
        assertEquals(0, get(t::getRowCount));
        assertEquals("0.0", text(pr, "tfSum"));
        assertEquals(MONTHS[(month + 6) % 12], mdi.fMonth);
        assertEquals(year + "", mdi.fYear);
        assertFalse(mdi.fWholeYear);

        // a contract marked invalid no longer counts
        choose(pr, "cbMonth", MONTHS[month]);
        // Clicking the checkbox queries again after all purchases are set invalid, and nothing is
        // shown.
        mdi.conn.createStatement().executeUpdate("UPDATE T_Purchase SET Valid = 'N'");
        mdi.conn.commit();
        click(pr, "chbWholeYear");
        assertEquals(0, get(t::getRowCount));
    }
}
