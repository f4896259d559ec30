/*
 * Lists product categories, with ID and name read from T_ProdCategory, in a sortable table inside
 * an internal frame. A caller sets conn and then calls init(PointsCounterMDI), which stores the
 * parent window and loads the rows. F5 on the table reloads them through refresh. Double-clicking
 * a row asks the parent window to open that category's details by ID.
 */
package zalvodex;

import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

public class frmListProdCategory extends javax.swing.JInternalFrame {

	/**
	 * Stays null until init(PointsCounterMDI) runs; the double-click handler calls into it.
	 */
	private PointsCounterMDI parent = null;
    
    private tmListProdCategory listProdCategory; 
    /**
     * Must be set by the caller before init, because the load runs on it.
     */
    public Connection        conn = null; // Database connection 
    
    /**
     * Creates new form frmListProdCategory
     */
    public frmListProdCategory() {
        // initComponents installs an empty placeholder model, which is replaced below.
        initComponents();
        
         // Use automatically generated row sorters
        this.tListProdCategory.setAutoCreateRowSorter(true); 
         
        /*
        Use my own TableModel
        */
        this.listProdCategory = new tmListProdCategory(); 
        // Auto row sorting is already on, so this model gets its own row sorter.
        tListProdCategory.setModel(this.listProdCategory); 
    }
    
    public void init() {
        // Initialize table with list of product categories
        List<ProdCategory> categories = this.getProdCategoryList(); 
        // setData fires a change event, so the table and its sorter pick up the rows.
        this.listProdCategory.setData(categories);
    }
   
    /**
     * Set parent and do init
     * @param aThis 
     */
    void init(PointsCounterMDI aThis) {
        this.parent = aThis;
        this.init();
   }
    
    /**
     * Reads the whole table with no filter and keeps the order the database returns.
     */
    private List<ProdCategory> getProdCategoryList() {
        List<ProdCategory> data = new ArrayList<ProdCategory>();
        
        try {
            // JDBC method
            Statement s = conn.createStatement();
            ResultSet rs = s.executeQuery("SELECT IDProdCategory, Name FROM T_ProdCategory");
            ProdCategory p = null;
            while(rs.next()) {
               p = new ProdCategory(); 
               p.IDProdCategory = rs.getInt("IDProdCategory");
               p.Name = rs.getString("Name");
               data.add(p);
            }
            s.close();
             
        } catch (SQLException ex) {
            // On failure the rows read so far are returned, which may be none.
            Logger.getLogger(frmListProdCategory.class.getName()).log(Level.SEVERE, null, ex);
        }
        return data;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        tListProdCategory = new javax.swing.JTable();

        setClosable(true);
        // The frame can only be closed, not resized, iconified or maximised.
        setTitle("Seznam kategorii produktu");

        tListProdCategory.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        tListProdCategory.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tListProdCategoryKeyPressed(evt);
            }
        });
        tListProdCategory.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tListProdCategoryMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(tListProdCategory);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 394, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 370, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 274, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents
    
    /**
     * The sorter is kept here, because setData fires a data-changed event that the sorter reacts
     * to.
     */
    private void refresh() {
        this.tListProdCategory.setVisible(false);
        List<ProdCategory> categories = getProdCategoryList();
        listProdCategory.setData(categories);
        this.tListProdCategory.invalidate();
        this.tListProdCategory.setVisible(true); 
    }
    
    private void tListProdCategoryKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tListProdCategoryKeyPressed
        // F5 is the only trigger for a reload in this frame.
        if (evt.getKeyCode() == KeyEvent.VK_F5) {
            refresh(); 
        } 
    }//GEN-LAST:event_tListProdCategoryKeyPressed

    private void tListProdCategoryMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tListProdCategoryMouseClicked
        if (evt.getClickCount() > 1) {
            // get double clicked row to product category
            int row = this.tListProdCategory.rowAtPoint(this.tListProdCategory.getMousePosition());
            // View product category detail
            String IDProdCategory = (String)tListProdCategory.getValueAt(row, 0);
            
            // Column 0 holds the ID as a String, so it is parsed back to an int.
            parent.showProdCategoryDetail(Integer.parseInt(IDProdCategory));
        }
    }//GEN-LAST:event_tListProdCategoryMouseClicked
    
    /**
     * tableModel for list of ProdCategory
     */
    private class tmListProdCategory extends AbstractTableModel {
   
        /** Data model (list of objects) */
        List<ProdCategory> FData;
                
        @Override
        public int getRowCount() {
            int sz = 0;
            if (FData != null)
                sz = FData.size();
            
            return sz;
        }
     
        @Override
        public int getColumnCount() {
            // Must match the cases in getColumnName and getValueAt.
            return 2;
        }
        
        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "ID";
                    
                case 1:
                    return "Name"; 
                    
                default:
                        return "nevim";
            } 
        }
        
        /**
         * Replaces the list and notifies listeners, so the table redraws with the new rows.
         */
        public void setData(List<ProdCategory> a_Data) {
            this.FData = a_Data;
            fireTableDataChanged();
        }
 
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            ProdCategory v_category = FData.get(rowIndex); 
            
            String v_val = "";
            switch (columnIndex) {
                case 0:
                    // The ID is turned into text, so every cell is a String.
                    v_val = v_category.IDProdCategory+"";
                    break;
                    
                case 1: 
                    v_val = v_category.Name;
                    break;
            } 
            return v_val;
        }
       
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable tListProdCategory;
    // End of variables declaration//GEN-END:variables
}
