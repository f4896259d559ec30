/*
 * Plain data holder for a salesperson, whose public fields are read and written directly. toString
 * returns UserName, which is null when the no-argument constructor was used.
 */
package zalvodex;

/** Obchodnik */
public class Person {

    public int IDUser;
    public int IDUserTree;
    public int IDUserTreeParent;
    public int IDUserDetail;
    public String UserName;
    public String Password;
    public String FirstName;
    public String LastName;
    public String Email;
    public String CellPhone;
    public String EvNumber;
    public float StartPoint;
    public int StartCount;
    /** soucet bodu */
    public float PointSum;
    /** pocet smluv */
    public int Count;

    public Person() {
    }

    public Person(int _IDUser, String _UserName) {
        IDUser = _IDUser;
        UserName = _UserName;
    }

    /**
     * Delegates to the two-argument constructor, then sets the tree ID; other fields keep the Java
     * defaults of zero or null.
     */
    public Person(int _IDUser, int _IDUserTree, String _UserName) {
        this(_IDUser, _UserName);
        IDUserTree = _IDUserTree;
    }

    public void setPointSum(float _PointSum) {
        PointSum = _PointSum;
    }

    @Override
    public String toString() {
        return UserName;
    }
}
