/*
 * Product data holder; toString returns Name, so display text shows it.
 */
package zalvodex;

/** Produkt */
public class Product {

    public int IDProduct;
    public String Name;
    public String Expresion;
    public String Note;

    @Override
    public String toString() {
        return Name;
    }
}
