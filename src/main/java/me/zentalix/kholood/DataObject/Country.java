/*
 * Holds a country's int id, 0 until set, and its name, empty by default; toString returns the
 * name, so a row printing the object shows it.
 */
package me.zentalix.kholood.DataObject;

import java.io.Serializable;

/**
 * A country of the filter, listed by its name.
 */
public class Country implements Serializable {

    int id;
    String name = "";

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

    @Override
    public String toString() {
        return name;
    }
}
