package orm;

import java.util.List;

/**
 * One node of a picker's tree: its key, the text shown, and the nodes of the next level.
 */
public interface PickerItem<T> {
    String getKey();

    String getValue();

    /**
     * The nodes of the next level, each of the same type T.
     */
    List<T> getChildren();
}
