/*
 * Pairs an index with a name; the package-private constructor sets both and the setters are
 * private, so the values cannot change afterwards.
 */
package com.dalratix.ydis.ecm.database;

public final class SNTUnitItem {

    private int Index;
    private String Name;

    public int getIndex() {
        return Index;
    }

    public String getName() {
        return Name;
    }
    private void setIndex(int index) {
        Index = index;
    }

    private void setName(String name) {
        Name = name;
    }

    SNTUnitItem(int index, String name) {
        setIndex(index);
        setName(name);
    }
}
