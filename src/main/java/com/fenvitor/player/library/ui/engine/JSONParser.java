/*
 * Converts a parsed JSON tree into a UIObject tree in which each key becomes a UIAttribute; the
 * tree can be nested Java Maps and Lists or org.json objects. Nested objects recurse into child
 * UIObjects. Arrays become Lists whose element kind is chosen from the first element only:
 * strings, integers or child UIObjects. Null values, empty arrays, arrays with a null or
 * unsupported first element, and arrays left empty after filtering are dropped, so their key never
 * appears. Only the Map form expands repeater entries.
 */
package com.fenvitor.player.library.ui.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
    /**
     * Attribute order follows the iteration order of the map's key set.
     */
    public static UIObject parseJSON(Map<String, Object> jsonValue) {
        UIObject currentObject = new UIObject();

        for (String rkey : jsonValue.keySet()) {
            Object value = jsonValue.get(rkey);

            if(value != null) {
                if (value instanceof Map) {
                    value = parseJSON((Map) value);
                } else if(value instanceof List) {
                    List arrayList = (List) value;
                    if (arrayList.size() > 0) {
                        Object firstValue = arrayList.get(0);

                        // A null first element drops the whole list, even if later elements are
                        // set.
                        if (firstValue != null) {
                            List array = null;
                            // Every element is cast to String, so a later element of another type
                            // fails with ClassCastException; null elements are skipped.
                            if (firstValue instanceof String) {
                                array = new ArrayList<String>();

                                for (int i = 0; i < arrayList.size(); i++) {
                                    String iStringValue = (String) arrayList.get(i);
                                    if (iStringValue != null) {
                                        array.add(iStringValue);
                                    }
                                }
                            } else if (firstValue instanceof Integer) {
                                // Only an Integer first element qualifies here; a Long or Double
                                // first element matches no branch and the list is dropped.
                                array = new ArrayList<Integer>();

                                for (int i = 0; i < arrayList.size(); i++) {
                                    Integer iIntValue = (Integer) arrayList.get(i);
                                    if (iIntValue != null) {
                                        array.add(iIntValue);
                                    }
                                }
                            } else if (firstValue instanceof Map) {
                                // Each element must be a Map; entries whose typename is repeater
                                // are expanded instead of added as they are.
                                array = new ArrayList();
                                for (int i = 0; i < arrayList.size(); i++) {
                                    Map obj = (Map) arrayList.get(i);
                                    if(obj.get("typename") != null && obj.get("typename").equals("repeater")) {
                                        UIObject repeaterMainObj = parseJSON((Map) arrayList.get(i));
                                        UIAttribute content = repeaterMainObj.getParamAttribute("content");
                                        UIAttribute countObj = repeaterMainObj.getParamAttribute("count");

                                        // Count defaults to 1 when the repeater has no count
                                        // attribute, and zero or negative counts add nothing.
                                        // Example: count 3 adds the content UIObject three times,
                                        // all the same instance, so a change made through one slot
                                        // shows in every slot.
                                        int count = 1;

                                        if(countObj != null)
                                            count = countObj.getIntValue(1);

                                        if(content != null && count > 0) {
                                            // The content value is cast to UIObject, so content
                                            // must itself be a JSON object.
                                            if(content.getValue() != null) {
                                                UIObject copy = (UIObject) content.getValue();
                                                for (int c = 0; c < count; c++) {
                                                    array.add(copy);
                                                }
                                            }
                                        }
                                    } else {
                                        UIObject iMapObject = parseJSON((Map) arrayList.get(i));
                                        if (iMapObject != null) {
                                            array.add(iMapObject);
                                        }
                                    }
                                }
                            }
                            // An unmatched first-element type leaves array null, and a list whose
                            // elements were all filtered out is empty. Both end as null, so the
                            // key is skipped below.
                            value = (array != null && array.size() > 0) ? array : null;
                        } else {
                            value = null;
                        }
                    } else {
                        value = null;
                    }
                }
            }

            if(value != null) {
                currentObject.addAttribute(new UIAttribute(rkey, value));
            }
        }

        return currentObject;
    }

    /**
     * org.json form; it follows the same rules as the Map form but does not expand repeater
     * entries.
     */
    public static UIObject parseJSON(JSONObject json) {
        UIObject object = new UIObject();

        Iterator<String> keys = json.keys();

        while(keys.hasNext()) {
            String rkey = keys.next();

            Object value = null;

            // A failed lookup leaves the value null
            try { value = json.get(rkey); } catch (JSONException e) { }

            if(value != null) {
                if (value instanceof JSONObject) {
                    UIObject uiObject = parseJSON((JSONObject) value);
                    value = uiObject;
                } else if (value instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) value;
                    if (jsonArray.length() > 0) {
                        Object firstValue = jsonArray.opt(0);

                        if (firstValue != null) {
                            List array = null;
                            if (firstValue instanceof String) {
                                array = new ArrayList<String>();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // optString coerces each element to text, so elements after
                                    // the first that are not strings are kept in their string form
                                    // rather than failing.
                                    String iStringValue = jsonArray.optString(i);
                                    if (iStringValue != null) {
                                        array.add(iStringValue);
                                    }
                                }
                            } else if (firstValue instanceof Integer || firstValue instanceof Long) {
                                // Long first elements are accepted too. optInt uses MAX_VALUE as a
                                // miss marker, so elements that cannot become an int are skipped,
                                // and so is an element equal to Integer.MAX_VALUE. Example: [1,
                                // "x", 3] gives [1, 3].
                                array = new ArrayList<Integer>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    int iIntValue = jsonArray.optInt(i, Integer.MAX_VALUE);
                                    if (iIntValue != Integer.MAX_VALUE) {
                                        array.add(iIntValue);
                                    }
                                }
                            } else if (firstValue instanceof JSONObject) {
                                array = new ArrayList();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        // getJSONObject throws for an element that is not an
                                        // object; the error is logged and the element skipped, so
                                        // [{"a":1}, 5] yields one UIObject.
                                        UIObject iMapObject = parseJSON(jsonArray.getJSONObject(i));
                                        if (iMapObject != null) {
                                            array.add(iMapObject);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            value = (array != null && array.size() > 0) ? array : null;
                        } else {
                            value = null;
                        }
                    } else {
                        value = null;
                    }
                }
            }

            if(value != null) {
                object.addAttribute(new UIAttribute(rkey, value));
            }
        }
        return object;
    }

}
