/*
 * Edits, creates and deletes one user in a Swing internal frame backed by JDBC tables for users,
 * user details, a user tree and purchases. The expected order is the constructor that takes the
 * MDI parent (it builds the components and the product table model), then init with a connection,
 * then setID for an existing user; a new user skips setID and keeps IDUser below 1. Saving writes
 * the user row, the detail row and the tree position as one transaction that ends in a commit or a
 * rollback, and deleting does the same for tree, detail and user rows. Caret listeners on several
 * fields call setButtons, which gates the save and delete buttons on simple validation.
 */
package zalvodex;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class PersonDetail extends JInternalFrame {

    /**
     * Shared by every query in this frame and set only by init; the code ends each write with
     * explicit commit or rollback, so the transaction lives on this connection.
     */
    public Connection conn = null;
    /**
     * The user being edited; IDUser below 1 means a new user, which makes savePerson insert
     * instead of update.
     */
    public Person person = new Person();    
    /**
     * Used by setPosition to look up tree node ids; only the constructors that take the MDI frame
     * set it.
     */
    private PointsCounterMDI parent = null;
    /**
     * Model behind tListProdStat; created only in the first constructor, so setID depends on that
     * constructor having run.
     */
    private tmListProdStat listProdStat;
    
    /**
     * Builds the form before touching tListProdStat, since initComponents creates the table.
     */
    public PersonDetail(PointsCounterMDI aThis) {
        initComponents();
        parent = aThis;
        listProdStat = new tmListProdStat();
        // Set before the model is swapped in, so the sorter is created for tmListProdStat rather
        // than for the designer's placeholder model.
        tListProdStat.setAutoCreateRowSorter(true);
        tListProdStat.setModel(listProdStat);
    }

    /**
     * Only records the id and name in person; components, connection and table model are not
     * created here.
     */
    public PersonDetail(int _IDUser, String _UserName) {
        person.IDUser = _IDUser;
        person.UserName = _UserName;
        
    }

    /**
     * Same as the two-argument form plus the MDI parent; initComponents is not called.
     */
    public PersonDetail(PointsCounterMDI aThis, int _IDUser, String _UserName) {
        parent = aThis;
        person.IDUser = _IDUser;
        person.UserName = _UserName;
        
    }
    
    /**
     * Requires init to have set conn. Ids of 0 or less only store the id and leave the form as it
     * is.
     */
    public void setID(int _IDUser){
        person.IDUser = _IDUser;
        if(person.IDUser > 0){
            // Refills the combo first so it no longer lists this user, and so loadFromDb can
            // select the parent among the new items.
            fillPersonCombo();
            loadFromDb();
            List<ProdStat> prods = getProdStatList();
            // Replacing the model data fires a table refresh, so the statistics appear at once.
            listProdStat.setData(prods);
        }
    }
    
     
    @Override
    public String toString(){
        return this.person.UserName;
    }

    /**
     * Stores the connection and fills the parent combo; must run before setID, savePerson or
     * deleteUser.
     */
    void init(Connection _conn) {
        conn = _conn;
        fillPersonCombo();
    }


    /**
     * Builds one ProdStat per product with the number of valid purchases this user made of it.
     */
    private List<ProdStat> getProdStatList() {
        List<ProdStat> data = new ArrayList<ProdStat>();
        try {
            Statement s = conn.createStatement();
            // The LEFT JOIN keeps products with no matching purchase, and COUNT(pu.IDProduct)
            // skips the null join columns, so such a product shows Cnt 0; two valid purchases by
            // this user give Cnt 2, while purchases by other users or with Valid other than 'Y'
            // are not counted.
            ResultSet rs = s.executeQuery("SELECT p.IDProduct, p.Name, p.Archived, pc.Name CategoryName, COUNT(pu.IDProduct) Cnt "
                    + " FROM T_ProdCategory pc, T_Product p "
                    + " LEFT JOIN T_Purchase pu ON pu.IDProduct = p.IDProduct AND pu.IDUser = " + person.IDUser + " AND pu.Valid = 'Y' "
                    + " WHERE p.IDProdCategory = pc.IDProdCategory "
                    + " GROUP BY p.IDProduct, p.Name, p.Archived, pc.Name");
            ProdStat p = null;
            while (rs.next()) {
                p = new ProdStat();
                p.IDProduct = rs.getInt("IDProduct");
                p.Name = rs.getString("Name");
                p.CategoryName = rs.getString("CategoryName");   
                p.Archived = rs.getString("Archived");
                p.Count = rs.getInt("Cnt");
                data.add(p);
            }
            s.close();
        } catch (SQLException ex) {
            // On a database error the rows read so far are still returned, which may be an empty
            // list.
            Logger.getLogger(PersonDetail.class.getName()).log(Level.SEVERE, null, ex);
        }
        return data;
    }
    
    /**
     * Detaches the user from the tree without committing; the caller commits or rolls back.
     * Returns true once all statements ran, even if the user had no tree row.
     */
    private boolean removeFromTree(int IDUser){
        boolean ret = false;
        // Stays -1 when the user has no tree row, which skips the child update below.
        int IDUserTree = -1;
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT IDUserTree FROM T_UserTree WHERE IDUser = ?");
            ps.setInt(1, IDUser);
            ResultSet rs = ps.executeQuery();
            if(rs.next()){
                IDUserTree = rs.getInt("IDUserTree");
            }
            ps.close();
            if(IDUserTree > 0){
                // Children of the removed node get a NULL parent, so they become roots instead of
                // pointing at a deleted node.
                ps = conn.prepareStatement("UPDATE T_UserTree SET IDUserTreeParent = NULL WHERE IDUserTreeParent = ?");
                ps.setInt(1, IDUserTree);
                ps.executeUpdate();
                ps.close();
            }
            // Runs after the children are detached, so no row still references the node being
            // deleted.
            ps = conn.prepareStatement("DELETE FROM T_UserTree WHERE IDUser = ?");
            ps.setInt(1, IDUser);
            ps.executeUpdate();
            ps.close();
            ret = true;
        } catch (SQLException ex) {
            try {
                // The rollback also discards the statements already run in this method.
                conn.rollback();
                Logger.getLogger(PersonDetail.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SQLException ex1) {
                Logger.getLogger(PersonDetail.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
            
        return ret;
    }
    
    /**
     * Deletes tree node, detail row and user row in that order and commits only when all
     * succeeded; any other outcome rolls back and returns false.
     */
    private boolean deleteUser(int IDUser){
        boolean ret = false;
        
        try {
            
            if(removeFromTree(IDUser)){

                PreparedStatement ps = conn.prepareStatement("DELETE FROM T_UserDetail WHERE IDUser = ?");
                ps.setInt(1, IDUser);
                // A user with no detail row gets zero here, so the user row is never deleted and
                // the whole change is rolled back.
                if(ps.executeUpdate() > 0){
                    ps.close();
                    ps = conn.prepareStatement("DELETE FROM T_User WHERE IDUser = ?");
                    ps.setInt(1, IDUser);
                    if(ps.executeUpdate() > 0){
                        ret = true;
                        // Commit happens only when both the detail and the user delete touched at
                        // least one row.
                        conn.commit();
                    }
                }
                ps.close();
            }
            // Covers a failed tree removal and any delete that touched no rows.
            if(!ret){
                conn.rollback();
            }
        } catch (SQLException ex) {
            try {
                conn.rollback();
                ex.printStackTrace();
            } catch (SQLException ex1) {
                Logger.getLogger(PersonDetail.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
            
        return ret;
    }

    /**
     * Fills the parent combo with every other user, so a user cannot be chosen as their own
     * parent.
     */
    private void fillPersonCombo() {
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT IDUser, UserName FROM T_User WHERE IDUser != ?");
            ps.setInt(1, person.IDUser);
            ResultSet rs = ps.executeQuery();
            // Clearing then adding makes the first added item, the placeholder, the selected one
            // until selectParentPerson changes it.
            cbParent.removeAllItems();
            // The placeholder with id -1 means no parent; setPosition stores a NULL parent for it.
            cbParent.addItem(new Person(-1, "<nikdo>"));
            while (rs.next()) {
                cbParent.addItem(new Person(rs.getInt("IDUser"), rs.getString("UserName")));
            }
            ps.close();
        } catch (SQLException ex) {
            Logger.getLogger(PersonDetail.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads the user, detail and parent link into person and copies them into the text fields. If
     * no row matches, the fields show whatever person held before.
     */
    private void loadFromDb() {
        try {
            // The inner joins require a detail row and a tree row for the user; the left join to
            // the parent node yields a NULL IDUserParent for a root user.
            PreparedStatement ps = conn.prepareStatement(
                    "SELECT ud.IDUserDetail, u.UserName, ud.FirstName, ud.LastName, ud.Email, ud.CellPhone, utp.IDUser IDUserParent"
                    + " , ud.EvNumber, ud.StartPoint, ud.StartCount "
                    + " FROM T_User u, T_UserDetail ud, T_UserTree ut "
                    + "LEFT JOIN T_UserTree utp ON (ut.IDUserTreeParent = utp.IDUserTree)"
                    + " WHERE u.IDUser = ud.IDUser AND u.IDUser = ut.IDUser AND u.IDUser = ?");
            ps.setInt(1, person.IDUser);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                person.FirstName = rs.getString("FirstName");
                person.LastName = rs.getString("LastName");
                person.Email = rs.getString("Email");
                person.UserName = rs.getString("UserName");
                person.CellPhone = rs.getString("CellPhone");
                person.IDUserDetail = rs.getInt("IDUserDetail");
                person.EvNumber = rs.getString("EvNumber");
                person.StartPoint = rs.getFloat("StartPoint");
                person.StartCount = rs.getInt("StartCount");
                // getInt turns a NULL parent into 0; no combo item normally has id 0, so the
                // placeholder stays selected for a root user.
                selectParentPerson(rs.getInt("IDUserParent"));
            }
            ps.close();
            // Hura do editboxu ...
            tfUserName.setText(person.UserName);
            tfFirstName.setText(person.FirstName);
            tfLastName.setText(person.LastName);
            tfEmail.setText(person.Email);
            tfCellPhone.setText(person.CellPhone);
            tfEvNumber.setText(person.EvNumber);
            // A float turns into text with a decimal point, so a start value of 0 shows as 0.0.
            tfStartPoint.setText(person.StartPoint + "");
            tfStartCount.setText(person.StartCount + "");
        } catch (SQLException ex) {
            Logger.getLogger(PersonDetail.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Linear search of the combo by user id; the first match is selected, and with no match the
     * current selection is kept.
     */
    private void selectParentPerson(int IDUser) {
        for(int i=0; i<cbParent.getItemCount(); i++){
            // The cast relies on fillPersonCombo having replaced the designer's string item with
            // Person objects.
            Person p = (Person)cbParent.getItemAt(i);
            if(p.IDUser == IDUser){
                cbParent.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * Copies the fields into person and writes the user and detail rows, then the tree position,
     * committing only if every step succeeded. Returns false after any rollback, so the frame
     * stays open.
     */
    private boolean savePerson() {
        boolean ret = false;

        //Zalozeni nebo modifikace podle toho zda je nastaveno ID uzivatele.
        this.person.FirstName = tfFirstName.getText();
        this.person.LastName = tfLastName.getText();
        this.person.UserName = tfUserName.getText();
        this.person.Password = new String(tfPassword.getPassword());
        this.person.Email = tfEmail.getText();
        this.person.CellPhone = tfCellPhone.getText();
        this.person.EvNumber = tfEvNumber.getText();
        // These parses sit outside the try; setButtons enables the save button only after both
        // fields parsed.
        this.person.StartPoint = Float.parseFloat(tfStartPoint.getText());
        this.person.StartCount = Integer.parseInt(tfStartCount.getText());
        try {
            PreparedStatement ps;
            // The choice between INSERT and UPDATE hinges on IDUser; the UPDATE sets its third
            // parameter here because the insert has only two.
            if (this.person.IDUser < 1) {
                ps = conn.prepareStatement(
                        "INSERT INTO T_User (UserName, PasswordSHA1, CreatedAt) VALUES (?, ?, CURRENT_TIMESTAMP)",
                        Statement.RETURN_GENERATED_KEYS);
            } else {
                ps = conn.prepareStatement(
                        "UPDATE T_User SET UserName = ?, PasswordSHA1 = COALESCE(?, PasswordSHA1)  WHERE IDUser = ?");     
                ps.setInt(3, this.person.IDUser);
            }
           
            
            ps.setString(1, this.person.UserName);            
            // prazdne heslo: puvodni heslo zustava
            ps.setString(2, this.person.Password.isEmpty() ? null : sha1(this.person.Password));
            
            if (ps.executeUpdate() > 0) {
                if (this.person.IDUser < 1) {
                    // After an insert the generated key becomes person.IDUser, which the detail
                    // row and setPosition then use.
                    ResultSet rs = ps.getGeneratedKeys();
                    if (rs.next()) {
                        this.person.IDUser = rs.getInt(1);
                    }
                }
                ret = true;
                if(ret){
                    ps.close();
                    // Reset so the result now depends on the detail write alone.
                    ret = false;
                    // The detail row is inserted when IDUserDetail is below 1 and updated by its
                    // id otherwise; the parameters 1 to 8 are shared by both statements.
                    if (this.person.IDUserDetail < 1) {
                        ps = conn.prepareStatement(
                            "INSERT INTO T_UserDetail (IDUser, FirstName, LastName, Email, CellPhone, CreatedAt, EvNumber, StartCount, StartPoint) VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP, ?,?,?)");
                        
                    } else {
                        ps = conn.prepareStatement(
                            "UPDATE T_UserDetail SET IDUser = ?, FirstName = ?, LastName = ?, Email = ?, CellPhone = ? "
                                + ", EvNumber = ?, StartCount = ?, StartPoint = ?  WHERE IDUserDetail = ? ");
                        ps.setInt(9, this.person.IDUserDetail);
                    }
                    ps.setInt(1, this.person.IDUser);
                    ps.setString(2, this.person.FirstName);
                    ps.setString(3, this.person.LastName);
                    ps.setString(4, this.person.Email);
                    ps.setString(5, this.person.CellPhone);
                    ps.setString(6, this.person.EvNumber);
                    ps.setInt(7, this.person.StartCount);
                    ps.setFloat(8, this.person.StartPoint);
                    if (ps.executeUpdate() > 0) {
                        if (this.person.IDUserDetail < 1) {
                            this.person.IDUserDetail = 1;
                        }
                        ret = true;
                    }
                }
                else{
                    ret = false;
                }
            }
            ps.close();
            if(ret){
                // Reads the parent id from the selected combo item; the placeholder gives -1,
                // which setPosition turns into a root position.
                int IDUserParent = ((Person)cbParent.getItemAt(cbParent.getSelectedIndex())).IDUser;
                // The tree update runs inside the same transaction, so a failed position check
                // also discards the user and detail writes.
                if(setPosition(this.person.IDUser, IDUserParent)){
                    conn.commit();
                }
                else{
                    ret = false;
                    conn.rollback();
                }
            }
            else{
                // Reached when the user or detail write touched no rows.
                conn.rollback();
            }
        } catch (SQLException ex) {
            try {
                Logger.getLogger(PersonDetail.class.getName()).log(Level.SEVERE, null, ex);
                // Any SQL error in the writes or in setPosition ends here, with nothing committed.
                conn.rollback();
            } catch (SQLException ex1) {
                Logger.getLogger(PersonDetail.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }

        return ret;        
    }

    /** SHA1 otisk hesla (hex) pro sloupec PasswordSHA1 */
    private static String sha1(String text) {
        try {
            // HexFormat.of() writes lowercase hex with no separators, so the 20-byte digest
            // becomes 40 characters; encoding as UTF-8 makes non-ASCII passwords hash the same on
            // every platform. SHA-1 must be provided by every Java platform, so the checked
            // exception is wrapped as an IllegalStateException.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
    

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lFirstName = new JLabel();
        tfFirstName = new JTextField();
        lLastName = new JLabel();
        tfLastName = new JTextField();
        lUserName = new JLabel();
        tfUserName = new JTextField();
        lPassword = new JLabel();
        tfEmail = new JTextField();
        lEmail = new JLabel();
        tfCellPhone = new JTextField();
        lCellPhone = new JLabel();
        bSave = new JButton();
        bDelete = new JButton();
        tfPassword = new JPasswordField();
        lParent = new JLabel();
        cbParent = new JComboBox<>();
        jScrollPane1 = new JScrollPane();
        tListProdStat = new JTable();
        lEvNumber = new JLabel();
        tfEvNumber = new JTextField();
        lStartPoint = new JLabel();
        tfStartPoint = new JTextField();
        tfStartCount = new JTextField();
        lStartCount = new JLabel();
        jSeparator1 = new JSeparator();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        miExit = new JMenuItem();

        // The frame can be closed, maximized and resized inside the MDI desktop.
        setClosable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Detail uzivatele");
        // Of all the frame events, only closing reaches this class, and its handler is empty.
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent evt) {
            }
            public void internalFrameClosed(InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }
            public void internalFrameClosing(InternalFrameEvent evt) {
            }
            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }
            public void internalFrameIconified(InternalFrameEvent evt) {
            }
            public void internalFrameOpened(InternalFrameEvent evt) {
            }
        });

        lFirstName.setLabelFor(tfFirstName);
        lFirstName.setText("Jmeno:");

        lLastName.setLabelFor(tfLastName);
        lLastName.setText("Prijmeni:");
        tfLastName.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                tfLastNameCaretUpdate(evt);
            }
        });

        lUserName.setLabelFor(tfUserName);
        lUserName.setText("UserName:");
        tfUserName.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                tfUserNameCaretUpdate(evt);
            }
        });

        lPassword.setLabelFor(tfPassword);
        lPassword.setText("Password:");

        lEmail.setLabelFor(tfEmail);
        lEmail.setText("Email:");

        lCellPhone.setLabelFor(tfCellPhone);
        lCellPhone.setText("Mobil:");

        bSave.setText("Ulozit");
        // Starts disabled; setButtons enables it once the required fields pass validation.
        bSave.setEnabled(false);
        bSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bSaveActionPerformed(evt);
            }
        });

        bDelete.setText("Vymazat");
        // Starts disabled; setButtons enables it only for a user that already has an id.
        bDelete.setEnabled(false);
        bDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bDeleteActionPerformed(evt);
            }
        });

        tfPassword.setText("");

        lParent.setText("Nadrizeny:");

        // Placeholder model; fillPersonCombo clears it and fills Person items.
        cbParent.setModel(new DefaultComboBoxModel<>(new String[] { "Hugo Boss" }));

        // Placeholder four-column model; the constructor replaces it with tmListProdStat.
        tListProdStat.setModel(new DefaultTableModel(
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
        jScrollPane1.setViewportView(tListProdStat);

        lEvNumber.setLabelFor(tfFirstName);
        lEvNumber.setText("Evid. cislo:");
        tfEvNumber.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                tfEvNumberCaretUpdate(evt);
            }
        });

        lStartPoint.setLabelFor(tfFirstName);
        lStartPoint.setText("Pocatecni body:");
        tfStartPoint.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                tfStartPointCaretUpdate(evt);
            }
        });

        // Every caret move in the start count field reruns setButtons.
        tfStartCount.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                tfStartCountCaretUpdate(evt);
            }
        });

        lStartCount.setLabelFor(tfFirstName);
        lStartCount.setText("Pocatecni pocet smluv:");

        jMenuBar1.setBorderPainted(false);
        jMenuBar1.setPreferredSize(new Dimension(60, 0));

        jMenu1.setText("File");

        // Escape triggers the Exit item, which disposes the frame without saving.
        miExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        miExit.setText("Exit");
        miExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                miExitActionPerformed(evt);
            }
        });
        jMenu1.add(miExit);

        jMenuBar1.add(jMenu1);

        setJMenuBar(jMenuBar1);

        // Labels sit in one column and inputs in a second column 13 pixels to the right;
        // vertically the order is user name, password, separator, detail fields, parent combo,
        // product table and the button row, with the table taking spare height.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(lUserName)
                            .add(lPassword))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(tfPassword, GroupLayout.DEFAULT_SIZE, 268, Short.MAX_VALUE)
                            .add(tfUserName, GroupLayout.DEFAULT_SIZE, 268, Short.MAX_VALUE)))
                    .add(layout.createSequentialGroup()
                        .add(bDelete)
                        .addPreferredGap(LayoutStyle.RELATED, 194, Short.MAX_VALUE)
                        .add(bSave))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(lStartCount)
                            .add(lStartPoint)
                            .add(lLastName)
                            .add(lFirstName)
                            .add(lEmail)
                            .add(lCellPhone)
                            .add(lEvNumber)
                            .add(lParent))
                        .add(13, 13, 13)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(cbParent, 0, 203, Short.MAX_VALUE)
                            .add(tfCellPhone, GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE)
                            .add(tfEmail, GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(tfFirstName, GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE))
                            .add(GroupLayout.TRAILING, tfLastName, GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, tfEvNumber, GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE)
                            .add(tfStartPoint, GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE)
                            .add(tfStartCount, GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lUserName)
                    .add(tfUserName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lPassword)
                    .add(tfPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .add(2, 2, 2)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lFirstName)
                    .add(tfFirstName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lLastName)
                    .add(tfLastName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lEmail)
                    .add(tfEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lCellPhone)
                    .add(tfCellPhone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lEvNumber)
                    .add(tfEvNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lStartPoint)
                    .add(tfStartPoint, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lStartCount)
                    .add(tfStartCount, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lParent)
                    .add(cbParent, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(18, 18, 18)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 197, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(bDelete)
                    .add(bSave))
                .addContainerGap())
        );

        // Sizes the frame to the preferred sizes set in the layout.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The frame closes only after a committed save; on failure it stays open with the entered
     * values.
     */
    private void bSaveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_bSaveActionPerformed
        if(savePerson()){
            dispose();
        }
    }//GEN-LAST:event_bSaveActionPerformed

    /**
     * Deletes the user being shown and closes the frame only after a committed delete.
     */
    private void bDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_bDeleteActionPerformed
        if(deleteUser(person.IDUser)){
            dispose();
        }
    }//GEN-LAST:event_bDeleteActionPerformed

    private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
    }//GEN-LAST:event_formInternalFrameClosed

    /**
     * Closes without saving; bound to the Escape key through the menu accelerator.
     */
    private void miExitActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miExitActionPerformed
        dispose();
    }//GEN-LAST:event_miExitActionPerformed

    /**
     * This and the four caret handlers below all rerun setButtons, so validation follows every
     * edit or caret move in those fields.
     */
    private void tfUserNameCaretUpdate(CaretEvent evt) {//GEN-FIRST:event_tfUserNameCaretUpdate
        setButtons();
    }//GEN-LAST:event_tfUserNameCaretUpdate

    private void tfLastNameCaretUpdate(CaretEvent evt) {//GEN-FIRST:event_tfLastNameCaretUpdate
        setButtons();
    }//GEN-LAST:event_tfLastNameCaretUpdate

    private void tfEvNumberCaretUpdate(CaretEvent evt) {//GEN-FIRST:event_tfEvNumberCaretUpdate
        setButtons();
    }//GEN-LAST:event_tfEvNumberCaretUpdate

    private void tfStartPointCaretUpdate(CaretEvent evt) {//GEN-FIRST:event_tfStartPointCaretUpdate
        setButtons();
    }//GEN-LAST:event_tfStartPointCaretUpdate

    private void tfStartCountCaretUpdate(CaretEvent evt) {//GEN-FIRST:event_tfStartCountCaretUpdate
        setButtons();
    }//GEN-LAST:event_tfStartCountCaretUpdate

    /**
     * Points the user's tree node at the parent's node, or at NULL when the parent has no node id
     * above 0. SQL errors propagate to savePerson, which rolls back.
     */
    private boolean setPosition(int _IDUser, int _IDUserParent) throws SQLException {
        boolean ret = false;
        
        int IDUserTree = parent.uc.getIDUserTree(_IDUser);
        int IDUserTreeParent = parent.uc.getIDUserTree(_IDUserParent);
        
        PreparedStatement ps;
        // A parent tree id of 0 or less, as for the placeholder, makes the user a root.
        if(IDUserTreeParent > 0){
            ps = conn.prepareStatement("UPDATE T_UserTree SET IDUserTreeParent = ? WHERE IDUserTree = ?");
            ps.setInt(1, IDUserTreeParent);
            ps.setInt(2, IDUserTree);
        }
        else{
            ps = conn.prepareStatement("UPDATE T_UserTree SET IDUserTreeParent = NULL WHERE IDUserTree = ?");
            ps.setInt(1, IDUserTree);
        }
        if(ps.executeUpdate() > 0){
            // Kontrola zda alespon jeden puvodni zakladajici usr. zustal v korenu
            if(frmListPerson.getPersonByParent(conn, -1).size() > 0){
                ret = true;
            }
        }
        ps.close();
        return ret;
    }    
    
    /**
     * Enables save when user name, last name and evidence number each have at least three
     * characters and both start fields parse; enables delete only for an existing user.
     */
    private void setButtons() {
        
        boolean saveEnable = true;

        // More than 2 means at least three characters, so "ab" keeps saving disabled while "abc"
        // passes.
        saveEnable = saveEnable && tfUserName.getText().length() > 2;
        saveEnable = saveEnable && tfLastName.getText().length() > 2;
        saveEnable = saveEnable && tfEvNumber.getText().length() > 2;
        
        //Pokus prevedt double hodnoty .. pokud se nepovede vypne ukladci tlacitko
        try{
            Integer.parseInt(tfStartCount.getText());
            // Float.parseFloat accepts "12.5" but not "12,5", and Integer.parseInt rejects "3.0",
            // so either form disables saving.
            Float.parseFloat(tfStartPoint.getText());
        }
        catch(NumberFormatException nfe){
            saveEnable = false;
        }
        bSave.setEnabled(saveEnable);
       
        boolean delEnable = true;
        // Only a user with a positive id exists in the database and can be deleted.
        delEnable = delEnable && person.IDUser > 0; 
        bDelete.setEnabled(delEnable);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton bDelete;
    private JButton bSave;
    /**
     * Raw type; after fillPersonCombo it holds only Person items, which the casts in this class
     * rely on.
     */
    private JComboBox cbParent;
    private JMenu jMenu1;
    private JMenuBar jMenuBar1;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JLabel lCellPhone;
    private JLabel lEmail;
    private JLabel lEvNumber;
    private JLabel lFirstName;
    private JLabel lLastName;
    private JLabel lParent;
    private JLabel lPassword;
    private JLabel lStartCount;
    private JLabel lStartPoint;
    private JLabel lUserName;
    private JMenuItem miExit;
    private JTable tListProdStat;
    private JTextField tfCellPhone;
    private JTextField tfEmail;
    private JTextField tfEvNumber;
    private JTextField tfFirstName;
    private JTextField tfLastName;
    private JPasswordField tfPassword;
    private JTextField tfStartCount;
    private JTextField tfStartPoint;
    private JTextField tfUserName;
    // End of variables declaration//GEN-END:variables

    private class ProdStat{
        /**
         * One product row for the statistics table; Count is the number of valid purchases of the
         * product by the user shown.
         */
        private int IDProduct;
        private String Name;
        private String CategoryName;
        private String Archived;
        private int Count;
    }
    
    /**
     * Read-only table model over the list from getProdStatList; with no list set it reports zero
     * rows.
     */
    private class tmListProdStat extends AbstractTableModel{

        List<ProdStat> FData;
        
        @Override
        public int getRowCount() {
            int sz = 0;
            if(FData != null){
                sz = FData.size();
            }
            return sz;
        }

        @Override
        public int getColumnCount() {
            // Five columns, matching the cases in getColumnName and getValueAt.
            return 5;
        }
        
        @Override
        public String getColumnName(int column) {
            switch(column){
                case 0:
                    return "ID";
                case 1:
                    return "Produkt";
                case 2:
                    return "Kategorie";
                case 3:
                    return "Pocet smluv";
                case 4:
                    return "Archivovano";
                default:
                    // The table asks only for columns 0 to 4, so this text is not shown.
                    return "nevim";
            }
        }

        /**
         * Replaces the list by reference and notifies the table, which redraws and re-sorts.
         */
        public void setData(List<ProdStat> a_Data) {
            FData = a_Data;
            fireTableDataChanged();
        }
        
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // FData is non-null whenever the table asks for a row, because row count is 0 until
            // setData.
            ProdStat v_product = FData.get(rowIndex);
            String v_val = "";
            switch(columnIndex){
                case 0: 
                    // Numbers are returned as strings, so the auto-created sorter orders them as
                    // text: "10" comes before "9".
                    v_val = v_product.IDProduct + "";
                    break;
                case 1: 
                    v_val = v_product.Name;
                    break;
                case 2: 
                    v_val = v_product.CategoryName;
                    break;
                case 3: 
                    v_val = v_product.Count + "";
                    break;
                case 4: 
                    v_val = v_product.Archived;
                    break;
            }
            return v_val;
        }
        
    }
    
}
