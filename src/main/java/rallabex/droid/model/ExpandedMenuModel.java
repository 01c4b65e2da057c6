/*
 * Filled by MainActivity.fetchMenu: iconName takes the entry's "name", is_special its
 * "is_special", and children the parsed children list. It defines no equals or hashCode, so as a
 * HashMap key it matches only the same object. Serializable so it can travel in fragment
 * arguments.
 */
package rallabex.droid.model;

import java.io.Serializable;
import java.util.List;

/**
 * A drawer menu header. is_special "1" marks one of the app's own screens; children is null when
 * the header has none.
 */
public class ExpandedMenuModel implements Serializable {
    private String iconName;
    private String is_special;
    private List<ChildModel> children;

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getIs_special() {
        return is_special;
    }

    public void setIs_special(String is_special) {
        this.is_special = is_special;
    }

    public List<ChildModel> getChildren() {
        return children;
    }

    public void setChildren(List<ChildModel> children) {
        this.children = children;
    }
}
