/*
 * Tests the salesperson form, the salesperson list and the tree of superiors, each on a fresh
 * database. Persons are made with newPerson and opened either by double-clicking a list row or
 * through showPersonDetail. Each test checks the form's state, the tables T_User, T_UserDetail and
 * T_UserTree, and the parent lookup on mdi.uc.
 */
package zalvodex;

import static org.junit.jupiter.api.Assertions.*;
import static zalvodex.Gui.*;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

/** New salesperson; salesperson list, edit and delete. */
class PersonTest {

    @Test
    void salespersonWithSuperiorIsSavedEditedAndDeleted() throws Exception {
        PointsCounterMDI mdi = start(true);
        newPerson(mdi, "boss", null);
        newPerson(mdi, "seller", "boss");
        // Each saved person gets one T_UserDetail row.
        assertEquals(2, queryInt(mdi, "SELECT COUNT(*) FROM T_UserDetail"));
        int seller = queryInt(mdi, "SELECT IDUser FROM T_User WHERE UserName = 'seller'");
        // The superior chosen on the form becomes the parent that getIDUserParent returns.
        assertEquals(queryInt(mdi, "SELECT IDUser FROM T_User WHERE UserName = 'boss'"), mdi.uc.getIDUserParent(seller));

        frmListPerson lp = open(mdi, "miListPerson", frmListPerson.class);
        JTable t = field(lp, "tListPerson");
        // Column 5 of the list holds the user name. Double-clicking the row opens that person's
        // detail form.
        doubleClickRow(t, row(t, 5, "seller"));
        PersonDetail pd = frame(mdi, PersonDetail.class);
        assertEquals("Novak seller", text(pd, "tfLastName"));
        assertEquals("boss", String.valueOf(((javax.swing.JComboBox) field(pd, "cbParent")).getSelectedItem()));
        type(pd, "tfLastName", "Svoboda");
        type(pd, "tfPassword", "tajne");
        // Choosing <nikdo> removes the superior, and getIDUserParent then gives -1.
        choose(pd, "cbParent", "<nikdo>");
        click(pd, "bSave");
        assertFalse(isOpen(pd));
        assertEquals(1, queryInt(mdi, "SELECT COUNT(*) FROM T_UserDetail WHERE LastName = 'Svoboda'"));
        assertEquals(-1, mdi.uc.getIDUserParent(seller));
        // saved again with the password left empty: the SHA1 of 'tajne' stays
        edt(() -> mdi.showPersonDetail(seller));
        click(frame(mdi, PersonDetail.class), "bSave");
        assertEquals(1, queryInt(mdi, "SELECT COUNT(*) FROM T_User WHERE PasswordSHA1 = 'f749733d474533084f91f371414f5649ec7def43'"));

        edt(() -> mdi.showPersonDetail(seller));
        pd = frame(mdi, PersonDetail.class);
        // Deleting seller removes its T_User row and leaves only boss's row in T_UserTree.
        click(pd, "bDelete");
        assertFalse(isOpen(pd));
        assertEquals(0, queryInt(mdi, "SELECT COUNT(*) FROM T_User WHERE UserName = 'seller'"));
        assertEquals(1, queryInt(mdi, "SELECT COUNT(*) FROM T_UserTree"));
    }

    @Test
    void refusedDeleteOrMoveLeavesTreeAsItWas() throws Exception {
        PointsCounterMDI mdi = start(true);
        newPerson(mdi, "boss", null);
        newPerson(mdi, "sub1", "boss");
        newPerson(mdi, "sub2", "sub1");
        // sub1 gets a contract and also has sub2 under it.
        click(contract(mdi, "sub1", "úp", "", "3000", "1"), "bSave");
        int sub1 = queryInt(mdi, "SELECT IDUser FROM T_User WHERE UserName = 'sub1'");
        int sub2 = queryInt(mdi, "SELECT IDUser FROM T_User WHERE UserName = 'sub2'");

        edt(() -> mdi.showPersonDetail(sub1));
        PersonDetail pd = frame(mdi, PersonDetail.class);
        // This delete is refused. The form stays open, the user and all three tree rows remain,
        // and sub2 keeps sub1 as its parent.
        click(pd, "bDelete");
        assertTrue(isOpen(pd));
        assertEquals(1, queryInt(mdi, "SELECT COUNT(*) FROM T_User WHERE UserName = 'sub1'"));
        assertEquals(3, queryInt(mdi, "SELECT COUNT(*) FROM T_UserTree"));
        assertEquals(sub1, mdi.uc.getIDUserParent(sub2));

        // boss under sub2 would leave no root: rolled back, the form stays open
        int boss = queryInt(mdi, "SELECT IDUser FROM T_User WHERE UserName = 'boss'");
        edt(() -> mdi.showPersonDetail(boss));
        pd = frame(mdi, PersonDetail.class);
        choose(pd, "cbParent", "sub2");
        click(pd, "bSave");
        assertTrue(isOpen(pd));
        // The refused move leaves boss without a parent, as before.
        assertEquals(-1, mdi.uc.getIDUserParent(boss));
    }

    @Test
    void ulozitStaysLockedOnShortNamesOrBadStartFigures() throws Exception {
        PointsCounterMDI mdi = start(true);
        PersonDetail pd = open(mdi, "miNewPerson", PersonDetail.class);
        // Three characters in user name, last name and ev number pass the checks. Start points may
        // be decimal, and the start count is a whole number.
        type(pd, "tfUserName", "abc");
        type(pd, "tfLastName", "Dvorak");
        type(pd, "tfEvNumber", "E01");
        type(pd, "tfStartPoint", "1.5");
        type(pd, "tfStartCount", "2");
        assertTrue(enabled(pd, "bSave"));
        // Two-character texts, a non-number start point and a decimal start count each lock Save.
        String[][] bad = {{"tfUserName", "ab"}, {"tfLastName", "Dv"}, {"tfEvNumber", "E0"}, {"tfStartPoint", "x"}, {"tfStartCount", "1.5"}};
        for (String[] b : bad) {
            // The good value is put back after each case, so each bad value is tested alone.
            String good = text(pd, b[0]);
            type(pd, b[0], b[1]);
            assertFalse(enabled(pd, "bSave"), b[0]);
            type(pd, b[0], good);
        }
        assertTrue(enabled(pd, "bSave"));
    }

    @Test
    void listShowsTotalsSearchTreeAndContractsPerProduct() throws Exception {
        PointsCounterMDI mdi = start(true);
        newPerson(mdi, "boss", null);
        newPerson(mdi, "seller", "boss");
        newPerson(mdi, "carol", null);
        // The seller's contract is worth 19.0 points over one month.
        click(contract(mdi, "seller", "IŽP do 700", "10", "1000", "1"), "bSave");

        frmListPerson lp = open(mdi, "miListPerson", frmListPerson.class);
        click(lp, "miRefresh");
        JTable t = field(lp, "tListPerson");
        assertEquals(3, get(t::getRowCount));
        int s = row(t, 5, "seller"), b = row(t, 5, "boss"), c = row(t, 5, "carol");
        // Column 6 holds points and column 7 a count. boss gets the seller's 19.0 points at level
        // 1 but counts no contract of his own, and carol has neither.
        assertEquals("19.0 1", get(() -> t.getValueAt(s, 6) + " " + t.getValueAt(s, 7)));
        assertEquals("19.0 0", get(() -> t.getValueAt(b, 6) + " " + t.getValueAt(b, 7)));
        assertEquals("0.0 0", get(() -> t.getValueAt(c, 6) + " " + t.getValueAt(c, 7)));

        JTree tree = field(lp, "treePerson");
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        // The root's first child is vsichni, followed by the persons without a superior, so boss
        // is child 1 and has seller under it.
        assertEquals("[vsichni, boss, carol]", children(root));
        assertEquals("[seller]", children(root.getChildAt(1)));

        // Searching for Carol finds the user carol, so letter case is not matched here, and the
        // list is cut to that one row.
        type(lp, "tfSearch", "Carol");
        click(lp, "bSearch");
        assertEquals(1, get(t::getRowCount));
        assertEquals("carol", get(() -> t.getValueAt(0, 5)));

        int id = queryInt(mdi, "SELECT IDUser FROM T_User WHERE UserName = 'seller'");
        edt(() -> mdi.showPersonDetail(id));
        JTable stat = field(frame(mdi, PersonDetail.class), "tListProdStat");
        // In the per-product table, column 1 holds the product and column 3 the count of
        // contracts: one for IŽP do 700 and none for úp.
        int izp = row(stat, 1, "IŽP do 700"), up = row(stat, 1, "úp");
        assertEquals("1 0", get(() -> stat.getValueAt(izp, 3) + " " + stat.getValueAt(up, 3)));
    }

    /**
     * Joins the toString of each child, as in "[a, b]".
     */
    private static String children(TreeNode n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n.getChildCount(); i++) s.append(i > 0 ? ", " : "").append(n.getChildAt(i));
        return "[" + s + "]";
    }
}
