/*
 * Provides database helpers on a shared JDBC connection for user tree nodes and point records.
 * getIDUserTree finds or creates a user's T_UserTree node, getIDUserParent climbs one level of
 * that tree through a self-join, and savePoint can create a T_Purchase row before logging points
 * against it in T_PointLog. None of these methods commits, so the caller decides when the writes
 * become permanent.
 */
package zalvodex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

public class UtilCommon {

    public Connection conn;

    UtilCommon(Connection _conn) {
        this.conn = _conn;
    }

    /**
     * Returns -1 for IDs below 1 without querying; otherwise returns the user's existing node, or
     * inserts a new node setting only IDUser and CreatedAt and returns its generated key.
     */
    public int getIDUserTree(int _IDUser) throws SQLException {
        int v_IDUserTree = -1;

        if (_IDUser < 1) {
            return v_IDUserTree;
        }

        PreparedStatement ps = conn.prepareStatement("SELECT IDUserTree FROM T_UserTree WHERE IDUser = ?");
        ps.setInt(1, _IDUser);

        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            v_IDUserTree = rs.getInt("IDUserTree");
        }
        ps.close();

        // Reached when the select found no row, so v_IDUserTree is still -1; if the driver returns
        // no generated key the result stays -1.
        if (v_IDUserTree < 1) {
            ps = conn.prepareStatement("INSERT INTO T_UserTree (IDUser, CreatedAt) VALUES (?, CURRENT_TIMESTAMP)", PreparedStatement.RETURN_GENERATED_KEYS);
            ps.setInt(1, _IDUser);
            ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            if (rs.next()) {
                v_IDUserTree = rs.getInt(1);
            }
            ps.close();
        }

        return v_IDUserTree;
    }

    /**
     * Vraci ID User parenta conkreteho User dle jeho ID
     * @param IDUser
     * @return vraci -1 pokud selze
     */
    public int getIDUserParent(int IDUser) throws SQLException {
        // Gives -1 both when the user has no node and when the node is a root, since the LEFT JOIN
        // then yields a NULL parent IDUser.
        int IDUserParent = -1;
        PreparedStatement ps = conn.prepareStatement(
                "SELECT utp.IDUser FROM T_UserTree ut LEFT JOIN T_UserTree utp ON (ut.IDUserTreeParent = utp.IDUserTree) "
                + "WHERE ut.IDUser = ?");
        ps.setInt(1, IDUser);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            // getInt turns SQL NULL into 0, which is why wasNull is checked below instead of
            // testing the value.
            IDUserParent = rs.getInt("IDUser");
            // koren stromu nema nadrizeneho
            if (rs.wasNull()) {
                IDUserParent = -1;
            }
        }
        ps.close();
        return IDUserParent;
    }

    /**
     * Ulozeni bodu
     * pokud IDPurchase = -1 vytoi se k nemu navrazany zaznam v DB pro purchase
     * @param IDUser
     * @param IDPurchase
     * @param IDProduct
     * @param Point
     * @param Level
     * @param ActiveAt
     * @return vrací aktualizované IDPurchase
     * @throws SQLException 
     */
    public int savePoint(int IDUser, int IDPurchase, int IDProduct, float Point, int Level, java.sql.Timestamp ActiveAt) throws SQLException {
        // Any value below 1, for example 0, is normalised to -1 so it also triggers creation of a
        // new purchase.
        if (IDPurchase < 1) {
            IDPurchase = -1;
        }
        // ulozeni purchase ?
        if (IDPurchase == -1) {
            PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO T_Purchase (IDUser, IDProduct, Point, CreatedAt) VALUES (?, ?, ?, CURRENT_TIMESTAMP)",
                    PreparedStatement.RETURN_GENERATED_KEYS);
            ps.setInt(1, IDUser);
            ps.setInt(2, IDProduct);
            ps.setFloat(3, Point);
            // If the insert reports no affected rows, IDPurchase stays -1 and the point log step
            // below is skipped.
            if (ps.executeUpdate() > 0) {
                ResultSet k = ps.getGeneratedKeys();
                if (k.next()) {
                    IDPurchase = k.getInt(1);
                } else {
                    IDPurchase = -1;
                }
            }
            ps.close();
        }

        if (IDPurchase > 0) {

            // A null ActiveAt defaults to the current client time, while CreatedAt always comes
            // from the database clock.
            if (ActiveAt == null) {
                ActiveAt = new java.sql.Timestamp(Calendar.getInstance().getTimeInMillis());
                System.out.println("savePoint(): setDefaultDate");
            }

            PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO T_PointLog (IDUser, IDPurchase, Point, CreatedAt, Level, ActiveAt) VALUES (?, ?, ?, CURRENT_TIMESTAMP, ?, ?)");
            ps.setInt(1, IDUser);
            ps.setInt(2, IDPurchase);
            ps.setFloat(3, Point);
            ps.setInt(4, Level);
            ps.setTimestamp(5, ActiveAt);
            // A failed log insert returns -1 even when this call has just created the purchase
            // row.
            if (ps.executeUpdate() < 1) {
                IDPurchase = -1;
            }        
            ps.close();
        }

        return IDPurchase;
    }
}
