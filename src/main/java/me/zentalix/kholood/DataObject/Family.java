package me.zentalix.kholood.DataObject;

import java.io.Serializable;

/**
 * A family name from the server, listed by its name.
 */
public class Family implements Serializable {

    String id = "";
    String name = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
