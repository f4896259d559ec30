/*
 * Implements an internal Swing window that records a contract: the user picks a salesperson, a
 * product category and a product, enters X and Y, evaluates the product's stored expression to get
 * a point count, and saves it. init loads the combo boxes from the database, and a change of
 * category reloads the product list. setButtons is called from the key, caret, combo and button
 * handlers; it recolors the inputs and enables the compute and save buttons. calculate evaluates
 * the expression through the parser Function. saveContract spreads the points over the chosen
 * number of months and writes them through parent.uc for the salesperson and each ancestor, then
 * commits or rolls back on conn.
 */
package zalvodex;

import de.olikurt.parser.Function;
import de.olikurt.parser.Variable;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Prijaty produkt od obchodnika */
public class ContractDetail extends javax.swing.JInternalFrame {

    /**
     * Shared connection for every query in this window; saveContract ends its writes with commit
     * or rollback on it.
     */
    public Connection conn;
    /** uzivatel spojeny se smlouvou */
    private int IDUser;
    /** produkt ze kterej je smlouva */
    private int IDProduct;
    /** pocet bodu */
    private float Point;
    /** uloha ke ktere je pridana smlouva */
    private int IDPurchase;
    // Parent okno
    private PointsCounterMDI parent;
    /** presnost vypoctu  */
    public static final int PRECISION = 1000;
    /** naposledy nastavena kategorie produktu */
    private int idxLastProdCat = -2;
    /** Creates new form ContractDetail */
    public ContractDetail() {
        // Builds the widgets with designer placeholder string items; init replaces them with
        // database rows, and the handlers that cast combo items to Product or Person expect init
        // to have run.
        initComponents();
    }

    /**
     * Stores the connection and parent window, clears the placeholder items, then loads
     * categories, products and salespeople in that order, because fillProduct reads the currently
     * selected category.
     */
    public void init(Connection _conn, PointsCounterMDI parent) {
        this.conn = _conn;
        this.parent = parent;
        this.cbProduct.removeAllItems();
        this.cbPerson.removeAllItems();
        this.cbProdCategory.removeAllItems();
        try {
            // fillProdCategory and fillProduct log their own SQL errors, so only fillPerson can
            // reach the catch below.
            fillProdCategory();
            // fillProduct skips the query when the selected category index equals idxLastProdCat,
            // so if products for this category are already loaded this call does nothing.
            fillProduct();
            fillPerson();
        } catch (SQLException ex) {
            Logger.getLogger(ContractDetail.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /** vypocte body podle PD a C */
    private void calculate() {
        // Without a selected product there is no expression to evaluate, so tfPoint keeps its
        // previous text.
        if (cbProduct.getSelectedIndex() < 0) {
            return;
        }
        String Expresion = ((Product) cbProduct.getItemAt(cbProduct.getSelectedIndex())).Expresion;

        // Both values default to 0 and keep that value when parsing fails.
        float x = 0,  y = 0;
        try {
                // Empty or non-numeric text is silently treated as 0, so "abc" in X evaluates the
                // expression with X = 0 instead of reporting an error.
                try {x =  Float.parseFloat(tfX.getText());} catch (Exception exc) {}
                try {y =  Float.parseFloat(tfY.getText());} catch (Exception exc) {}
                // The letters X and Y given to Variable match the letters setButtons looks for in
                // the expression.
                Variable vx = new Variable('X');                
                vx.setValue(x);
                Variable vy = new Variable('Y');                
                vy.setValue(y);
                Vector vec = new Vector();
                vec.addElement(vx);
                vec.addElement(vy);      
                // vypocteni vyrazu
                try {
                    // A RuntimeException from building or evaluating the function shows an error
                    // dialog and writes "Chyba" into tfPoint; getNumber reads that text as 0, so
                    // setButtons keeps save disabled.
                    Function f = new Function(Expresion);
                    float result = (float) f.calculate(vec);
                    // Truncates downward to three decimals, e.g. 12.34567 becomes floor(12345.67)
                    // = 12345, which is 12.345; a negative result moves away from zero, e.g.
                    // -1.2345 becomes -1.235.
                    result = (float)Math.floor(result*PRECISION)/PRECISION;
                    tfPoint.setText(result + "");
                    // Refreshes the colors so save becomes enabled once the new point value is
                    // above 0, then moves focus to the save button.
                    setButtons();
                    bSave.requestFocus();
                } catch (RuntimeException rte) {    
                    // The dialog gets only the top stack frame as its detail text.
                    new ErrorDialog(parent, "chyba pri vypoctu!", rte.getStackTrace()[0].toString());
                    tfPoint.setText("Chyba");
                    rte.printStackTrace();
                }


        } catch (Exception ex) {
            new ErrorDialog(parent, "X a Y musi byt cislice", ex.getStackTrace()[0].toString());
            tfPoint.setText("Chyba");
            ex.printStackTrace();
        }

    }

    /** Naplni combobox obchodniky */
    private void fillPerson() throws SQLException {
        // Loads every row of T_User into cbPerson, after a placeholder entry that is added first.
        PreparedStatement ps = conn.prepareStatement(
                "SELECT IDUser, UserName FROM T_User"
                );          
        ResultSet rs= ps.executeQuery();
        Person p = null;
        // prvni polozka vyzaduje vyber obchodnika
        p = new Person();
        // The placeholder has IDUser -1; setButtons enables save only when the selected IDUser is
        // above 0, so saving is blocked until a real salesperson is chosen.
        p.UserName = "--vyberte--";
        p.IDUser = -1;
        cbPerson.addItem(p);
        while (rs.next()) {
        p = new Person();
        p.UserName = rs.getString("UserName");
        p.IDUser =  rs.getInt("IDUser");
        cbPerson.addItem(p);
        }
        // Closing the statement also closes its result set, per JDBC.
        ps.close();
    }

/** Naplni cb s kategoriemi produktu */
    private void fillProdCategory() {
       // Clears and refills the categories; on an SQL error the combo may stay empty or partly
       // filled, and with no items fillProduct does nothing.
       try {
            cbProdCategory.removeAllItems();
            PreparedStatement ps = conn.prepareStatement(
                "SELECT IDProdCategory, Name FROM T_ProdCategory"
                );
            ResultSet rs= ps.executeQuery();
            ProdCategory p = null;
            while (rs.next()) {
                p = new ProdCategory();
                p.Name = rs.getString("Name");
                p.IDProdCategory  =  rs.getInt("IDProdCategory");
                cbProdCategory.addItem(p);
            }
            ps.close();
        } catch (SQLException ex) {
            Logger.getLogger(ContractDetail.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

/** Naplni cb s produkty vybrane kategorie. archivovane produkty se nezobrazujou */
    private void fillProduct() {
        // Reloads only when categories exist and the selected index differs from the last loaded
        // one. For example, with idxLastProdCat at its initial -2 and index 0 selected, the
        // products are loaded; later calls with index 0 still selected return at once. Because the
        // initial value is -2, it differs from every index, including -1 for no selection.
        if (cbProdCategory.getItemCount() > 0 && idxLastProdCat != cbProdCategory.getSelectedIndex()) {
        try {
            int IDProdCategory = ((ProdCategory)cbProdCategory.getItemAt(cbProdCategory.getSelectedIndex())).IDProdCategory;
            idxLastProdCat = cbProdCategory.getSelectedIndex();                    
            PreparedStatement ps = conn.prepareStatement(
                "SELECT IDProduct, Name, Expresion, Note FROM T_Product WHERE Archived = 'N' AND IDProdCategory = ? ORDER BY Name"
            );  
            // Binds the category id; the query excludes archived products and sorts by name.
            ps.setInt(1, IDProdCategory);
            ResultSet rs= ps.executeQuery();
            Product p = null;
            // The old list is cleared only after the query has executed, so a failure while
            // preparing or executing leaves the previous category's products in place.
            cbProduct.removeAllItems();
            // Each product carries its expression and note, which setButtons displays and
            // calculate evaluates.
            while (rs.next()) {
                p = new Product();
                p.Name = rs.getString("Name");
                p.IDProduct = rs.getInt("IDProduct");
                p.Expresion = rs.getString("Expresion");
                p.Note = rs.getString("Note");
                cbProduct.addItem(p);
            }
            ps.close();
        } catch (SQLException ex) {
            Logger.getLogger(ContractDetail.class.getName()).log(Level.SEVERE, null, ex);
        }
        }
    }


    /** konverze textove reprezentace cisla na float. jinak vraci 0 */
    private float getNumber(String text) {
        // Returns the parsed value, or 0 when parsing fails; for example "2.5" gives 2.5, while
        // "", "abc" or "Chyba" give 0.
        float x;
        try {
            x = Float.parseFloat(text);
        } catch (NumberFormatException ex) {
            x = 0;
        }
        return x;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {
        lPerson = new javax.swing.JLabel();
        cbPerson = new javax.swing.JComboBox();
        lProduct = new javax.swing.JLabel();
        cbProduct = new javax.swing.JComboBox();
        lPrice = new javax.swing.JLabel();
        tfX = new javax.swing.JTextField();
        lPoint = new javax.swing.JLabel();
        tfPoint = new javax.swing.JTextField();
        bCompute = new javax.swing.JButton();
        bSave = new javax.swing.JButton();
        tfY = new javax.swing.JTextField();
        lYpsylon = new javax.swing.JLabel();
        lProdCat = new javax.swing.JLabel();
        cbProdCategory = new javax.swing.JComboBox();
        lPeriod = new javax.swing.JLabel();
        cbPeriod = new javax.swing.JComboBox();
        lExpressionVal = new javax.swing.JLabel();
        lNoteProduct = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        taNoteProduct = new javax.swing.JTextArea();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        miExit = new javax.swing.JMenuItem();

        setClosable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Detail smlouvy");
        lPerson.setDisplayedMnemonic('o');
        lPerson.setLabelFor(cbPerson);
        lPerson.setText("Obchodnik:");

        // Placeholder items that init removes and replaces with database rows.
        cbPerson.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "obchodnik.a", "obchodnik.b" }));

        lProduct.setDisplayedMnemonic('d');
        lProduct.setLabelFor(cbProduct);
        lProduct.setText("Produkt:");

        cbProduct.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "IZP pod 700", "Urazove pojisteni" }));
        // Choosing another product refreshes the expression label, the note and the validation
        // colors.
        cbProduct.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbProductActionPerformed(evt);
            }
        });

        lPrice.setDisplayedMnemonic('p');
        lPrice.setLabelFor(tfX);
        lPrice.setText("PD [X]:");

        tfX.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        // Pressing Enter in X evaluates the expression, just like the compute button.
        tfX.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tfXKeyPressed(evt);
            }
        });
        // Every caret move, including one caused by setText, re-runs the validation.
        tfX.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                tfXCaretUpdate(evt);
            }
        });

        lPoint.setDisplayedMnemonic('b');
        lPoint.setLabelFor(tfPoint);
        lPoint.setText("Bodu:");

        // The points field starts red; setButtons turns it green once it holds a value above 0.
        tfPoint.setBackground(new java.awt.Color(204, 0, 51));
        tfPoint.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 36));
        tfPoint.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        tfPoint.setText("0");
        tfPoint.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                tfPointPropertyChange(evt);
            }
        });
        tfPoint.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                tfPointCaretUpdate(evt);
            }
        });

        bCompute.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 18));
        bCompute.setMnemonic('v');
        bCompute.setText("Vypocitej");
        // Both buttons start disabled, and only setButtons enables them.
        bCompute.setEnabled(false);
        bCompute.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bComputeActionPerformed(evt);
            }
        });

        bSave.setMnemonic('u');
        bSave.setText("Ulozit");
        bSave.setEnabled(false);
        bSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bSaveActionPerformed(evt);
            }
        });

        tfY.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        tfY.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tfYKeyPressed(evt);
            }
        });
        tfY.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                tfYCaretUpdate(evt);
            }
        });

        lYpsylon.setDisplayedMnemonic('c');
        lYpsylon.setLabelFor(tfY);
        lYpsylon.setText("C\u010c/MP/RP/VP/\u00fa [Y]:");

        lProdCat.setText("Kategorie:");

        cbProdCategory.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Vse", "Uvery", "Kred. karta", "Hypoteka" }));
        // This selection is made before the listeners are attached below, so it does not trigger
        // fillProduct while conn is still unset.
        cbProdCategory.setSelectedIndex(1);
        cbProdCategory.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cbProdCategoryItemStateChanged(evt);
            }
        });
        cbProdCategory.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbProdCategoryActionPerformed(evt);
            }
        });

        lPeriod.setDisplayedMnemonic('d');
        lPeriod.setLabelFor(cbProduct);
        lPeriod.setText("Období:");

        // Number of months to spread the points over; saveContract treats 0 and 1 alike as a
        // single month.
        cbPeriod.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24" }));
        cbPeriod.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbPeriodActionPerformed(evt);
            }
        });

        lNoteProduct.setText("Poznamka produktu:");

        taNoteProduct.setBackground(new java.awt.Color(204, 204, 204));
        taNoteProduct.setColumns(20);
        taNoteProduct.setEditable(false);
        taNoteProduct.setRows(5);
        taNoteProduct.setPreferredSize(new java.awt.Dimension(160, 40));
        jScrollPane1.setViewportView(taNoteProduct);

        jMenuBar1.setBorderPainted(false);
        jMenuBar1.setFocusable(false);
        // The menu bar gets zero preferred height, so it takes no visible space; its exit item
        // carries the Escape accelerator.
        jMenuBar1.setPreferredSize(new java.awt.Dimension(60, 0));
        jMenu1.setText("File");
        // Escape closes the window without saving.
        miExit.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        miExit.setText("exit");
        miExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miExitActionPerformed(evt);
            }
        });

        jMenu1.add(miExit);

        jMenuBar1.add(jMenu1);

        setJMenuBar(jMenuBar1);

        // Layout built with the swing-layout GroupLayout, with labels in one column and inputs in
        // the next.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(lPrice)
                            .add(lYpsylon)
                            .add(lProdCat)
                            .add(lProduct)
                            .add(lPerson)
                            .add(lNoteProduct)
                            .add(lPeriod))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, cbPeriod, 0, 359, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 359, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, cbPerson, 0, 359, Short.MAX_VALUE)
                            .add(cbProdCategory, 0, 359, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, cbProduct, 0, 359, Short.MAX_VALUE)
                            .add(tfX, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 359, Short.MAX_VALUE)
                            .add(tfY, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 359, Short.MAX_VALUE)))
                    .add(layout.createSequentialGroup()
                        .add(tfPoint, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 342, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(bCompute, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 113, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(lPoint)
                    .add(layout.createSequentialGroup()
                        .add(lExpressionVal, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 342, Short.MAX_VALUE)
                        .add(58, 58, 58)
                        .add(bSave)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lPerson)
                    .add(cbPerson, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lProdCat)
                    .add(cbProdCategory, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lProduct)
                    .add(cbProduct, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lPrice)
                    .add(tfX, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lYpsylon)
                    .add(tfY, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lNoteProduct)
                    .add(jScrollPane1))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lPeriod)
                    .add(cbPeriod, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(6, 6, 6)
                .add(lPoint)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(bCompute, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 46, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(13, 13, 13)
                        .add(bSave))
                    .add(layout.createSequentialGroup()
                        .add(tfPoint, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lExpressionVal, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 16, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        pack();
    }//GEN-END:initComponents

/**
 * Closes the window only when saveContract reports success; on failure the window stays open with
 * its entries.
 */
private void bSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bSaveActionPerformed
    if (saveContract()) {
        dispose();
    }
}//GEN-LAST:event_bSaveActionPerformed

/**
 * calculate already calls setButtons on success; this second call also refreshes the buttons after
 * an error.
 */
private void bComputeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bComputeActionPerformed
    calculate();
    setButtons();
}//GEN-LAST:event_bComputeActionPerformed

/**
 * Enter in X triggers a calculation.
 */
private void tfXKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tfXKeyPressed
    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
        calculate();
        setButtons();
    }
}//GEN-LAST:event_tfXKeyPressed

/**
 * Enter in Y triggers a calculation.
 */
private void tfYKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tfYKeyPressed
    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
        calculate();
        setButtons();
    }
}//GEN-LAST:event_tfYKeyPressed

/**
 * Empty handler; tfPoint changes are handled through the caret listener instead.
 */
private void tfPointPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_tfPointPropertyChange

}//GEN-LAST:event_tfPointPropertyChange

/**
 * Typing a value into the points field also re-validates it, so a positive number entered by hand,
 * with a real salesperson selected, enables save.
 */
private void tfPointCaretUpdate(javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_tfPointCaretUpdate
    setButtons();
}//GEN-LAST:event_tfPointCaretUpdate

private void tfXCaretUpdate(javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_tfXCaretUpdate
    setButtons();
}//GEN-LAST:event_tfXCaretUpdate

private void tfYCaretUpdate(javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_tfYCaretUpdate
    setButtons();
}//GEN-LAST:event_tfYCaretUpdate

private void miExitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miExitActionPerformed
    dispose();
}//GEN-LAST:event_miExitActionPerformed

/**
 * Refreshes the expression, the note and the colors for the newly selected product.
 */
private void cbProductActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cbProductActionPerformed
    setButtons();
}//GEN-LAST:event_cbProductActionPerformed

private void cbProdCategoryActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cbProdCategoryActionPerformed
}//GEN-LAST:event_cbProdCategoryActionPerformed

/**
 * fillProduct runs before setButtons, so the colors and the label reflect the new category's
 * product list.
 */
private void cbProdCategoryItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_cbProdCategoryItemStateChanged
// do buttons bude pak spusten fillProduct ktery zajisti naplneni cbProduktu produkty podle 
// vybrane kategorie.
    fillProduct();
    setButtons();
}//GEN-LAST:event_cbProdCategoryItemStateChanged

/**
 * Empty handler; the period is read only when saveContract runs.
 */
private void cbPeriodActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cbPeriodActionPerformed
}//GEN-LAST:event_cbPeriodActionPerformed

/** ulozeni nove smlouvy. Body se rozdeli rovnym dilem do zvoleneho poctu
 * mesicu a ulozi se obchodnikovi i vsem jeho nadrizenym.
 * */
private boolean saveContract() {
    // Stays false unless a positive purchase id comes back and the commit succeeds.
    boolean ret = false;
    // Reads the selected product; save is enabled only through setButtons, which requires
    // cbProduct to have items.
    IDProduct = ((Product)cbProduct.getItemAt(cbProduct.getSelectedIndex())).IDProduct;
    // The period is parsed from the item's text, a value from 0 to 24.
    int mPeriod = Integer.parseInt(cbPeriod.getItemAt(cbPeriod.getSelectedIndex()).toString());
    // setButtons has checked that this text parses to a value above 0 before enabling save.
    Point = Float.parseFloat(tfPoint.getText());
    // Splits the points evenly, e.g. 12 points over 3 months gives 4 per month, saved three times;
    // a period of 0 or 1 saves the full value once.
    if (mPeriod > 1) {
        float partPoint = Point / mPeriod;
        this.Point = partPoint;
    } else {mPeriod = 1;}

    try {
// -1: purchase zatim nebyl ulozen
        this.IDPurchase = -1;
// od ted pridavame kazdy mesic
        Calendar c = Calendar.getInstance();
        // The first month's records are dated now.
        Timestamp sqlDate = new Timestamp(c.getTimeInMillis());                      
// iteruju kazdyj mesic a prirazuju pocet bodu
        while (mPeriod > 0) {                       
            mPeriod--;
// ulozeni bodu obchodnikovi
            this.IDUser = ((Person)cbPerson.getItemAt(cbPerson.getSelectedIndex())).IDUser;    
            // Level 0 marks the salesperson; each step up the chain adds 1.
            int Level = 0;
            IDPurchase = parent.uc.savePoint(IDUser, this.IDPurchase, this.IDProduct, this.Point, Level, sqlDate);

// ulozeni bodu vsem nadrizenym
            IDUser = parent.uc.getIDUserParent(IDUser);
            while (IDUser > 0) {
                Level++;
                IDPurchase = parent.uc.savePoint(IDUser, this.IDPurchase, this.IDProduct, this.Point, Level, sqlDate);
                IDUser = parent.uc.getIDUserParent(IDUser);
            }        
// add 1 month
            c.add( Calendar.MONTH, 1 );
            sqlDate = new Timestamp(c.getTimeInMillis());
        }
        // Only the id returned by the last savePoint call decides between commit and rollback.
        if (IDPurchase > 0) {
            conn.commit();
            ret = true;
        } else {conn.rollback();}
    } catch (SQLException ex) {
        // On an SQL error, everything written in this transaction is rolled back and the method
        // returns false.
        try {
            conn.rollback();
            Logger.getLogger(ContractDetail.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SQLException ex1) {
            Logger.getLogger(ContractDetail.class.getName()).log(Level.SEVERE, null, ex1);
        }
    }
    return ret;
}

/** nastavuje a popisky RED, GREEN jednotlivych textboxu */
private void setButtons() {
// pokud nemam produkty, tak nic nezobrazuju
    lExpressionVal.setText("");
    if (cbProduct.getItemCount() > 0) {
// pri zmene kategorie znovu naplnim cbProduct
        this.fillProduct();
// nacteni expression a poznamky pro konkretni produkt
        String Expresion = ((Product)cbProduct.getItemAt(cbProduct.getSelectedIndex())).Expresion;            
        String NoteProduct = ((Product)cbProduct.getItemAt(cbProduct.getSelectedIndex())).Note;            
        taNoteProduct.setText(NoteProduct);
        lExpressionVal.setText(Expresion);
        float x = 0, y = 0;
// promenna x je kontrolovana pouze pokud je obsazena v promene Expression
        if (Expresion.matches(".*[Xx].*")) {
            x = this.getNumber(tfX.getText());
            // X is valid from 1 to 30 inclusive; for example "30" is green, while "30.5", "0" or
            // an empty field (read as 0) are red.
            if (x >= 1 && x <= 30) {
                tfX.setBackground(Color.GREEN);
            } else {
                tfX.setBackground(Color.RED);
            }
        } else {
            // Gray marks an input the expression does not use; calculate still passes its value,
            // which is 0 when the text does not parse.
            tfX.setBackground(Color.GRAY);
        }
// argument y je kontrolovan pouze pokud je obsazen v promene Expression
        if (Expresion.matches(".*[Yy].*")) {
            y = this.getNumber(tfY.getText());
            // Y is valid for any value above 0.
            if (y > 0) {
                tfY.setBackground(Color.GREEN);
            } else {
                tfY.setBackground(Color.RED);
            }
        } else {
            tfY.setBackground(Color.GRAY);
        }
// pokud nebudou validni promenne ostane button vypoctu zamknuty
        bCompute.setEnabled(!(tfX.getBackground() == Color.RED || tfY.getBackground() == Color.RED)) ;
        // x is reused here to hold the points value.
        x = this.getNumber(tfPoint.getText());
// pocet bodu musi byt vetsi jak nula a musi byt vybran obchodnik
        if (x > 0 && ((Person)cbPerson.getItemAt(cbPerson.getSelectedIndex())).IDUser > 0) {
            tfPoint.setBackground(Color.GREEN);
            bSave.setEnabled(true);
        } else {
            tfPoint.setBackground(Color.RED);
            bSave.setEnabled(false);
        }
    } else {
        // With no products, neither a calculation nor a save is possible.
        bCompute.setEnabled(false);
        bSave.setEnabled(false);
    }
}


// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton bCompute;
    /**
     * Enabled only by setButtons; a click runs saveContract.
     */
    private javax.swing.JButton bSave;
    /**
     * Holds the number of months the points are spread over.
     */
    private javax.swing.JComboBox cbPeriod;
    private javax.swing.JComboBox cbPerson;
    private javax.swing.JComboBox cbProdCategory;
    private javax.swing.JComboBox cbProduct;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lExpressionVal;
    private javax.swing.JLabel lNoteProduct;
    private javax.swing.JLabel lPeriod;
    private javax.swing.JLabel lPerson;
    private javax.swing.JLabel lPoint;
    private javax.swing.JLabel lPrice;
    private javax.swing.JLabel lProdCat;
    private javax.swing.JLabel lProduct;
    private javax.swing.JLabel lYpsylon;
    private javax.swing.JMenuItem miExit;
    private javax.swing.JTextArea taNoteProduct;
    private javax.swing.JTextField tfPoint;
    private javax.swing.JTextField tfX;
    private javax.swing.JTextField tfY;
    // End of variables declaration//GEN-END:variables
}
