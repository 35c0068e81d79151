package com.fenvitor.player.library.ui.engine;

import java.util.Collection;
import java.util.HashMap;

/**
 * <p> Class which represents a type of object (or structure) received from JSON response</p>
 */

public class UIObject {

    /**
     * There is one attribute per name, so adding an attribute with an existing name replaces the
     * old one.
     */
    private HashMap<String, UIAttribute> attributes = new HashMap<>();

    /**
     * Initialize UIObject
     * @param parent
     */
    public UIObject(String typeName, UIComponent parent) {
        // params and private_params start empty here, so applyParentParams copies every parent
        // param into the child. The child then holds the same UIAttribute instances as the parent,
        // not copies of them.
        addAttribute(new UIAttribute("typename", typeName));
        UIObject uiParams = new UIObject();
        UIObject uiPrivateParams = new UIObject();
        UIAttribute params = new UIAttribute("params", uiParams);
        UIAttribute privateParams = new UIAttribute("private_params", uiPrivateParams);
        addAttribute(params);
        addAttribute(privateParams);
        applyParentParams(parent);
    }

    /**
     * A later attribute with a repeated name replaces an earlier one. This path stores attributes
     * directly and skips the "target" merging that addAttributes does.
     */
    public UIObject(Collection<UIAttribute> list) {
        for (UIAttribute attr : list) {
           attributes.put(attr.getName(), attr);
        }
    }

    /**
     * This also serves as the no-argument constructor and yields an object with no attributes.
     * params and private_params are created lazily by their getters.
     */
    public UIObject(UIAttribute... list) {
        for (UIAttribute attr : list) { attributes.put(attr.getName(), attr); }
    }

    /**
     * Apply the parent params at child UIObject object .
     * @param parent
     */
    public void applyParentParams(UIComponent parent) {
        // Parent values replace the child's params of the same name, except "target", which
        // addAttributes merges.
        UIObject childParams = getParams();
        if (parent != null && childParams != null && parent.getParams() != null){
            childParams.addAttributes(parent.getParams().getAttributes());
        }

    }

    /**
     * Apply target from parent component
     * @param parent
     */
    public void applyTarget(UIComponent parent) {

        // Precedence runs in call order, with later calls overwriting same-named values. The order
        // is: parent params "target", then parent private "target", then "target_<typename>" from
        // params, then from private params. For a child typed "news_list", "target_news_list"
        // therefore beats a plain "target". parent must be non-null.
        String typename = getAttributeStringValue("typename", null);
        addTargetParams(getParams(), getPrivateParams(), parent.getParams().getAttribute("target"));
        addTargetParams(getParams(), getPrivateParams(), parent.getPrivateParams().getAttribute("target"));

        if (typename != null) {
            addTargetParams(getParams(), getPrivateParams(), parent.getParams().getAttribute("target_" + typename));
            addTargetParams(getParams(), getPrivateParams(), parent.getPrivateParams().getAttribute("target_" + typename));
        }
    }

    private void addTargetParams(UIObject params, UIObject privateParams, UIAttribute target) {
        if (target != null) {
            // The target's value must be a UIObject, or the cast throws. getParams and
            // getPrivateParams create empty entries when they are absent, so these checks always
            // pass and may add attributes to the target object.
            UIObject targetObject = (UIObject) target.getValue();
            if (targetObject.getParams() != null) {
                params.addAttributes(targetObject.getParams().getAttributes());
            }
            if (targetObject.getPrivateParams() != null) {
                privateParams.addAttributes(targetObject.getPrivateParams().getAttributes());
            }
        }
    }

    /**
     * Gets the {@link UIAttribute} by name.
     *
     * @param name
     *            the name of the attribute.
     * @return the UIAttribute.
     */
    public UIAttribute getAttribute(String name) {
        return attributes.get(name);
    }


    /**
     * Gets the {@link Integer} value of an {@link UIAttribute} by name.
     *
     * @param name
     *            the name of the attribute.
     * @param defaultValue value to be returned in case of no value found
     * @return the value of the UIAttribute.
     */
    public int getAttributeIntValue(String name, int defaultValue) {
        UIAttribute attr = getAttribute(name);

        if (attr == null) return defaultValue;

        return attr.getIntValue(defaultValue);
    }

    /**
     * Gets the {@link Boolean} value of an {@link UIAttribute} by name.
     *
     * @param name
     *            the name of the attribute.
     *
     * @return the value of the UIAttribute. defaultValue if not found.
     */
    public boolean getAttributeBooleanValue(String name, boolean defaultValue) {
        UIAttribute attr = getAttribute(name);

        if (attr == null) return defaultValue;

        // When the attribute exists, its own boolean conversion decides the result. defaultValue
        // applies only when the name is absent.
        return attr.getBooleanValue();
    }

    @Override
    public UIObject clone() {
        // The copy first shares every UIAttribute instance. Then each UIObject-valued attribute is
        // replaced by a deep clone, so nested params can be changed independently. Other attribute
        // values remain shared.
        UIObject copy = new UIObject(attributes.values());
        for (UIAttribute attr : attributes.values()) {
            if (attr.getValue() instanceof UIObject) {
                copy.addAttribute(new UIAttribute(attr.getName(), ((UIObject) attr.getValue()).clone()));
            }
        }
        return copy;
    }


    /**
     * Adds the {@link UIAttribute}
     *
     * @param attribute
     *            the UIAttribute to add.
     */
    public void addAttribute(UIAttribute attribute) {
        attributes.put(attribute.getName(), attribute);
    }

    /**
     * Gets the {@link String} value of an {@link UIAttribute} by name.
     *
     * @param name
     *            the name of the attribute.
     *
     * @return the String value of the UIAttribute. defaultValue if not found
     */
    public String getAttributeStringValue(String name, String defaultValue) {
        UIAttribute attr = getAttribute(name);

        if (attr == null) return defaultValue;

        return attr.getStringValue(defaultValue);
    }

    /**
     * Gets all {@link UIAttribute} attributes.
     *
     * @return a Collection of UIAttributes.
     */
    public Collection<UIAttribute> getAttributes() {
        return attributes.values();
    }

    /**
     * Adds the {@link UIAttribute}s
     *
     * @param list
     *            collection of UIAttributes to add.
     */
    public void addAttributes(Collection<UIAttribute> list) {
        for(UIAttribute attribute : list) {
            // "target" is merged rather than replaced, so several sources can each contribute
            // params to one target. Every other name simply overwrites the existing one.
            if (attribute.getName().equals("target")) {
                UIObject targetObject = null;
                if (getAttribute("target") != null) targetObject = (UIObject) getAttribute("target").getValue();

                if (targetObject == null) {
                    // A fresh target object is built, so later merges into it do not change the
                    // incoming target object. If the incoming value is null, no target is added.
                    targetObject = new UIObject();
                    UIObject childTarget = (UIObject) attribute.getValue();
                    if (childTarget != null) {
                        if (childTarget.getAttribute("typename") != null) {
                            targetObject.addAttribute(new UIAttribute("typename", childTarget.getAttribute("typename").getValue()));
                        }
                        targetObject.getParams().addAttributes(childTarget.getParams().getAttributes());
                        targetObject.getPrivateParams().addAttributes(childTarget.getPrivateParams().getAttributes());
                        addAttribute(new UIAttribute("target", targetObject));
                    }
                } else {
                    // An existing target is changed in place. Incoming typename and params win
                    // over existing entries of the same name, and nested "target" entries merge
                    // recursively.
                    UIObject childTarget = (UIObject) attribute.getValue();
                    if (childTarget.getAttribute("typename") != null) {
                        targetObject.addAttribute(childTarget.getAttribute("typename"));
                    }
                    targetObject.getPrivateParams().addAttributes(childTarget.getPrivateParams().getAttributes());
                    targetObject.getParams().addAttributes(childTarget.getParams().getAttributes());
                }
            } else {
                addAttribute(attribute);
            }
        }
    }

    /**
     * Gets the params object, creating an empty one if missing.
     *
     * @return the params UIObject.
     */
    public UIObject getParams() {
        // Reading params adds an empty params attribute when it is missing. This changes the
        // attribute count that equals compares.
        UIAttribute param = getAttribute("params");
        if (param != null) return (UIObject) param.getValue();
        param = new UIAttribute("params", new UIObject());
        addAttribute(param);
        return (UIObject) param.getValue();
    }

    public UIObject getPrivateParams() {
        UIAttribute param = getAttribute("private_params");
        if (param != null) return (UIObject) param.getValue();
        param = new UIAttribute("private_params", new UIObject());
        addAttribute(param);
        return (UIObject) param.getValue();
    }



    /**
     * Search in private_params then look in params for a UIAttribute with the name given.
     * If not found null is returned
     * @param uiAttribute
     * @return
     */
    public UIAttribute getParamAttribute(String uiAttribute){
        // A private value shadows a public one with the same name. Both lookups may create empty
        // params objects as a side effect.
        UIAttribute attr = this.getPrivateParams().getAttribute(uiAttribute);
        if (attr==null)
            return this.getParams().getAttribute(uiAttribute);
        else
            return attr;
    }

    public boolean equals(Object object){
        if ( object instanceof UIObject) {
            UIObject compared = (UIObject) object;
            // Objects with different attribute counts are never equal. Nested UIObject values are
            // compared recursively through this method.
            if (compared.getAttributes().size() == this.getAttributes().size()) {
                for (UIAttribute attr : this.getAttributes()){
                    UIAttribute compAttr = compared.getAttribute(attr.getName());
                    if (compAttr == null){
                        return false;
                    }else {
                        if (!compAttr.getValue().equals(attr.getValue()))
                            return false;
                    }

                }
            } else {
                return false;
            }
        } else{
            return false;
        }
        return true;
    }

}
