package me.zentalix.kholood.DataObject;

import java.io.Serializable;

/**
 * A friend of the signed-in user: id, display name and photo url.
 */
public class Friend implements Serializable {

    int id;
    String name = "";
    String image = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
