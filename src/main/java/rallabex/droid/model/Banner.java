/*
 * A plain holder with no logic; it is Serializable, so a Banner can be stored in a Bundle. Both
 * fields are null until their setters run.
 */
package rallabex.droid.model;

import java.io.Serializable;

/**
 * One banner of the home pager: its image and the link it opens (empty for none).
 */
public class Banner implements Serializable {
    private String image;
    private String link;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
