package com.fenvitor.player.library.ui.engine;

/**
 * A name/value pair of the server driven layout (the params of a UIObject).
 * The value is a String, a number, a Boolean, a UIObject, a List of these, or any object put by the code.
 * The typed getters convert what they can and give the default otherwise.
 */
public class UIAttribute {

    private final String name;
    private final Object value;

    public UIAttribute(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    /**
     * @return the value as text, null when there is no value
     */
    public String getStringValue() {
        return getStringValue(null);
    }

    public String getStringValue(String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    /**
     * @return the value as int when it is a number or numeric text (e.g. not "100%"), defaultValue otherwise
     */
    public int getIntValue(int defaultValue) {
        Double number = getNumber();
        return number == null ? defaultValue : number.intValue();
    }

    public long getLongValue(long defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException ignore) {
            }
        }
        Double number = getNumber();
        return number == null ? defaultValue : number.longValue();
    }

    public double getDoubleValue(double defaultValue) {
        Double number = getNumber();
        return number == null ? defaultValue : number;
    }

    /**
     * @return the value as Boolean when it is a Boolean or "true"/"false", null otherwise
     */
    public Boolean getBooleanValue() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.equalsIgnoreCase("true")) return Boolean.TRUE;
            if (s.equalsIgnoreCase("false")) return Boolean.FALSE;
        }
        return null;
    }

    /**
     * @return the colour of a "#RRGGBB" / "#AARRGGBB" value, null when there is no value
     */
    public Integer getColorValue() {
        return value == null ? null : Util.parseColor(value.toString());
    }

    public int getColorValue(int defaultValue) {
        Integer color = getColorValue();
        return color == null ? defaultValue : color;
    }

    private Double getNumber() {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException ignore) {
            }
        }
        return null;
    }
}
