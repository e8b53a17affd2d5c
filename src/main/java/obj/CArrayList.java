package obj;

import java.util.ArrayList;

/**
 * The library's list type for entities built from JSON.
 */
public class CArrayList<T> extends ArrayList<T> {
}
