/*
 * Holds the data for one step of a guide form: the plate it belongs to, its nesting level, its
 * GuideType, and the labels, radio options or result it shows. Each of the three constructors
 * fills only the fields its kind of group uses and leaves the rest at their defaults. The fields
 * are package-private, so other classes in this package can read or change them directly.
 * isTheSamePlateAsLast lets a caller walking a sequence of groups tell when the plate number
 * changes.
 */
package com.velrerio.imcms.addon.site.guide;

/**
 * This is a form group to be held by a guide object.
 * Each form group is of one of the GuideType types.
 */
public class GuideFormGroup {

    int plateNbr = 0;
    int level;
    GuideType type;
    GuideRadioOption[] radioOptions = null;
    String labelLeft = "";
    String labelBefore = "";
    GuideResult guideResult = null;
    boolean isSwedBank = false;

    /**
     * Builds a group with radio options and both labels; guideResult stays null.
     */
    public GuideFormGroup(int plateNbr, int level, GuideType type, GuideRadioOption[] radioOptions, String labelLeft,
                          String labelBefore, boolean isSwedBank) {
        this.plateNbr = plateNbr;
        this.level = level;
        this.type = type;
        this.radioOptions = radioOptions;
        this.labelLeft = labelLeft;
        this.labelBefore = labelBefore;
        this.isSwedBank = isSwedBank;
    }

    /**
     * Builds a group that carries a GuideResult; radioOptions stays null and labelBefore stays "".
     */
    public GuideFormGroup(int plateNbr, int level, GuideType type, String labelLeft, boolean isSwedBank, GuideResult guideResult) {
        this.plateNbr = plateNbr;
        this.level = level;
        this.type = type;
        this.labelLeft = labelLeft;
        this.isSwedBank = isSwedBank;
        this.guideResult = guideResult;
    }

    /**
     * Builds a group with only a plate, a type and a leading label: level 0, labelLeft "",
     * isSwedBank false, and no options or result.
     */
    public GuideFormGroup(int plateNbr, GuideType type, String labelBefore) {
        this.plateNbr = plateNbr;
        this.type = type;
        this.labelBefore = labelBefore;
    }

    public int getPlateNbr() {
        return plateNbr;
    }

    public int getLevel() {
        return level;
    }

    public GuideType getType() {
        return type;
    }

    public GuideRadioOption[] getRadioOptions() {
        return radioOptions;
    }

    public String getLabelLeft() {
        return labelLeft;
    }

    public String getLabelBefore() {
        return labelBefore;
    }

    public GuideResult getGuideResult() {
        return guideResult;
    }

    public boolean isSwedBank() {
        return isSwedBank;
    }

    /**
     * True only when the plate numbers match, e.g. plateNbr 3 with lastPlateNbr 3 gives true and
     * with 2 gives false.
     */
    public boolean isTheSamePlateAsLast(int lastPlateNbr) {
        return lastPlateNbr == this.plateNbr;
    }
}
