package me.zentalix.kholood.DataObject;

import java.io.Serializable;

/**
 * A commemoration type: the category id the API expects and the name the picker shows.
 */
public class Commemoration implements Serializable {

    String id;
    String name;

    public Commemoration(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
