/*
 * Edits one product category. The caller assigns conn and then calls setID, which either loads an
 * existing name or leaves the form blank for a new category. Typing in the name field toggles the
 * save button. Saving runs an INSERT or an UPDATE, chosen by the stored ID, then commits and
 * closes the frame only when a row was written.
 */
package zalvodex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Nova nebo upravovana kategorie produktu */
public class ProdCategoryDetail extends javax.swing.JInternalFrame {

    /**
     * Must be assigned before setID or a save, and this class never opens or closes it. The commit
     * and rollback below need auto-commit to be off, because JDBC throws SQLException from both in
     * auto-commit mode.
     */
    public Connection conn;
    /** -1: nova kategorie */
    private int IDProdCategory = -1;

    public ProdCategoryDetail() {
        initComponents();
    }

    /** -1 necha formular prazdny, jinak nacte kategorii */
    public void setID(int _IDProdCategory) {
        IDProdCategory = _IDProdCategory;
        // Only positive IDs trigger a lookup; 0 or -1 leave the name empty and make a later save
        // insert. If no row matches, the field also stays empty but the ID is kept, so a save then
        // runs an UPDATE that changes no rows.
        if (IDProdCategory > 0) {
            try {
                PreparedStatement ps = conn.prepareStatement("SELECT Name FROM T_ProdCategory WHERE IDProdCategory = ?");
                ps.setInt(1, IDProdCategory);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    tfName.setText(rs.getString("Name"));
                }
                ps.close();
            } catch (SQLException ex) {
                Logger.getLogger(ProdCategoryDetail.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private boolean saveProdCategory() {
        boolean ret = false;
        try {
            PreparedStatement ps;
            // IDs below 1 mean a new row, and the database fills CreatedAt from CURRENT_TIMESTAMP.
            if (IDProdCategory < 1) {
                ps = conn.prepareStatement("INSERT INTO T_ProdCategory (Name, CreatedAt) VALUES (?, CURRENT_TIMESTAMP)");
            } else {
                ps = conn.prepareStatement("UPDATE T_ProdCategory SET Name = ? WHERE IDProdCategory = ?");
                // The WHERE value is parameter 2 because Name is parameter 1 in both statements,
                // so the single setString below fills the name for either branch.
                ps.setInt(2, IDProdCategory);
            }
            ps.setString(1, tfName.getText());
            // Commits only when a row changed. An UPDATE of a category that no longer exists
            // returns 0, which leaves ret false and the frame open, with nothing committed or
            // rolled back.
            if (ps.executeUpdate() > 0) {
                conn.commit();
                ret = true;
            }
            ps.close();
        } catch (SQLException ex) {
            try {
                // Rolls back everything pending on the shared connection, not just this statement.
                // The original error is logged only if the rollback succeeds; if the rollback
                // throws, only its own error is logged.
                conn.rollback();
                Logger.getLogger(ProdCategoryDetail.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SQLException ex1) {
                Logger.getLogger(ProdCategoryDetail.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
        return ret;
    }

    private void initComponents() {
        lName = new javax.swing.JLabel();
        tfName = new javax.swing.JTextField();
        bSave = new javax.swing.JButton();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        miExit = new javax.swing.JMenuItem();

        setClosable(true);
        setResizable(true);
        setTitle("Detail kategorie produktu");

        lName.setLabelFor(tfName);
        lName.setText("Nazev:");
        tfName.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                // Runs on every caret move, so the button follows the text as it is typed; a name
                // of only spaces still counts as non-empty.
                bSave.setEnabled(tfName.getText().length() > 0);
            }
        });

        bSave.setText("Ulozit");
        // Starts disabled so that an empty form cannot be saved; only the caret listener above
        // enables it.
        bSave.setEnabled(false);
        bSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (saveProdCategory()) {
                    // The frame closes only after a successful save; on failure the typed name
                    // stays for another try.
                    dispose();
                }
            }
        });

        jMenuBar1.setBorderPainted(false);
        // The menu bar gets zero preferred height, and its Exit item carries the Escape
        // accelerator, which disposes the frame without saving.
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
        // The label and name field share one row, with the field stretching from 260 pixels; the
        // save button is aligned to the trailing edge beneath them.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(layout.createSequentialGroup()
                        .add(lName)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(tfName, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE))
                    .add(bSave))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lName)
                    .add(tfName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(18, 18, 18)
                .add(bSave)
                .addContainerGap())
        );
        pack();
    }

    private javax.swing.JButton bSave;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JLabel lName;
    private javax.swing.JMenuItem miExit;
    private javax.swing.JTextField tfName;
}
