/*
 * Tests the category and product forms and their lists, each on a fresh database. Forms are opened
 * through the menus or by double-clicking list rows. The tests then follow the saved values into
 * other forms: the category combo of a new product, and the product combo and note of a new
 * contract.
 */
package zalvodex;

import static org.junit.jupiter.api.Assertions.*;
import static zalvodex.Gui.*;

import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** Product and category forms and lists. */
class ProductTest {

    @Test
    void categoryIsSavedListedAndRenamed() throws Exception {
        PointsCounterMDI mdi = start(true);
        ProdCategoryDetail pcd = open(mdi, "miNewProdCategory", ProdCategoryDetail.class);
        // Save is off until a name is typed.
        assertFalse(enabled(pcd, "bSave"));
        type(pcd, "tfName", "Uvery");
        click(pcd, "bSave");
        assertFalse(isOpen(pcd));

        frmListProdCategory lpc = open(mdi, "miListProdCategory", frmListProdCategory.class);
        JTable t = field(lpc, "tListProdCategory");
        // Column 1 of the category list holds the name.
        doubleClickRow(t, row(t, 1, "Uvery"));
        pcd = frame(mdi, ProdCategoryDetail.class);
        assertEquals("Uvery", text(pcd, "tfName"));
        type(pcd, "tfName", "Hypoteky");
        click(pcd, "bSave");
        pcd = open(mdi, "miNewProdCategory", ProdCategoryDetail.class);
        type(pcd, "tfName", "Leasing");
        click(pcd, "bSave");

        // The rows are sorted on column 0, and F5 sent to the table reloads it. The three rows are
        // then the default category, the renamed one at index 1, and Leasing.
        edt(() -> t.getRowSorter().toggleSortOrder(0));
        edt(() -> t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED)));
        assertEquals(3, get(t::getRowCount));
        assertEquals(-1, row(t, 1, "Uvery"));
        assertEquals(1, row(t, 1, "Hypoteky"));
        // The renamed category is offered when a new product is made.
        assertTrue(items(open(mdi, "miNewProduct", ProductDetail.class), "cbProdCategory").contains("Hypoteky"));
    }

    @Test
    void ulozitStaysLockedWithoutCategory() throws Exception {
        PointsCounterMDI mdi = start(true);
        // With no category left in the database, the product form has none to choose. Save stays
        // locked even with a name and an expression.
        mdi.conn.createStatement().executeUpdate("DELETE FROM T_Product");
        mdi.conn.createStatement().executeUpdate("DELETE FROM T_ProdCategory");
        mdi.conn.commit();
        ProductDetail pd = open(mdi, "miNewProduct", ProductDetail.class);
        type(pd, "tfName", "Hypoteka");
        type(pd, "tfExpresion", "X*Y/100");
        assertFalse(enabled(pd, "bSave"));
    }

    @Test
    void productIsOfferedUnderItsCategoryUntilArchived() throws Exception {
        PointsCounterMDI mdi = start(true);
        ProdCategoryDetail pcd = open(mdi, "miNewProdCategory", ProdCategoryDetail.class);
        type(pcd, "tfName", "Uvery");
        click(pcd, "bSave");

        ProductDetail pd = open(mdi, "miNewProduct", ProductDetail.class);
        type(pd, "tfName", "Hypoteka");
        // A name alone does not enable Save.
        assertFalse(enabled(pd, "bSave"));
        type(pd, "tfExpresion", "X*Y/100");
        choose(pd, "cbProdCategory", "Uvery");
        type(pd, "taNote", "jen s pojistenim");
        click(pd, "bSave");
        assertFalse(isOpen(pd));

        frmListProduct lp = open(mdi, "miListProduct", frmListProduct.class);
        JTable t = field(lp, "tListProduct");
        int r = row(t, 1, "Hypoteka");
        // Columns 2 to 4 hold category, expression and the archived flag, which is N for a new
        // product.
        assertEquals("Uvery X*Y/100 N", get(() -> t.getValueAt(r, 2) + " " + t.getValueAt(r, 3) + " " + t.getValueAt(r, 4)));

        ContractDetail cd = open(mdi, "miNewContract", ContractDetail.class);
        choose(cd, "cbProdCategory", "Uvery");
        // Choosing the category limits the contract's products to this one and shows its note.
        assertEquals("Hypoteka;", items(cd, "cbProduct"));
        assertEquals("jen s pojistenim", text(cd, "taNoteProduct"));
        click(cd, "miExit");

        // Row r of the same list table reopens the product for editing.
        doubleClickRow(t, r);
        pd = frame(mdi, ProductDetail.class);
        assertEquals("X*Y/100", text(pd, "tfExpresion"));
        assertEquals("Uvery", String.valueOf(((javax.swing.JComboBox) field(pd, "cbProdCategory")).getSelectedItem()));
        click(pd, "chbArchived");
        assertTrue(((JCheckBox) field(pd, "chbArchived")).isSelected());
        click(pd, "bSave");

        click(lp, "miRefresh");
        // After refresh the same row r shows Y, so the row order is unchanged by the refresh.
        assertEquals("Y", get(() -> t.getValueAt(r, 4)));
        cd = open(mdi, "miNewContract", ContractDetail.class);
        choose(cd, "cbProdCategory", "Uvery");
        // An archived product is no longer offered for new contracts.
        assertEquals("", items(cd, "cbProduct"));
    }
}
