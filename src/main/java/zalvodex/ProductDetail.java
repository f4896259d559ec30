/*
 * Edits one product. Once conn is assigned, setID loads the product's name, category, expression,
 * note and archived flag when the ID is positive. It then fills the category combo from
 * T_ProdCategory and preselects the product's category. setButtons keeps Save enabled only while
 * the name and expression are filled and a category is selected; it runs from the caret listener
 * shared by those two fields and at the end of setID. Saving writes all five fields with an INSERT
 * or UPDATE chosen by the stored ID, then commits and closes the frame on success.
 */
package zalvodex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Novy nebo upravovany produkt */
public class ProductDetail extends javax.swing.JInternalFrame {

    /**
     * Must be set before setID. The commit and rollback in saveProduct need auto-commit to be off,
     * because JDBC throws SQLException from both otherwise.
     */
    public Connection conn;
    /** -1: novy produkt */
    private int IDProduct = -1;

    public ProductDetail() {
        initComponents();
    }

    /** -1 necha formular prazdny, jinak nacte produkt */
    public void setID(int _IDProduct) {
        IDProduct = _IDProduct;
        // Stays -1 for a new product or a missing row, so no category matches in the loop below.
        // The combo then keeps the first added category, which the default combo model selects on
        // its own when the first item is added.
        int IDProdCategory = -1;
        try {
            if (IDProduct > 0) {
                PreparedStatement ps = conn.prepareStatement(
                        "SELECT IDProdCategory, Name, Expresion, Note, Archived FROM T_Product WHERE IDProduct = ?");
                ps.setInt(1, IDProduct);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    IDProdCategory = rs.getInt("IDProdCategory");
                    tfName.setText(rs.getString("Name"));
                    tfExpresion.setText(rs.getString("Expresion"));
                    taNote.setText(rs.getString("Note"));
                    // Archived is stored as a text flag, and only an exact "Y" ticks the box; "N",
                    // NULL or any other value leaves it clear.
                    chbArchived.setSelected("Y".equals(rs.getString("Archived")));
                }
                ps.close();
            }
            // kategorie produktu, vybrana ta produktova
            ResultSet rs = conn.prepareStatement("SELECT IDProdCategory, Name FROM T_ProdCategory").executeQuery();
            while (rs.next()) {
                ProdCategory p = new ProdCategory();
                p.Name = rs.getString("Name");
                p.IDProdCategory = rs.getInt("IDProdCategory");
                cbProdCategory.addItem(p);
                if (p.IDProdCategory == IDProdCategory) {
                    cbProdCategory.setSelectedItem(p);
                }
            }
            // Closes the statement behind the result set, since it was created inline with no
            // variable of its own.
            rs.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(ProductDetail.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Runs outside the try, so the button state is recomputed even if loading fails. A loaded
        // product with a name, an expression and a category enables Save at once.
        setButtons();
    }

    private boolean saveProduct() {
        boolean ret = false;
        try {
            PreparedStatement ps;
            // IDs below 1 insert a new row with CreatedAt taken from the database clock; otherwise
            // the row with this ID is updated.
            if (IDProduct < 1) {
                ps = conn.prepareStatement("INSERT INTO T_Product (Name, IDProdCategory, Expresion, Note, Archived, CreatedAt) "
                        + "VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)");
            } else {
                ps = conn.prepareStatement("UPDATE T_Product SET Name = ?, IDProdCategory = ?, Expresion = ?, Note = ?, Archived = ? "
                        + "WHERE IDProduct = ?");
                // Parameter 6 is the WHERE value. Parameters 1 to 5 hold the same columns in the
                // same order in both statements, so one set of setters below serves either branch.
                ps.setInt(6, IDProduct);
            }
            ps.setString(1, tfName.getText());
            // setButtons enables Save only when a category is selected, so the selected item is
            // non-null whenever the button can fire this.
            ps.setInt(2, ((ProdCategory) cbProdCategory.getSelectedItem()).IDProdCategory);
            ps.setString(3, tfExpresion.getText());
            ps.setString(4, taNote.getText());
            // Writes the same "Y"/"N" flag that setID reads back.
            ps.setString(5, chbArchived.isSelected() ? "Y" : "N");
            // Commits only if a row was written. An UPDATE matching no row returns false and keeps
            // the frame open, without a commit or rollback.
            if (ps.executeUpdate() > 0) {
                conn.commit();
                ret = true;
            }
            ps.close();
        } catch (SQLException ex) {
            try {
                // Rolls back all pending work on the shared connection. If the rollback itself
                // throws, only that error is logged and the original one is not.
                conn.rollback();
                Logger.getLogger(ProductDetail.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SQLException ex1) {
                Logger.getLogger(ProductDetail.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
        return ret;
    }

    /** nazev a vyraz musi byt vyplneny, kategorie vybrana */
    private void setButtons() {
        // For example, name "A" with an empty expression leaves Save disabled. Both fields filled
        // but no category, when the category table yielded no rows, also leaves it disabled.
        // Whitespace counts as text.
        bSave.setEnabled(tfName.getText().length() > 0 && tfExpresion.getText().length() > 0 && cbProdCategory.getSelectedItem() != null);
    }

    private void initComponents() {
        lName = new javax.swing.JLabel();
        tfName = new javax.swing.JTextField();
        lProdCat = new javax.swing.JLabel();
        cbProdCategory = new javax.swing.JComboBox();
        lExpresion = new javax.swing.JLabel();
        tfExpresion = new javax.swing.JTextField();
        lNote = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        taNote = new javax.swing.JTextArea();
        chbArchived = new javax.swing.JCheckBox();
        bSave = new javax.swing.JButton();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        miExit = new javax.swing.JMenuItem();

        setClosable(true);
        setResizable(true);
        setTitle("Detail produktu");

        // A single listener instance serves both the name and expression fields, so a caret move
        // in either re-evaluates the same save rule.
        javax.swing.event.CaretListener caretListener = new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                setButtons();
            }
        };
        lName.setLabelFor(tfName);
        lName.setText("Nazev:");
        tfName.addCaretListener(caretListener);

        lProdCat.setLabelFor(cbProdCategory);
        lProdCat.setText("Kategorie:");

        lExpresion.setLabelFor(tfExpresion);
        lExpresion.setText("Vyraz [X, Y]:");
        tfExpresion.addCaretListener(caretListener);

        lNote.setLabelFor(taNote);
        lNote.setText("Poznamka:");
        taNote.setColumns(20);
        taNote.setRows(4);
        // The note area shows 4 rows by 20 columns inside a scroll pane, so longer notes scroll
        // instead of enlarging the frame.
        jScrollPane1.setViewportView(taNote);

        chbArchived.setText("Archivovano");

        bSave.setText("Ulozit");
        // Starts disabled; setButtons enables it once typed or loaded data meets the rule.
        bSave.setEnabled(false);
        bSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (saveProduct()) {
                    // Closes only after a successful save; on failure the entered values stay for
                    // another attempt.
                    dispose();
                }
            }
        });

        jMenuBar1.setBorderPainted(false);
        // The menu bar has zero preferred height, and its Exit item's Escape accelerator disposes
        // the frame without saving.
        jMenuBar1.setPreferredSize(new java.awt.Dimension(60, 0));
        jMenu1.setText("File");
        miExit.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0));
        miExit.setText("Exit");
        miExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });
        jMenu1.add(miExit);
        jMenuBar1.add(jMenu1);
        setJMenuBar(jMenuBar1);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Labels form one leading column, and the inputs form a second column that stretches from
        // 300 pixels. The checkbox is left-aligned and the save button sits at the trailing edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lName)
                    .add(lProdCat)
                    .add(lExpresion)
                    .add(lNote))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(tfName, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .add(cbProdCategory, 0, 300, Short.MAX_VALUE)
                    .add(tfExpresion, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, chbArchived)
                    .add(bSave))
                .addContainerGap())
        );
        // Rows stack in label order. Only the note's scroll pane, with a preferred height of 80,
        // grows when the frame is made taller.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lName)
                    .add(tfName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lProdCat)
                    .add(cbProdCategory, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lExpresion)
                    .add(tfExpresion, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lNote)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(chbArchived)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(bSave)
                .addContainerGap())
        );
        pack();
    }

    private javax.swing.JButton bSave;
    private javax.swing.JComboBox cbProdCategory;
    private javax.swing.JCheckBox chbArchived;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lExpresion;
    private javax.swing.JLabel lName;
    private javax.swing.JLabel lNote;
    private javax.swing.JLabel lProdCat;
    private javax.swing.JMenuItem miExit;
    private javax.swing.JTextArea taNote;
    private javax.swing.JTextField tfExpresion;
    private javax.swing.JTextField tfName;
}
