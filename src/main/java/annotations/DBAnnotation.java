/*
 * Holds one column's annotation values as map entries, copied in by the constructor, beside
 * separate column, type, length, point and default fields. Those fields start as null or 0 and
 * change only through their setters; no getter reads the map.
 */
package annotations;

/**
 * One column of a table: the values of a field's database annotation, with the column settings
 * derived from them.
 */
public class DBAnnotation extends Annotation {
    private String column;
    private String type;
    private int length;
    private int point;
    private String defaultVal;

    /**
     * The map entries and the column fields are independent: a caller derives the settings from
     * the entries and sets them here.
     */
    public DBAnnotation(Annotation values) {
        putAll(values);
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getDefaultVal() {
        return defaultVal;
    }

    public void setDefaultVal(String defaultVal) {
        this.defaultVal = defaultVal;
    }
}
