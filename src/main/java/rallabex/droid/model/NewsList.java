/*
 * A plain holder of strings as parsed, plus a list of image addresses; it does no checking or
 * conversion. Serializable so a NewsList can go into a Bundle; every field is null until set.
 */
package rallabex.droid.model;

import java.io.Serializable;
import java.util.List;

/**
 * One news item as NewsListFragment parses it; handed to the detail, link and photo screens
 * through their arguments.
 */
public class NewsList implements Serializable {
    private String id;
    private String title;
    private String short_desc;
    private String desc;
    private String type;
    private String thumbnail;
    private String status;
    private String mLink;
    /**
     * Kept as text in whatever format it arrived; nothing here parses or orders it.
     */
    private String date;
    /**
     * setImages keeps the caller's list itself, so later changes to that list show through
     * getImages; null until set.
     */
    private List<String> images;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShort_desc() {
        return short_desc;
    }

    public void setShort_desc(String short_desc) {
        this.short_desc = short_desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getmLink() {
        return mLink;
    }

    public void setmLink(String mLink) {
        this.mLink = mLink;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
