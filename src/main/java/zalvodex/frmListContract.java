/*
 * Shows valid purchases as contracts in a sortable internal frame and lets the user invalidate one
 * from a popup menu. The constructor builds the components and replaces the designer's placeholder
 * table model with tmListContract; init must then supply the connection before refresh loads rows
 * through getContractList. Deleting sets Valid to 'N' and commits, and the following refresh drops
 * that purchase because the list query keeps only rows with Valid 'Y'. Column 0 holds the purchase
 * ID as text, which the popup handlers parse back to decide whether deleting is allowed and which
 * row to change.
 */
package zalvodex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

public class frmListContract extends javax.swing.JInternalFrame {

    /**
     * Formats CreatedAt to minute precision once per row while loading, so the table only ever
     * sees ready-made strings.
     */
    SimpleDateFormat DATE_FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Set only by init; refresh and deleteContract need it to be non-null.
     */
    public Connection conn;
    private tmListContract listContract;

    /**
     * Holds one row of the joined contract query; UserName is loaded but no table column shows it.
     */
    private class Contract {

        public String FirstName, LastName, CreatedAt;
        public int IDPurchase;
        public String UserName, ProductName;
        public float Point;
    }

    /**
     * Turns the Contract list into five text columns; FData stays null until the first setData,
     * and getRowCount reports 0 for that case.
     */
    private class tmListContract extends AbstractTableModel {

        List<Contract> FData;

        @Override
        public int getRowCount() {
            int sz = 0;
            if (FData != null) {
                sz = FData.size();
            }
            return sz;
        }

        @Override
        public int getColumnCount() {
            // Must stay in step with the cases in getColumnName and getValueAt, which both cover
            // indexes 0 to 4.
            return 5;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "ID";
                case 1:
                    return "Obchodnik";
                case 2:
                    return "Produkt";
                case 3:
                    return "Body";
                case 4:
                    return "Vytvoreno";
                default:
                    return "nevim";
            }
        }

        public void setData(List<Contract> a_Data) {
            this.FData = a_Data;
            // Tells the JTable and its row sorter that every row may have changed, so both rebuild
            // from the new list.
            fireTableDataChanged();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Contract v_Contract = FData.get(rowIndex);
            String v_val = "";
            switch (columnIndex) {
                case 0:
                    // Returned as a String because the delete and popup handlers cast column 0 to
                    // String and parse it with Integer.parseInt.
                    v_val = v_Contract.IDPurchase + "";
                    break;
                case 1:
                    // Shows the surname first, for example LastName "Novak" and FirstName "Jan"
                    // become "Novak Jan".
                    v_val = v_Contract.LastName + " " + v_Contract.FirstName;
                    break;
                case 2:
                    v_val = v_Contract.ProductName;
                    break;
                case 3:
                    v_val = v_Contract.Point + "";
                    break;
                case 4:
                    // CreatedAt already holds the DATE_FMT text, so nothing is formatted here.
                    v_val = v_Contract.CreatedAt + "";
                    break;

            }

            return v_val;
        }
    }

    public void init(Connection _conn) {
        conn = _conn;
    }

    public frmListContract() {
        initComponents();
        // With auto-created sorting on, the setModel call below gets a fresh row sorter bound to
        // tmListContract.
        tListContract.setAutoCreateRowSorter(true);
        listContract = new tmListContract();
        tListContract.setModel(listContract);
    }

    /* Znovu nacte platne smlouvy z DB a zobrazi je v tabulce
     */
    public void refresh() {
        // The table stays hidden while the model is refilled and is shown again once the new rows
        // are in place.
        tListContract.setVisible(false);
        List<Contract> contracts = getContractList();
        listContract.setData(contracts);
        tListContract.invalidate();
        tListContract.setVisible(true);
    }

    /**
     * Performs a soft delete: the purchase row stays in T_Purchase with Valid set to 'N'. Under
     * JDBC, commit throws an SQLException when the connection is in auto-commit mode; all errors
     * here are only logged.
     */
    private void deleteContract(int IDContract) {
        PreparedStatement ps;
        try {
            ps = conn.prepareStatement("UPDATE T_Purchase SET Valid = 'N' WHERE IDPurchase = ?");
            ps.setInt(1, IDContract);
            ps.executeUpdate();
            ps.close();
            conn.commit();
        } catch (SQLException ex) {
            Logger.getLogger(frmListContract.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Inner-joins purchases with user, user detail and product, so a purchase is listed only when
     * all four rows exist and Valid is 'Y'. On an SQLException the error is logged and the rows
     * collected so far are returned, which may be none.
     */
    private List<Contract> getContractList() {
        List<Contract> data = new ArrayList<>();
        Contract p;
        ResultSet rs;
        try {
            Statement s = conn.createStatement();
            rs = s.executeQuery("SELECT ud.FirstName, ud.LastName, pu.IDPurchase, u.UserName, p.Name ProductName, pu.Point, pu.CreatedAt  FROM T_Purchase pu, T_Product p, T_User u, T_UserDetail ud "
                    + " WHERE pu.IDUser = u.IDUser "
                    + "   AND u.IDUser = ud.IDUser "
                    + "   AND pu.IDProduct = p.IDProduct"
                    + "   AND pu.Valid = 'Y' "
                    );

            p = null;
            while (rs.next()) {
                p = new Contract();
                p.IDPurchase = rs.getInt("IDPurchase");
                p.FirstName = rs.getString("FirstName");
                p.LastName = rs.getString("LastName");
                p.UserName = rs.getString("UserName");
                p.ProductName = rs.getString("ProductName");
                p.CreatedAt = DATE_FMT.format(rs.getTimestamp("CreatedAt"));
                p.Point = rs.getFloat("Point");
                data.add(p);
            }
            s.close();
        } catch (SQLException ex) {
            Logger.getLogger(frmListContract.class.getName()).log(Level.SEVERE, null, ex);
        }
        return data;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        tblPopupMenu = new javax.swing.JPopupMenu();
        miDeleteContract = new javax.swing.JMenuItem();
        miCancel = new javax.swing.JMenuItem();
        jScrollPane1 = new javax.swing.JScrollPane();
        tListContract = new javax.swing.JTable();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        miExit = new javax.swing.JMenuItem();

        tblPopupMenu.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                tblPopupMenuComponentShown(evt);
            }
        });
        tblPopupMenu.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
                tblPopupMenuPopupMenuWillBecomeVisible(evt);
            }
        });

        // Enabled or disabled each time the popup opens, depending on whether the selected row has
        // a numeric ID.
        miDeleteContract.setText("Smazat smlouvu?");
        miDeleteContract.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miDeleteContractActionPerformed(evt);
            }
        });
        tblPopupMenu.add(miDeleteContract);

        // Has no action listener; choosing it just closes the popup.
        miCancel.setText("Odejit.");
        tblPopupMenu.add(miCancel);

        setClosable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Prehled smluv");
        tListContract.setComponentPopupMenu(tblPopupMenu);
        // Designer placeholder that the constructor replaces with tmListContract straight after
        // initComponents returns.
        tListContract.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(tListContract);

        jMenuBar1.setBorderPainted(false);
        jMenuBar1.setPreferredSize(new java.awt.Dimension(60, 0));

        jMenu1.setText("File");

        // Escape triggers the same action as File > Exit and closes the frame.
        miExit.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0));
        miExit.setText("Exit");
        miExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miExitActionPerformed(evt);
            }
        });
        jMenu1.add(miExit);

        jMenuBar1.add(jMenu1);

        setJMenuBar(jMenuBar1);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 807, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 276, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void miExitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miExitActionPerformed
        dispose();
    }//GEN-LAST:event_miExitActionPerformed

    private void miDeleteContractActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miDeleteContractActionPerformed

        try {
            // getSelectedRow and JTable.getValueAt both work in view indexes, so the right ID is
            // read even when the table is sorted.
            String _IDContract = (String) tListContract.getValueAt(tListContract.getSelectedRow(), 0);
            int IDContract = Integer.parseInt(_IDContract);

            deleteContract(IDContract);
            // Reloads the list so the invalidated purchase disappears from the table.
            refresh();

        } catch (NumberFormatException nfe) {
        }

    }//GEN-LAST:event_miDeleteContractActionPerformed

    private void tblPopupMenuComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_tblPopupMenuComponentShown

    }//GEN-LAST:event_tblPopupMenuComponentShown

    private void tblPopupMenuPopupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {//GEN-FIRST:event_tblPopupMenuPopupMenuWillBecomeVisible
        // mazani je povoleno jen pokud je vybran radek s platnym ID
        try {
            // Any exception disables deleting, including the one thrown when no row is selected
            // and getSelectedRow returns -1, as well as a non-numeric ID.
            String _IDContract = (String) tListContract.getValueAt(tListContract.getSelectedRow(), 0);
            Integer.parseInt(_IDContract);
            miDeleteContract.setEnabled(true);
        } catch (Exception nfe) {
            miDeleteContract.setEnabled(false);
        }

    }//GEN-LAST:event_tblPopupMenuPopupMenuWillBecomeVisible
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JMenuItem miCancel;
    private javax.swing.JMenuItem miDeleteContract;
    private javax.swing.JMenuItem miExit;
    private javax.swing.JTable tListContract;
    private javax.swing.JPopupMenu tblPopupMenu;
    // End of variables declaration//GEN-END:variables
}
