package com.fenvitor.player.library.ui.engine;

public class Size {
    public enum Type{
        VALUE,       // a value in DP
        PERCENT,    // a percent value out of 100 of the parent measure
        RATIO,      // something/something, calculated as ratio of the opposite dimension
        WEIGHT,     // using weight calculation
        WRAP,       // size that fits the component and its children
        VALUE_PIXEL // a value in pixels - manually set
    }
    private Type type;
    private int value;
    private int ratioMultiplier;
    private int ratioDivider;

    public Size(String strSize) {
        // The order of checks matters: any string containing "x" is a weight. Examples: "2x" is
        // WEIGHT 2, "50%" is PERCENT 50, "16/9" is RATIO 16/9. Any other input must parse as an
        // int, or a NumberFormatException is thrown.
        if(strSize.contains("x")) {
            type = Type.WEIGHT;
            value = Integer.parseInt(strSize.substring(0, strSize.length() - 1));
        } else if(strSize.contains("%")) {
            type = Type.PERCENT;
            value = Integer.parseInt(strSize.substring(0, strSize.length() - 1));
        } else if(strSize.contains("/")) {
            type = Type.RATIO;
            ratioMultiplier = Integer.parseInt(strSize.substring(0, strSize.indexOf('/')));
            ratioDivider = Integer.parseInt(strSize.substring(strSize.indexOf('/') + 1, strSize.length()));
        } else if(strSize.equals("wrap")) {
            type = Type.WRAP;

        }else {
            type = Type.VALUE;
            value = Integer.parseInt(strSize);
        }
    }

    public Type getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public int getRatioMultiplier() {
        return ratioMultiplier;
    }

    public int getRatioDivider() {
        return ratioDivider;
    }

    /**
     * If the size is VALUE, PERCENT or VALUE_PIXEL - we can calculate something for the parent
     * VALUE - return pixels value converted from DP
     * PERCENT - return percentage of parent measure
     * VALUE_PIXEL - return the value as is
     * @param parentMeasure - parent measure the percentage applies to
     * @return calculated value in pixels, 0 for other types
     */
    public int calculateReportedToParent(int parentMeasure) {
        if(getType() == Type.VALUE) {
            return  Util.convertDpToPixel(getValue());
        } else
        if(getType() == Type.PERCENT){
            // Integer division truncates. For example, 33% of 1000 gives 330, and 50% of 1081
            // gives 540.
            return getValue() * parentMeasure / 100;
        } else if(getType() == Type.VALUE_PIXEL){
            return getValue();
        }
        return 0;
    }

    /**
     * If the size is RATIO - we can calculate the opposite dimension
     * RATIO - return our ratio measure calculated from opposite dimension
     * @param oppositeMeasureSize - measure of the opposite dimension
     * @return calculated value in pixels, 0 for other types
     */
    public int calculateReportedToOposite(int oppositeMeasureSize) {
        if(getType() == Type.RATIO) {
            // For example, a 9/16 ratio of 1920 gives 1080. A divider of 0 throws
            // ArithmeticException.
            return oppositeMeasureSize * ratioMultiplier / ratioDivider;
        }
        return 0;
    }

    /**
     * Switching to VALUE_PIXEL makes calculateReportedToParent return this value unchanged.
     */
    public void setValue(int manualValue) {
        type = Type.VALUE_PIXEL;
        value = manualValue;
    }

    @Override
    public String toString() {
        // RATIO and WRAP sizes never set value, so they print 0.
        return getType() + "->" + getValue();
    }
}
