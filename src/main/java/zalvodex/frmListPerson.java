/*
 * Shows people from the database in an internal frame in two views: a sortable table with contact
 * details, point totals and purchase counts, and a tree that lists every loaded person under one
 * group node and again nested by the parent links in T_UserTree. A caller sets conn and then calls
 * init(PointsCounterMDI), which keeps the parent window and builds both views. refresh repeats the
 * load and runs on F5, on the Refresh menu item, on each frame activation and on each search. The
 * search text is kept in PersonFilter and becomes LIKE conditions on every reload. Double-clicking
 * a table row or a tree leaf asks the parent window to show that person's details.
 */
package zalvodex;

import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class frmListPerson extends javax.swing.JInternalFrame {

    /**
     * Table model for the person list; it holds the same list object as persons.
     */
    private tmListPerson listPerson;
    /**
     * Must be set by the caller before init, because every load and tree query goes through it.
     */
    public Connection conn; // Database connection
    /**
     * Stays null until init(PointsCounterMDI) runs, and the double-click handlers need it to open
     * a detail view.
     */
    private PointsCounterMDI parent = null;
    /**
     * The last loaded list, shared by the table model and by the group node of the tree.
     */
    private List<Person> persons;
    /**
     * An empty value means no search condition; getPersonList cleans this field in place on each
     * reload.
     */
    private String PersonFilter = "";

    /**
     * Creates new form
     */
    public frmListPerson() {
        // initComponents installs a 4x4 placeholder model, which is replaced just below.
        initComponents();

        // Use automatically generated row sorters
        this.tListPerson.setAutoCreateRowSorter(true);

        /*
         * Use my own TableModel
         */
        listPerson = new tmListPerson();
        // Auto row sorting is already on, so setting the model also creates a fresh row sorter for
        // it.
        this.tListPerson.setModel(listPerson);
    }

    /**
     * Loads the table before the tree because makeTree reads persons; conn must already be set.
     */
    public void init() {
        // Initialize table with list of persons
        persons = this.getPersonList();
        listPerson.setData(persons);
        this.makeTree();
    }

    //~  Make TREE ------------------------------------------------------------------------------------------------------
    public void makeTree() {
        // Tree data
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("firma");
        // The group node gets each loaded person, so a person can appear twice in the tree: here
        // and in the hierarchy below.
        DefaultMutableTreeNode treeParent = new DefaultMutableTreeNode("vsichni");

        root.add(treeParent);

        // All persons
        for (int i = 0; i < this.persons.size(); i++) {
            treeParent.add(new DefaultMutableTreeNode(persons.get(i)));
        }
        // Persons without parents
        List<Person> personList = this.getPersonByParent(conn, -1);
        if (personList.size() > 0) {
            for (int i = 0; i < personList.size(); i++) {
                Person rootPerson = personList.get(i);
                addSubTree(0, rootPerson, root);
            }
        }
        // Update tree
        treePerson.setModel(new DefaultTreeModel(root));
        // Set configuration
        treePerson.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Row 0 is the root and row 1 is the group node, so this opens the flat list while the
        // hierarchy stays collapsed.
        treePerson.expandRow(1);
    }

    /**
     * deep is raised before the test, so the top call passes 0 and puts persons at depth 1; a call
     * that receives 9 reaches 10 and adds nothing, which limits the hierarchy to 9 levels and also
     * ends the recursion if the parent links form a loop.
     */
    private void addSubTree(int deep, Person rootPerson, DefaultMutableTreeNode root) {
        if (++deep < 10) {
            DefaultMutableTreeNode treeParent = new DefaultMutableTreeNode(rootPerson);
            root.add(treeParent);
            // Runs one query per added node to find the children whose parent is this node's
            // IDUserTree.
            List<Person> personList = this.getPersonByParent(conn, rootPerson.IDUserTree);
            for (int i = 0; i < personList.size(); i++) {
                Person p = personList.get(i);
                addSubTree(deep, p, treeParent);
            }
        }
    }
//~  Refresh (update) -----------------------------------------------------------------------------------------------------

    void init(PointsCounterMDI aThis) {
        // The parent is stored before loading so that later clicks can reach showPersonDetail.
        this.parent = aThis;
        this.init();
    }

    public void refresh() {
        // Hides the table while its rows are swapped.
        this.tListPerson.setVisible(false);
        // The model's setData fires no change event, so the old sorter is dropped before the data
        // changes under it.
        this.tListPerson.setRowSorter(null);
        persons = this.getPersonList();
        listPerson.setData(persons);
        this.tListPerson.invalidate();
        // Setting this to true always builds a new row sorter over the model's current rows.
        this.tListPerson.setAutoCreateRowSorter(true);
        this.tListPerson.setVisible(true);
        // Rebuilding the tree replaces its model, which resets its selection and expansion.
        this.makeTree();
    }

//~  Get data from database -----------------------------------------------------------------------------------------------
    public static List<Person> getPersonByParent(Connection conn, int _IDUserTreeParent) {
        List<Person> personList = new ArrayList<>();

        Person p = null;
        try {
            PreparedStatement ps;
            if (_IDUserTreeParent > 0) {
                ps = conn.prepareStatement("SELECT u.IDUser, u.UserName, ut.IDUserTree "
                        + " FROM T_UserTree ut, T_User u "
                        + " WHERE u.IDUser = ut.IDUser "
                        + "   AND IDUserTreeParent = ? ");
                // The parent ID is bound as a parameter rather than placed into the SQL text.
                ps.setInt(1, _IDUserTreeParent);
            } else { // For empty parent
                ps = conn.prepareStatement("SELECT u.IDUser, u.UserName, ut.IDUserTree "
                        + " FROM T_UserTree ut, T_User u  "
                        + " WHERE u.IDUser = ut.IDUser AND IDUserTreeParent IS NULL ");
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                p = new Person(rs.getInt("IDUser"), rs.getInt("IDUserTree"), rs.getString("UserName"));
                personList.add(p);
            }
            // Closing the statement also closes its result set.
            ps.close();
        } catch (SQLException ex) {
            // On failure the rows read so far are returned, which may be none.
            Logger.getLogger(frmListPerson.class.getName()).log(Level.SEVERE, null, ex);
        }
        return personList;
    }

    /**
     * Builds one row per user with point sum and purchase count, restricted by PersonFilter when
     * that is non-empty.
     */
    private List<Person> getPersonList() {
        List<Person> data = new ArrayList<>();

        String SearchFilter = "";
        // The length is checked before cleaning, so input made only of stripped characters still
        // adds the clause, with '%%' patterns that match any non-null column.
        if (this.PersonFilter.length() > 0) {
            // Removes double quotes, single quotes, %, _ and whitespace, then upper-cases; for
            // example "Nov ak%" becomes "NOVAK", which is matched as '%NOVAK%' against first name,
            // last name, EvNumber and email.
            this.PersonFilter = this.PersonFilter.replaceAll("[\"'%_\\s]", "");
            this.PersonFilter = this.PersonFilter.toUpperCase();
            SearchFilter = " AND (UPPER(ud.FirstName) LIKE '%" + this.PersonFilter + "%' ";
            SearchFilter = SearchFilter + " OR UPPER(ud.LastName) LIKE '%" + this.PersonFilter + "%' ";
            SearchFilter = SearchFilter + " OR UPPER(ud.EvNumber) LIKE '%" + this.PersonFilter + "%' ";
            SearchFilter = SearchFilter + " OR UPPER(ud.Email) LIKE '%" + this.PersonFilter + "%' ) ";
        }
        String sqlQuery = "";

        try {
            Statement s = conn.createStatement();
            // pu is joined on validity alone, so each user row pairs with every valid purchase;
            // the WHERE keeps pairs whose point-log row belongs to that purchase, or pairs with no
            // log row, so SUM adds only points tied to valid purchases and users without points
            // are still listed.
            sqlQuery = "SELECT u.IDUser, u.UserName, ud.FirstName, ud.LastName, ud.Email, ud.CellPhone, "
                    + "u.CreatedAt , ut.IDUserTree, ut.IDUserTreeParent, ud.EvNumber, "
                    + "u.PurchaseCnt, SUM(pl.Point) PointSum"
                    + " FROM V_UserPurchase u "
                    + " LEFT JOIN T_Purchase pu ON (pu.Valid = 'Y') "
                    + " LEFT JOIN T_PointLog pl ON (u.IDUser = pl.IDUser AND pl.IDPurchase = pu.IDPurchase) "
                    + " LEFT JOIN T_UserDetail ud ON (u.IDUser = ud.IDUser) "
                    + " LEFT JOIN T_UserTree ut ON (u.IDUser = ut.IDUser) "
                    + " WHERE (pu.IDPurchase = pl.IDPurchase OR pl.IDUser IS NULL)"
                    + SearchFilter
                    + " GROUP BY u.IDUser, u.UserName, ud.FirstName, ud.LastName, ud.Email, ud.CellPhone, u.CreatedAt, ut.IDUserTree, ut.IDUserTreeParent, ud.EvNumber, u.PurchaseCnt "
                    + " ORDER BY ut.IDUserTreeParent, u.UserName ASC ";
            ResultSet rs = s.executeQuery(sqlQuery);
            Person p = null;

            while (rs.next()) {
                p = new Person(rs.getInt("IDUser"), rs.getInt("IDUserTree"), rs.getString("UserName"));
                // getInt returns 0 for a SQL NULL, so a person with no parent gets 0 here.
                p.IDUserTreeParent = rs.getInt("IDUserTreeParent"); // parent 
                p.FirstName = rs.getString("FirstName");
                p.LastName = rs.getString("LastName");
                p.Email = rs.getString("Email");
                p.CellPhone = rs.getString("CellPhone");
                // A user with no matching points has a NULL sum, which getFloat reads as 0.
                p.setPointSum(rs.getFloat("PointSum"));
                p.Count = rs.getInt("PurchaseCnt");
                p.EvNumber = rs.getString("EvNumber");

                data.add(p);
            }
            s.close();
        } catch (SQLException ex) {
            // Prints the query text so a failing statement can be seen together with its filter.
            System.err.println("sql: " + sqlQuery);
            ex.printStackTrace();
            Logger.getLogger(frmListPerson.class.getName()).log(Level.SEVERE, null, ex);
        }
        return data;
    }

    private boolean hasChildren(Person p) {
        boolean ret = true;

        return ret;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        tListPerson = new javax.swing.JTable();
        jScrollPane2 = new javax.swing.JScrollPane();
        treePerson = new javax.swing.JTree();
        jSearchPerson = new javax.swing.JLabel();
        tfSearch = new javax.swing.JTextField();
        bSearch = new javax.swing.JButton();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        miExit = new javax.swing.JMenuItem();
        miRefresh = new javax.swing.JMenuItem();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        // Frame settings for an internal frame inside the parent window.
        setTitle("Prehled obchodniku");
        addInternalFrameListener(new javax.swing.event.InternalFrameListener() {
            public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
                // Every activation reloads the table and rebuilds the tree.
                formInternalFrameActivated(evt);
            }
            public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt) {
                formInternalFrameOpened(evt);
            }
        });

        // Placeholder model, replaced in the constructor.
        tListPerson.setModel(new javax.swing.table.DefaultTableModel(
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
        tListPerson.setDragEnabled(true);
        tListPerson.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tListPersonKeyPressed(evt);
            }
        });
        tListPerson.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tListPersonMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(tListPerson);

        treePerson.setDragEnabled(true);
        treePerson.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                treePersonKeyPressed(evt);
            }
        });
        treePerson.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                treePersonMouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(treePerson);

        jSearchPerson.setText("Hledat v obchodnicich:");

        tfSearch.setToolTipText("Hledani v obchodnicich");
        tfSearch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tfSearchActionPerformed(evt);
            }
        });

        bSearch.setText("Hledej");
        bSearch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bSearchActionPerformed(evt);
            }
        });

        jMenuBar1.setBorderPainted(false);
        jMenuBar1.setPreferredSize(new java.awt.Dimension(60, 0));

        jMenu1.setText("File");

        // Escape closes the frame through the exit item.
        miExit.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0));
        miExit.setText("exit");
        miExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miExitActionPerformed(evt);
            }
        });
        jMenu1.add(miExit);

        // F5 anywhere in the frame triggers the Refresh item, apart from the table and tree key
        // handlers.
        miRefresh.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F5, 0));
        miRefresh.setText("Refresh");
        miRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miRefreshActionPerformed(evt);
            }
        });
        jMenu1.add(miRefresh);

        jMenuBar1.add(jMenu1);

        setJMenuBar(jMenuBar1);

        // The tree sits on the left at a fixed width of 216, with the search row above the table
        // on the right.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 216, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jSearchPerson)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(tfSearch, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 359, Short.MAX_VALUE)
                        .add(18, 18, 18)
                        .add(bSearch))
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 578, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jSearchPerson)
                            .add(bSearch)
                            .add(tfSearch, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE))
                    .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void tListPersonKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tListPersonKeyPressed
        // F5 reloads both views; the tree handler forwards here too.
        if (evt.getKeyCode() == KeyEvent.VK_F5) {
            refresh();
        }
    }//GEN-LAST:event_tListPersonKeyPressed

    private void tListPersonMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tListPersonMouseClicked
        if (evt.getClickCount() > 1) {
            // get double clicked row to Person
            int row = this.tListPerson.rowAtPoint(this.tListPerson.getMousePosition());
            // View person-detail
            String IDUser = (String) tListPerson.getValueAt(row, 0);

            this.parent.showPersonDetail(Integer.valueOf(IDUser));
        }
    }//GEN-LAST:event_tListPersonMouseClicked

    private void formInternalFrameOpened(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameOpened

    }//GEN-LAST:event_formInternalFrameOpened

    private void treePersonMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_treePersonMouseClicked
        if (evt.getClickCount() > 1) {
            // Single selection mode is set in makeTree, so the last selected node is the one
            // clicked.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.treePerson.getLastSelectedPathComponent();

            if (node != null) {
                Object nodeInfo = node.getUserObject();
                // An empty group node is a leaf too, but carries no person
                if (node.isLeaf() && nodeInfo instanceof Person) {
                    // A person node with children is not a leaf and does not open details; by
                    // default a double-click on it expands or collapses it.
                    this.parent.showPersonDetail(((Person) nodeInfo).IDUser);
                }
            }
        }
    }//GEN-LAST:event_treePersonMouseClicked

    private void treePersonKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_treePersonKeyPressed
        // Gives the tree the same F5 handling as the table.
        tListPersonKeyPressed(evt);
    }//GEN-LAST:event_treePersonKeyPressed

    private void formInternalFrameActivated(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameActivated
        this.refresh();
    }//GEN-LAST:event_formInternalFrameActivated

    private void miExitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miExitActionPerformed
        this.dispose();
    }//GEN-LAST:event_miExitActionPerformed

    private void miRefreshActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miRefreshActionPerformed
        this.refresh();
    }//GEN-LAST:event_miRefreshActionPerformed

    private void setPersonFilter(String filter) {
        // Stores the raw text; getPersonList cleans it when refresh reloads.
        this.PersonFilter = filter;
        this.refresh();
    }

    private void tfSearchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tfSearchActionPerformed
        // Enter in the search field and the search button both apply the filter.
        this.setPersonFilter(this.tfSearch.getText());
    }//GEN-LAST:event_tfSearchActionPerformed

    private void bSearchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bSearchActionPerformed
        this.setPersonFilter(this.tfSearch.getText());
    }//GEN-LAST:event_bSearchActionPerformed


    /**
     * tableModel for list of Person
     */
    private class tmListPerson extends AbstractTableModel {

        /**
         * Data model (list of objects)
         */
        List<Person> FData;

        /**
         * Reports no rows until setData has given it a list.
         */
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
            // Must match the cases in getColumnName and getValueAt.
            return 8;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "ID";
                case 1:
                    return "Ev. cislo";
                case 2:
                    return "Jmeno";
                case 3:
                    return "Email";
                case 4:
                    return "Mobil";
                case 5:
                    return "UserName";
                case 6:
                    return "Celkem b.";
                case 7:
                    return "Pocet smluv";
                default:
                    return "nevim";
            }
        }

        /**
         * The previous list is cleared before it is replaced, so callers must pass a new list
         * object; passing the current one would empty it, and no table event is fired here.
         */
        public void setData(List<Person> a_Data) {
            if (this.FData != null) {
                FData.clear();
            }
            this.FData = a_Data;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Every cell is returned as a String; a column outside 0..7 yields an empty string.
            Person v_person = FData.get(rowIndex);

            String v_val = "";
            switch (columnIndex) {
                case 0:
                    v_val = v_person.IDUser + "";
                    break;

                case 1:
                    v_val = v_person.EvNumber;
                    break;

                case 2:
                    // Shown as last name then first name, separated by a space.
                    v_val = v_person.LastName + " " + v_person.FirstName;
                    break;

                case 3:
                    v_val = v_person.Email;
                    break;

                case 4:
                    v_val = v_person.CellPhone;
                    break;

                case 5:
                    v_val = v_person.UserName;
                    break;

                case 6:
                    // The float sum as text, for example 0 is shown as "0.0".
                    v_val = v_person.PointSum + "";
                    break;

                case 7:
                    v_val = v_person.Count + "";
                    break;
            }
            return v_val;
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton bSearch;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JLabel jSearchPerson;
    private javax.swing.JMenuItem miExit;
    private javax.swing.JMenuItem miRefresh;
    private javax.swing.JTable tListPerson;
    private javax.swing.JTextField tfSearch;
    private javax.swing.JTree treePerson;
    // End of variables declaration//GEN-END:variables
}
