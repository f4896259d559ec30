/*
 * Product category data holder; toString returns Name as its display text.
 */
package zalvodex;

/** Kategorie produktu */
public class ProdCategory {

    public int IDProdCategory;
    public String Name;

    @Override
    public String toString() {
        return Name;
    }
}
