package me.zentalix.kholood.DataObject;

import java.io.Serializable;

/**
 * Base of the items the app lists (Community, Obituary): an id, a title, an image url, a location
 * and a web url. Intro slides use it with a drawable resource and a title only.
 */
public class GlobalItem implements Serializable {

    /**
     * -1 means the item has no id from the server yet.
     */
    int id = -1;
    int localIdentifier = -1;
    int imageResource;
    String title = "";
    String image = "";
    String location = "";
    String url = "";

    public GlobalItem() {
    }

    public GlobalItem(int imageResource, String title) {
        this.imageResource = imageResource;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLocalIdentifier() {
        return localIdentifier;
    }

    public void setLocalIdentifier(int localIdentifier) {
        this.localIdentifier = localIdentifier;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Items are equal when they carry the same local identifier, which a draft keeps across saves,
     * so a stored draft is replaced rather than added again.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof GlobalItem && ((GlobalItem) obj).localIdentifier == localIdentifier;
    }

    @Override
    public int hashCode() {
        return localIdentifier;
    }
}
