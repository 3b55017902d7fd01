/*
 * Holds the relatives of one obituary as eight plain string fields with a getter and setter each,
 * with no validation or parsing. It implements Serializable, so it can be written out with Java
 * serialization.
 */
package me.zentalix.kholood.DataObject;

import java.io.Serializable;

/**
 * The relatives named in an obituary, each a free text ("" when not given).
 */
public class FamilyMember implements Serializable {

    /**
     * Each field starts as an empty string, so a getter returns "" rather than null unless its
     * setter was given null.
     */
    String husbandName = "";
    String wifeName = "";
    String father = "";
    String mother = "";
    /**
     * children is a single String, not a collection, so any number of children is held as one
     * text.
     */
    String children = "";
    String sister = "";
    String brother = "";
    String relative = "";

    public String getHusbandName() {
        return husbandName;
    }

    public void setHusbandName(String husbandName) {
        this.husbandName = husbandName;
    }

    public String getWifeName() {
        return wifeName;
    }

    public void setWifeName(String wifeName) {
        this.wifeName = wifeName;
    }

    public String getFather() {
        return father;
    }

    public void setFather(String father) {
        this.father = father;
    }

    public String getMother() {
        return mother;
    }

    public void setMother(String mother) {
        this.mother = mother;
    }

    public String getChildren() {
        return children;
    }

    public void setChildren(String children) {
        this.children = children;
    }

    public String getSister() {
        return sister;
    }

    public void setSister(String sister) {
        this.sister = sister;
    }

    public String getBrother() {
        return brother;
    }

    public void setBrother(String brother) {
        this.brother = brother;
    }

    public String getRelative() {
        return relative;
    }

    public void setRelative(String relative) {
        this.relative = relative;
    }
}
