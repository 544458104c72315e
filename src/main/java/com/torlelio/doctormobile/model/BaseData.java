package com.torlelio.doctormobile.model;

/**
 * One entry of a base data picker list (area, hospital, dept, title, bank): an int id and a name.
 * namePy and namePyAbbr hold the full pinyin and its initials of the name; they are not part of
 * the JSON and are filled in after loading, for the search box.
 */
public class BaseData {

    private int id;
    private String name;
    private String namePy;
    private String namePyAbbr;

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

    public String getNamePy() {
        return namePy;
    }

    public void setNamePy(String namePy) {
        this.namePy = namePy;
    }

    public String getNamePyAbbr() {
        return namePyAbbr;
    }

    public void setNamePyAbbr(String namePyAbbr) {
        this.namePyAbbr = namePyAbbr;
    }
}
