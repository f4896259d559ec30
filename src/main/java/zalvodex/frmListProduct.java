/*
 * Lists products with their category names in a read-only, sortable table. The caller assigns conn
 * and calls init with the main window, which loads the rows. F5 reloads them, and a double-click
 * on a row passes that row's product ID to the main window's showProductDetail.
 */
package zalvodex;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.DefaultTableModel;

/** Prehled produktu */
public class frmListProduct extends javax.swing.JInternalFrame {

    private PointsCounterMDI parent = null;
    /**
     * Must be assigned before init, because init queries at once.
     */
    public Connection conn = null; // Database connection

    public frmListProduct() {
        initComponents();
        tListProduct.setAutoCreateRowSorter(true);
        // Removing the default editor for Object makes every cell read-only, because
        // DefaultTableModel reports Object as the class of every column.
        tListProduct.setDefaultEditor(Object.class, null);
    }

    /**
     * Must run after conn is set. It stores the main window for the double-click handler and then
     * loads the table.
     */
    void init(PointsCounterMDI aThis) {
        this.parent = aThis;
        refresh();
    }

    /** znovu nacte produkty z DB */
    private void refresh() {
        // A fresh model replaces the old one on each refresh. With auto-created sorting on, the
        // table also gets a new sorter, so any chosen sort order resets.
        DefaultTableModel tm = new DefaultTableModel(new String[] {"ID", "Nazev", "Kategorie", "Vyraz", "Archivovano"}, 0);
        try {
            // An inner join on the category, so a product whose IDProdCategory has no matching
            // category row is not listed; rows arrive ordered by product ID.
            ResultSet rs = conn.createStatement().executeQuery(
                    "SELECT p.IDProduct, p.Name, pc.Name CategoryName, p.Expresion, p.Archived "
                    + " FROM T_Product p, T_ProdCategory pc WHERE p.IDProdCategory = pc.IDProdCategory ORDER BY p.IDProduct");
            while (rs.next()) {
                // The ID is stored as a String so the double-click handler can parse it back.
                // Because it is text, sorting this column puts "10" before "9".
                tm.addRow(new Object[] {rs.getInt("IDProduct") + "", rs.getString("Name"), rs.getString("CategoryName"),
                    rs.getString("Expresion"), rs.getString("Archived")});
            }
            rs.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(frmListProduct.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The model is set even after a SQL error, so the table then shows the rows read so far,
        // or none.
        tListProduct.setModel(tm);
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        tListProduct = new javax.swing.JTable();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        miExit = new javax.swing.JMenuItem();
        miRefresh = new javax.swing.JMenuItem();

        setClosable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Prehled produktu");

        tListProduct.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                if (evt.getClickCount() > 1) {
                    // Both rowAtPoint and the table's getValueAt work in view coordinates, so the
                    // right ID is read even after the user has sorted.
                    int row = tListProduct.rowAtPoint(evt.getPoint());
                    parent.showProductDetail(Integer.parseInt((String) tListProduct.getValueAt(row, 0)));
                }
            }
        });
        jScrollPane1.setViewportView(tListProduct);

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
        // F5 reloads the list, since it does not update on its own when products change elsewhere.
        miRefresh.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F5, 0));
        miRefresh.setText("Refresh");
        miRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refresh();
            }
        });
        jMenu1.add(miRefresh);
        jMenuBar1.add(jMenu1);
        setJMenuBar(jMenuBar1);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane fills the frame, starting at 560 by 250 pixels and stretching with it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                .addContainerGap())
        );
        pack();
    }

    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JMenuItem miExit;
    private javax.swing.JMenuItem miRefresh;
    private javax.swing.JTable tListProduct;
}
