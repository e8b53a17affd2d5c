/*
 * Wraps a single name string read through getName; no setter is declared.
 */
package obj;

public class NameHolder {
    private String name;

    public String getName() {
        return name;
    }

}
