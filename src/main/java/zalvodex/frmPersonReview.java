/*
 * Shows the point log of one person for a chosen year and month, or the whole year, with a total.
 * The filter (year text, month name, whole-year flag) lives in the parent's fYear, fMonth and
 * fWholeYear. init copies it into the controls, and every refresh copies the controls back before
 * querying, so the next frame opens with the same filter. Every filter control calls refresh on
 * change, and init must run after construction because it fills the person list that refresh
 * reads.
 */
package zalvodex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.DefaultTableModel;

/** Body jednoho obchodnika za mesic nebo za cely rok */
public class frmPersonReview extends javax.swing.JInternalFrame {

    /**
     * Formats ActiveAt as year-month-day for the table, dropping the time of day.
     */
    SimpleDateFormat DATE_FMT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Month names in calendar order. refresh turns the combo index into the SQL month number by
     * adding 1, so "leden" at index 0 filters month 1.
     */
    private static final String[] MONTHS = {"leden", "unor", "brezen", "duben", "kveten", "cerven",
        "cervenec", "srpen", "zari", "rijen", "listopad", "prosinec"};
    public Connection conn;
    private PointsCounterMDI parent;

    public frmPersonReview(PointsCounterMDI aThis) {
        initComponents();
        parent = aThis;
        // conn is assigned only after initComponents, so no listener may query during component
        // setup.
        conn = parent.conn;
        // No default editor for Object, so every cell of the point table is read-only.
        tListPoint.setDefaultEditor(Object.class, null);
    }

    /** naplni obchodniky a nastavi filtr ulozeny v parent */
    public void init() {
        // The filter is read into locals first. Adding the first person fires the combo's action
        // listener, and that refresh overwrites parent.fYear, fMonth and fWholeYear from the
        // still-unfilled controls, so reading the fields afterwards would get those values.
        String year = parent.fYear, month = parent.fMonth;
        boolean wholeYear = parent.fWholeYear;
        try {
            ResultSet rs = conn.prepareStatement("SELECT IDUser, UserName FROM T_User").executeQuery();
            // prvni polozka vyzaduje vyber obchodnika
            cbPerson.addItem(new Person(-1, "--vyberte--"));
            while (rs.next()) {
                cbPerson.addItem(new Person(rs.getInt("IDUser"), rs.getString("UserName")));
            }
            // Closes the statement behind the result set, which was created inline with no
            // variable of its own.
            rs.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(frmPersonReview.class.getName()).log(Level.SEVERE, null, ex);
        }
        // These setters can fire their controls' listeners and so refresh, which writes control
        // values back into the parent; once all three are set, the parent holds the stored filter
        // again.
        tfYear.setText(year);
        cbMonth.setSelectedItem(month);
        chbWholeYear.setSelected(wholeYear);
    }

    /** ulozi filtr do parent a znovu nacte body obchodnika */
    private void refresh() {
        // The filter is written back first, so it is kept even when the year is not a number or
        // the query fails.
        parent.fYear = tfYear.getText();
        parent.fMonth = (String) cbMonth.getSelectedItem();
        parent.fWholeYear = chbWholeYear.isSelected();
        DefaultTableModel tm = new DefaultTableModel(new String[] {"Smlouva", "Produkt", "Obchodnik", "Uroven", "Body", "Datum"}, 0);
        float sum = 0;
        try {
            PreparedStatement ps = conn.prepareStatement(
                    "SELECT pl.IDPurchase, p.Name, u.UserName, pl.Level, pl.Point, pl.ActiveAt "
                    + " FROM T_PointLog pl, T_Purchase pu, T_Product p, T_User u "
                    + " WHERE pl.IDPurchase = pu.IDPurchase AND pu.IDProduct = p.IDProduct AND pu.IDUser = u.IDUser "
                    + "   AND pu.Valid = 'Y' AND pl.IDUser = ? AND YEAR(pl.ActiveAt) = ? "
                    + (parent.fWholeYear ? "" : " AND MONTH(pl.ActiveAt) = " + (cbMonth.getSelectedIndex() + 1))
                    + " ORDER BY pl.ActiveAt, pl.IDPurchase");
            ps.setInt(1, ((Person) cbPerson.getSelectedItem()).IDUser);
            // trim ignores spaces around the year. An empty or non-numeric field throws
            // NumberFormatException, which is caught below.
            ps.setInt(2, Integer.parseInt(parent.fYear.trim()));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                sum += rs.getFloat("Point");
                tm.addRow(new Object[] {rs.getInt("IDPurchase") + "", rs.getString("Name"), rs.getString("UserName"),
                    rs.getInt("Level") + "", rs.getFloat("Point") + "", DATE_FMT.format(rs.getTimestamp("ActiveAt"))});
            }
            ps.close();
        } catch (NumberFormatException nfe) {
            // rok neni cislo: prazdna tabulka
        } catch (SQLException ex) {
            Logger.getLogger(frmPersonReview.class.getName()).log(Level.SEVERE, null, ex);
        }
        tListPoint.setModel(tm);
        // The float total is concatenated into text, so points 1.5 and 2 show "3.5", and a whole
        // total shows as "3.0".
        tfSum.setText(sum + "");
    }

    private void initComponents() {
        lPerson = new javax.swing.JLabel();
        cbPerson = new javax.swing.JComboBox();
        lYear = new javax.swing.JLabel();
        tfYear = new javax.swing.JTextField();
        lMonth = new javax.swing.JLabel();
        cbMonth = new javax.swing.JComboBox(MONTHS);
        chbWholeYear = new javax.swing.JCheckBox();
        jScrollPane1 = new javax.swing.JScrollPane();
        tListPoint = new javax.swing.JTable();
        lSum = new javax.swing.JLabel();
        tfSum = new javax.swing.JTextField();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        miExit = new javax.swing.JMenuItem();

        setClosable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Obchodnikuv prehled");

        // The person and month combos share this listener; the year field and checkbox have their
        // own, and all of them call refresh.
        java.awt.event.ActionListener refreshListener = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refresh();
            }
        };
        lPerson.setLabelFor(cbPerson);
        lPerson.setText("Obchodnik:");
        cbPerson.addActionListener(refreshListener);

        lYear.setLabelFor(tfYear);
        lYear.setText("Rok:");
        tfYear.setColumns(5);
        // Caret updates fire as each character is typed, so the query reruns while the year is
        // entered.
        tfYear.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                refresh();
            }
        });

        lMonth.setLabelFor(cbMonth);
        lMonth.setText("Mesic:");
        cbMonth.addActionListener(refreshListener);

        chbWholeYear.setText("Cely rok");
        chbWholeYear.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                refresh();
            }
        });

        jScrollPane1.setViewportView(tListPoint);

        lSum.setLabelFor(tfSum);
        lSum.setText("Celkem bodu:");
        // The total is display-only and right-aligned.
        tfSum.setEditable(false);
        tfSum.setHorizontalAlignment(javax.swing.JTextField.TRAILING);

        jMenuBar1.setBorderPainted(false);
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
        // The filter controls sit in one top row. The table stretches from 620 by 250 pixels, and
        // the 100-pixel total field sits at the trailing edge below it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(lPerson)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(cbPerson, 0, 160, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(lYear)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(tfYear, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(lMonth)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(cbMonth, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(chbWholeYear))
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 620, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(lSum)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(tfSum, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 100, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lPerson)
                    .add(cbPerson, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lYear)
                    .add(tfYear, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lMonth)
                    .add(cbMonth, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(chbWholeYear))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lSum)
                    .add(tfSum, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        pack();
    }

    private javax.swing.JComboBox cbMonth;
    private javax.swing.JComboBox cbPerson;
    private javax.swing.JCheckBox chbWholeYear;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lMonth;
    private javax.swing.JLabel lPerson;
    private javax.swing.JLabel lSum;
    private javax.swing.JLabel lYear;
    private javax.swing.JMenuItem miExit;
    private javax.swing.JTable tListPoint;
    private javax.swing.JTextField tfSum;
    private javax.swing.JTextField tfYear;
}
