/*
 * Filled by MainActivity.fetchMenu from each child's "title" and "link"; MenuDetailFragment loads
 * the link in its web view. Serializable so it travels in fragment arguments.
 */
package rallabex.droid.model;

import java.io.Serializable;

/**
 * An entry under a drawer menu header: its title and the link of the page it opens.
 */
public class ChildModel implements Serializable {
    private String title;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
