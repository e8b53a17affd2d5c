/*
 * A PickerItem node holding a string key and value, a child list, an expanded flag and an untyped
 * tag. New nodes start collapsed with an empty child list, and the no-argument form uses an empty
 * key with the default text.
 */
package obj;

import com.galrolor.clibrary.R;

import orm.PickerItem;

import java.util.ArrayList;
import java.util.List;

public class TreeNode implements PickerItem {
    /**
     * Evaluated when the class initializes, through CApplication.instance, so that instance must
     * exist before TreeNode is first used.
     */
    public static final String defaultValue = CApplication.instance.getString(R.string.str_default_empty);
    private String key;
    private String value;
    private List<PickerItem> children;
    private boolean expanded;
    private Object tag;

    public TreeNode() {
        this("", defaultValue);
    }

    public TreeNode(String key, String value) {
        super();
        children = new ArrayList<>();
        expanded = false;
        this.key = key;
        this.value = value;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * The argument is cast to String, so any other type throws ClassCastException, while null is
     * accepted.
     */
    public void setKey(Object key) {
        this.key = (String) key;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setValue(Object value) {
        this.value = (String) value;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public List getChildren() {
        return this.children;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public String getValue() {
        return this.value;
    }

}
