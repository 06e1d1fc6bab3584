/*
 * Describes one radio button in a guide form: its name, id, value and label, plus an optional tree
 * key and the level it leads to.
 */
package com.velrerio.imcms.addon.site.guide;

public class GuideRadioOption {

    String treeKey;
    int nextLevel;
    String name;
    String id;
    String value;
    String label;

    public GuideRadioOption(String treeKey, int nextLevel, String name, String id, String value, String label) {
        this.treeKey = treeKey;
        this.nextLevel = nextLevel;
        this.name = name;
        this.id = id;
        this.value = value;
        this.label = label;
    }

    /**
     * Leaves treeKey null and nextLevel 0.
     */
    public GuideRadioOption(String name, String id, String value, String label) {
        this.name = name;
        this.id = id;
        this.value = value;
        this.label = label;
    }

    public String getTreeKey() {
        return treeKey;
    }

    public int getNextLevel() {
        return nextLevel;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        // Falls back to the label when value is null or empty, e.g. value "" with label "Yes"
        // returns "Yes".
        return null != value && 0 != value.length() ? value : label;
    }

    public String getLabel() {
        return label;
    }

}
