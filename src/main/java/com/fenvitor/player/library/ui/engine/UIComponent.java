/*
 * Base class for the nodes of a UI tree built from attribute objects. Each component merges its
 * parent's params with its own and resolves attributes, with private params checked first,
 * "param:" redirects and "string:" lookups. getView lazily builds a holder view around the
 * subclass's generated view: it computes pixel sizes from Size specs against the parent's content
 * size, sets layout params, then applies hide_if conditions, re-checking premium ones on
 * GeneralActionBus events. Navigation calls such as openView, setTitle and goBack climb the parent
 * chain, React bridge callbacks post their work onto the view, and clean releases views, children
 * and the bus subscription so that isFinished reports true.
 */
package com.fenvitor.player.library.ui.engine;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.react.ReactListener;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.station.DetailView;
import com.fenvitor.player.library.ui.engine.views.utils.LinearView;
import com.fenvitor.player.library.ui.engine.views.utils.TopScrollable;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;

public abstract class UIComponent implements TopScrollable, ReactListener {

    /**
     * Shared by all subclasses; each new instance takes the current value as its uiComponentId and
     * increments it, so ids start at 1 and follow construction order.
     */
    private static int uiComponentCounter = 1;

    /**
     * Condition names recognised by getHideStatus; a hide_if entry with any other name makes the
     * component visible.
     */
    private static final String HIDE_CONDITION_PREMIUM = "premium";
    private static final String HIDE_CONDITION_PLATFORM = "platform";
    private static final String HIDE_CONDITION_CTL = "ctl";
    /**
     * Marks a string attribute whose remainder is a key looked up through StringsManager in
     * getUIAttributeStringValue.
     */
    private static final String STRING_PREFIX = "string:";
    public enum Action{
        OPEN_LEFT_MENU,
    }

    /**
     * view is the subclass's generated content; holderView is the inflated wrapper that carries
     * padding, background, layout params and visibility, and it is what getView returns.
     */
    protected View view;
    protected ViewGroup holderView;
    /**
     * Pixel sizes once getView has resolved them, or the negative LayoutParams constants
     * MATCH_PARENT and WRAP_CONTENT; getContentWidth and getContentHeight subtract padding only
     * from positive values.
     */
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    // -3 marks a parent size that has not been assigned yet
    private int parentWidth = -3;
    private int parentHeight = -3;
    private AppCompatActivity context;

    protected String TAG = this.getClass().getSimpleName();
    private UIObject params;
    private UIObject privateParams;
    private DetailView detailView;
    private LayoutInflater layoutInflater;
    protected FragmentManager fragmentManager;

    protected UIComponent parent;
    private boolean hidden = false;

    protected int paddingLeft;
    protected int paddingRight;
    protected int paddingTop;
    protected int paddingBottom;

    /**
     * Parsed from the "width" and "height" attributes, or from getDefaultWidth and
     * getDefaultHeight when absent, and read by getView to choose how each dimension is computed.
     */
    private Size widthSize;
    private Size heightSize;
    protected int uiComponentId =UIComponent.uiComponentCounter++;
    private String stationId;
    /**
     * Set by clean and read by isFinished.
     */
    private boolean cleaned =false;
    /**
     * Entries parsed from "hide_if"; null when that attribute is missing, and empty when every
     * entry lacked a name or a value, both of which leave the component visible.
     */
    private List<NameValueObject> hideOptions;
    /**
     * Holds the bus subscription made for a premium hide condition so clean can release it.
     */
    private Subscription generalActionBusSubscription;


    /**
     * Subclasses override these to change the size used when no "width" or "height" attribute is
     * given.
     */
    protected String getDefaultWidth(){
        return "100%";
    }

    protected String getDefaultHeight() {
        return "wrap";
    }

    // builds the structure of a UI component
    // receives the activity context, the parent view & other parameters possibly linked to this component
    public UIComponent(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        log("constructor");
        this.context = context;
        this.parent = parent;
        this.fragmentManager = fragmentManager;

        // Parent attributes are copied in before this component's own, and privateParams stay
        // separate, so children inherit only getParams and never this component's private params.
        this.params = new UIObject();
        if(parent!=null) {
            this.params.addAttributes(parent.getParams().getAttributes());
        }
        if(params!=null) {
            this.params.addAttributes(params.getAttributes());
        }
        this.privateParams = privateParams;

        // retrieves the inflater to get the layouts to build the view
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // These lookups run inside the constructor and go through getUIAttribute, so "param:" and
        // "string:" values are already resolved here; getTYPENAME is also called here, so subclass
        // implementations must not rely on their own instance fields.
        stationId = getUIAttributeStringValue("station_id");

        // padding is the default for each side and per-side attributes override it; values are dp
        // converted to pixels, e.g. padding 8 with padding_left 4 gives the left side the
        // converted 4 and the other three sides the converted 8.
        int padding = getUIAttributePixelValue("padding", 0);
        paddingLeft = getUIAttributePixelValue("padding_left", padding);
        paddingRight = getUIAttributePixelValue("padding_right", padding);
        paddingTop = getUIAttributePixelValue("padding_top", padding);
        paddingBottom = getUIAttributePixelValue("padding_bottom", padding);

        this.widthSize = new Size(getUIAttributeStringValue("width", getDefaultWidth()));
        this.heightSize = new Size(getUIAttributeStringValue("height", getDefaultHeight()));

        hideOptions = this.getUIAttributeNameValueList("hide_if");
        viewId = getUIAttributeStringValue("id", getTYPENAME());
    }

    public void setWidthSize(Size widthSize) {
        this.widthSize = widthSize;
    }

    /**
     * Example: width 300 with paddings 10 and 10 gives 280; MATCH_PARENT or WRAP_CONTENT is
     * returned unchanged, so a child measuring against it sees a negative size.
     */
    public int getContentWidth(){
        if(width>0){
            return width - paddingLeft - paddingRight;
        }
        return width;
    }

    public int getContentHeight(){
        if(height>0){
            return height - paddingTop - paddingBottom;
        }
        return height;
    }

    public UIComponent getParent() {
        return parent;
    }

    public void setHeightSize(Size heightSize) {
        this.heightSize = heightSize;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Read from attributes on each call, so they reflect inherited values from ancestors unless
     * overridden in this component's params.
     */
    public boolean getHideBanner(){
        return getUIAttributeBooleanValue("hide_banner", false);
    }
    public boolean getHidePlayer(){
        return getUIAttributeBooleanValue("hide_player", false);
    }

    /**
     * Assigned in the constructor; Java runs this null initializer before the constructor body, so
     * it does not overwrite that value.
     */
    private String viewId =null;
    /**
     * Builds the holder once and caches it. Layout errors (a weight size outside a LinearView
     * parent, or a ratio whose opposite side is not a positive size) are logged, reported through
     * AnalyticsManager, and answered with null.
     */
    public View getView(){
        if(holderView == null) {
            // during the generation of the view we may need the parent size in some cases
            if(parent!=null && parentWidth == -3) {
                parentWidth = parent.getContentWidth();
            }

            if(parent!=null & parentHeight == -3) {
                parentHeight = parent.getContentHeight();
            }

            // the holder view is an UI object that acts as a border for any view in our UI
            holderView = (ViewGroup) layoutInflater.inflate(R.layout.an_ui_component, null, false);
            //set padding
            setPadding();

            // A root component fills whatever container it is added to, and none of the Size specs
            // are applied.
            if(parent == null) {
                holderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {

                log("rootContainer size", parentWidth, parentHeight);
                // Weights become LinearLayout.LayoutParams further down, so they are accepted only
                // when the parent is a LinearView.
                if(widthSize.getType() == Size.Type.WEIGHT && !(parent instanceof LinearView)){
                    log("can't calculate width using weight", getTYPENAME() +" - width="+ getUIAttributeStringValue("width"));
                    AnalyticsManager.getInstance().trackLayoutError(getStationId(), "can't calculate width using weight", getTYPENAME() +" - width="+ getUIAttributeStringValue("width"));
                    return null;
                }
                if(heightSize.getType() == Size.Type.WEIGHT && !(parent instanceof LinearView)){
                    log("can't calculate height using weight", getTYPENAME() +" - height="+ getUIAttributeStringValue("height"));
                    AnalyticsManager.getInstance().trackLayoutError(getStationId(), "can't calculate height using weight", getTYPENAME() +" - height="+ getUIAttributeStringValue("height"));
                    return null;
                }

                // Order matters: WRAP and parent-relative sizes are fixed first, and ratios last,
                // because a ratio is derived from the other dimension once that has a positive
                // pixel value.
                if(widthSize.getType() == Size.Type.WRAP){
                    width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                if(heightSize.getType() == Size.Type.WRAP){
                    height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                if(widthSize.getType() == Size.Type.VALUE
                        || widthSize.getType() == Size.Type.PERCENT
                        || widthSize.getType() == Size.Type.VALUE_PIXEL){
                    width = widthSize.calculateReportedToParent(parentWidth);
                }
                if(heightSize.getType() == Size.Type.VALUE
                        || heightSize.getType() == Size.Type.PERCENT
                        || heightSize.getType() == Size.Type.VALUE_PIXEL){
                    height = heightSize.calculateReportedToParent(parentHeight);
                }

                // Example: with height resolved to 200 and a RATIO width, width comes from
                // calculateReportedToOposite(200); if both dimensions are ratios, width is tried
                // first while height is still not positive, so it fails unless setHeight gave a
                // positive value earlier.
                if(widthSize.getType() == Size.Type.RATIO){
                    if(height>0){
                        width = widthSize.calculateReportedToOposite(height);
                    }else {
                        log("can't calculate width ratio when height is not fixed", getTYPENAME() + " - width=" + getUIAttributeStringValue("width"));
                        AnalyticsManager.getInstance().trackLayoutError(getStationId(), "can't calculate width ratio when height is not fixed", getTYPENAME() + " - width=" + getUIAttributeStringValue("width"));
                        return null;
                    }
                }
                if(heightSize.getType() == Size.Type.RATIO){
                    if(width>0){
                        height = heightSize.calculateReportedToOposite(width);
                    }else {
                        log("can't calculate height ratio when width is not fixed", getTYPENAME() + " - height=" + getUIAttributeStringValue("height"));
                        AnalyticsManager.getInstance().trackLayoutError(getStationId(), "can't calculate height ratio when width is not fixed", getTYPENAME() + " - height=" + getUIAttributeStringValue("height"));
                        return null;
                    }
                }


            }

            // generates the view for this component
            view = generateView();

            if (parent != null) {
                log("sizes calculated", width, height);

                int localWidth;
                int localHeight;
                localWidth = width;
                localHeight = height;
                // A 100% size takes the parent's current content size directly instead of the
                // computed value, and only when the computed value is positive.
                if(width>0) {
                    if(widthSize.getType() == Size.Type.PERCENT && widthSize.getValue() == 100){
                        localWidth = parent.getContentWidth();
                    }
                }
                if(height>0) {
                    if(heightSize.getType() == Size.Type.PERCENT && heightSize.getValue() == 100){
                        localHeight = parent.getContentHeight();
                    }
                }
                // The weighted dimension gets size 0 plus the weight and the other gets its
                // computed size; height is checked first, so when both are weights only the height
                // weight is applied.
                if(heightSize.getType() == Size.Type.WEIGHT){
                    log("set weight", heightSize.getValue(), "for height");
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(localWidth,  0 , heightSize.getValue());
                    holderView.setLayoutParams(layoutParams);
                }else if(widthSize.getType() == Size.Type.WEIGHT){
                    log("set weight", widthSize.getValue(), "for width");
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,  localHeight, widthSize.getValue());
                    holderView.setLayoutParams(layoutParams);
                }else {
                    holderView.setLayoutParams(new ViewGroup.LayoutParams(localWidth, localHeight));
                }

            }else{
                log("rootContainer is null");
            }

            // Without a generated view the holder is dropped, so the caller receives null and no
            // background or onViewCreated is applied.
            if(view != null) {
                //set background color
                setBackgroundColor();

                int innerWith  = width;
                int innerHeight = height;


                if(innerWith>0) {
                    innerWith += (holderView.getPaddingLeft() + holderView.getPaddingRight());
                }
                if(innerHeight>0) {
                    innerHeight += (holderView.getPaddingTop() + holderView.getPaddingBottom());
                }
                // The content fills the holder, and the holder's padding insets it.
                holderView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                onViewCreated();
            }else{
                log("null view");
                holderView=null;
            }

            // Hide conditions are evaluated after the holder exists; applyHideCondititions does
            // nothing when holderView is null.
            initHideCondititions();
            applyHideCondititions();
            log("viewGenerated", width, height);
        }

        return holderView;
    }

    /**
     * Only applied when a "background" attribute exists; otherwise the holder keeps the inflated
     * layout's background. Subclasses may override it, and it runs after the view is generated.
     */
    protected void setBackgroundColor(){
        if(getUIAttribute("background")!=null) {
            log("set background");
            holderView.setBackgroundColor(getDefaultBackgroundColor());
        }
    }

    protected void setPadding(){
        holderView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * For each premium condition, bus events whose text starts with "purchase_premium" re-run the
     * hide check, so the component can hide after a purchase; clean releases the subscription.
     */
    private void initHideCondititions(){
        if(hideOptions!=null && hideOptions.size()>0){
            for (NameValueObject condition : hideOptions){
                if(condition.name.equals(HIDE_CONDITION_PREMIUM)){
                    generalActionBusSubscription =GeneralActionBus.getInstance().observe().subscribe(o -> {
                        if((o.startsWith("purchase_premium"))) {
                            applyHideCondititions();
                        }
                    }, Throwable::printStackTrace);
                }
            }
        }
    }

    /**
     * GONE removes the holder from layout entirely, while VISIBLE restores it after a later
     * re-check.
     */
    private void applyHideCondititions(){
        if(holderView == null){
            return;
        }

        if(getHideStatus()){
            Log.d(TAG, "hideView");
            holderView.setVisibility(View.GONE);
        }else {
            Log.d(TAG, "showView");
            holderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * All conditions must hold for the component to hide, and an unknown name shows it. Example:
     * premium=true and platform=android hide it for a premium user, but for a non-premium user the
     * premium term is false and it stays visible. Boolean.parseBoolean is true only for "true" in
     * any case, and any exception leaves it visible.
     */
    private boolean getHideStatus(){
        try {
            boolean hideStatus = false;
            if (hideOptions != null && hideOptions.size() > 0) {
                hideStatus = true;
                for (NameValueObject condition : hideOptions) {
                    if (condition.name.equals(HIDE_CONDITION_PREMIUM)) {
                        hideStatus = hideStatus & (PlayBillingManager.getInstance().isPremiumUser() && Boolean.parseBoolean(condition.value));
                    } else if (condition.name.equals(HIDE_CONDITION_PLATFORM)) {
                        hideStatus = hideStatus & ("android".equals(condition.value));
                    } else if (condition.name.equals(HIDE_CONDITION_CTL)) {
                        hideStatus = hideStatus & (CTLManager.getInstance().hasPhone(stationId)==Boolean.parseBoolean(condition.value));
                    } else {
                        hideStatus = false;
                        break;
                    }
                }
            }
            return hideStatus;
        }catch(Exception e){
            e.printStackTrace();
        }

        return false;
    }

    // returns the background color of this component
    public int getDefaultBackgroundColor() {
        Integer value = getUIAttributeColorValue("background");
        return value == null ? Color.WHITE : value; // by default, the background is white
    }

    // generates the view for this UIComponent
    protected abstract View generateView();

    // gets the view associated to this UIComponent
    public View getContentView() {
        return view;
    }


    public AppCompatActivity getContext() {
        return context;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    /**
     * A single argument is printed through its toString; several are joined with a trailing space
     * each and nulls written as "null", e.g. ("sizes calculated", 300, -2) logs "sizes calculated
     * 300 -2 ".
     */
    public void log(Object... object) {

        if(object.length==1) {
            Log.d(TAG, object[0].toString());
        }else{
            StringBuilder text = new StringBuilder();
            for(Object o: object){
                if(o!=null){
                    text.append(o.toString());
                }else{
                    text.append("null");
                }
                text.append(" ");
            }
            Log.d(TAG, text.toString());
        }
    }

    // delegates opening a new view to the parent
    public void openView(UIComponent origin, UIObject params) {
        if(parent != null && params != null) {
            parent.openView(origin, params);
        }
    }

    /**
     * Entry point for subclasses, with this component as origin.
     */
    public final void openView(UIObject params){
        Log.d(TAG, "openView "+params);
        openView(this, params);
    }

    // gets the fragment manager (to delegate views)
    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    // cleans the linking between the view components and the callbacks
    public void clean() {
        log("clean");

        if(holderView!=null) {
            holderView.setOnClickListener(null);
            holderView=null;
        }

        if(view!=null) {
            view.setOnClickListener(null);
            view = null;
        }

        // destroys children
        if(getChildren() != null) {
             for(UIComponent child: getChildren()) {
                 child.clean();
             }
        }

        if(generalActionBusSubscription!=null){
            generalActionBusSubscription.unsubscribe();
            generalActionBusSubscription = null;
        }

        cleaned = true;
    }

    public UIObject getParams() {
        return params;
    }

    /**
     * privateParams are checked before the merged params. A value "param:<name>" restarts the
     * lookup for <name> from privateParams, e.g. size="param:width" with width="50%" returns the
     * width attribute.
     */
    public UIAttribute getUIAttribute(String name) {

        UIAttribute attribute = null;
        if(privateParams!=null){
            attribute = privateParams.getAttribute(name);
        }
        if(attribute ==null && params!=null){
            attribute = params.getAttribute(name);
        }

        // "param:<name>" redirects to another attribute
        if(attribute !=null && attribute.getValue()!=null && attribute.getStringValue("").startsWith("param:")){
            String targetName = attribute.getStringValue().substring("param:".length()).trim();
            Log.d(TAG,"targetName="+targetName);
            return getUIAttribute(targetName);
        }
        return attribute;
    }

    public int getUIAttributeIntValue(String name, int defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        if(attribute == null) {
            return defaultValue;
        }
        return attribute.getIntValue(defaultValue);
    }

    public double getUIAttributeDoubleValue(String name, double defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        if(attribute == null) {
            return defaultValue;
        }
        return attribute.getDoubleValue(defaultValue);
    }

    public long getUIAttributeLongValue(String name, long defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        if(attribute == null) {
            return defaultValue;
        }
        return attribute.getLongValue(defaultValue);
    }



    public UIObject getUIAttributeUIObjectValue(String name, UIObject defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        if(attribute == null) {
            return defaultValue;
        }
        if(!(attribute.getValue() instanceof UIObject)){
            return defaultValue;
        }
        return (UIObject)attribute.getValue();
    }

    /**
     * A stored -1 is treated like a missing value. Defaults are returned as given without dp
     * conversion, so callers must pass pixel defaults.
     */
    public int getUIAttributePixelValue(String name, int defaultValue){
        UIAttribute attribute = getUIAttribute(name);
        if(attribute == null) {
            return defaultValue;
        }else{
            int value = attribute.getIntValue(-1);
            if(value !=-1){
                value = Util.convertDpToPixel(value);
            }else{
                value = defaultValue;
            }
            return value;
        }
    }

    /**
     * Falls back to the default when the attribute is missing or getBooleanValue yields null.
     */
    public boolean getUIAttributeBooleanValue(String name, boolean defaultValue) {
        Boolean booleanValue = getUIAttributeBooleanValue(name);
        if(booleanValue == null) {
            return defaultValue;
        }
        return booleanValue;
    }

    private Boolean getUIAttributeBooleanValue(String name) {
        UIAttribute attribute = getUIAttribute(name);
        if(attribute == null) {
            return null;
        }
        return attribute.getBooleanValue();
    }

    public Integer getUIAttributeColorValue(String name) {
        UIAttribute attribute = getUIAttribute(name);
        if(attribute == null) {
            return null;
        }
        return attribute.getColorValue();
    }
    public int getColorUIAttribute(String name, int defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        if(attribute == null) {
            return defaultValue;
        }
        return attribute.getColorValue(defaultValue);
    }

    public String getUIAttributeStringValue(String name) {
        return getUIAttributeStringValue(name, null);
    }

    /**
     * Non-string values are converted with toString; a value such as "string:welcome" is replaced
     * by StringsManager's string for "welcome". A null value returns the default.
     */
    public String getUIAttributeStringValue(String name, String defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        if(attribute == null || attribute.getValue()==null) {
            return defaultValue;
        }
        String value =  attribute.getValue().toString();
        if(value.startsWith(STRING_PREFIX)){
            value = StringsManager.getInstance().getString(value.substring(STRING_PREFIX.length()));
        }
        return value;
    }

    /**
     * Returns a new list copied from the stored collection, or the default when the value is not a
     * collection.
     */
    public ArrayList<String> getUIAttributeStringListValue(String name, ArrayList<String> defaultValue) {

        UIAttribute attribute = getUIAttribute(name);
        if(attribute == null) {
            return defaultValue;
        }
        try {
            return new ArrayList<String>((Collection<? extends String>) attribute.getValue());
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Returns the stored list object itself, not a copy, so changes to it reach the attribute; a
     * value of another type gives the default.
     */
    public List<UIObject> getUIAttributeUIObjectListValue(String name, List<UIObject> defaultValue) {

        UIAttribute attribute = getUIAttribute(name);
        if(attribute == null) {
            return defaultValue;
        }
        try {
            return (List<UIObject>) attribute.getValue();
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public ArrayList<Integer> getUIAttributeIntegerListValue(String name, ArrayList<Integer> defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        if(attribute == null) {
            return defaultValue;
        }
        try {
            return (ArrayList<Integer>) attribute.getValue();
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Used as the default view id, in equals and in layout error reports, and called from the
     * constructor.
     */
    public abstract String getTYPENAME();

    public String getStationId(){
        return stationId;
    }

    /**
     * Resolved through StationManager on each call from the station_id attribute read at
     * construction.
     */
    public Station getStation(){
        return StationManager.getInstance().getStation(stationId);
    }

    @Override
    public void done() {}


    /**
     * Default hooks for subclasses; onViewCreated runs only when generateView returned a view.
     */
    public View getActionView(int index) { return null; }


    // when something needs to be done in the view components, called after view creation
    protected void onViewCreated() {}

    // when the children components have been updated
    public void onChildrenUpdated(){

    }

    // when a view is about be be displayed
    public void onViewOpened(){}

    /**
     * setTitle and goBack climb to the first ancestor that overrides them; at a root that does
     * not, they do nothing.
     */
    public void setTitle(String title) {
        if(parent != null) {
            parent.setTitle(title);
        }
    }

    public void goBack() {
        Log.d(TAG, "goBack");
        if(parent != null) {
            parent.goBack();
        }
    }

    /**
     * False means the back press was not consumed here.
     */
    public boolean onBackPressed() { return false; }

    // gets a color from values/colors
    public int getColor(int id) {
        return getContext().getResources().getColor(id);
    }
    

    public UIObject getPrivateParams() {
        return privateParams;
    }

    public void setDetailView(DetailView detailView) {
        this.detailView = detailView;
    }

    public DetailView getDetailView() {
        return detailView;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    /**
     * Takes effect only if called before the first getView, which reads the parent size to compute
     * a percent or value size.
     */
    public void setParentHeight(int parentHeight) {
        this.parentHeight = parentHeight;
    }

    public void setParentWidth(int parentWidth) {
            this.parentWidth = parentWidth;
    }

    public Size getWidthSize() {
        return widthSize;
    }

    public Size getHeightSize() {
        return heightSize;
    }
    /**
     * Two components are equal when they share a type name and the same parent instance, so
     * siblings of the same type compare equal, which affects list lookups and removals.
     */
    @Override
    public boolean equals(Object obj){
        boolean result = false;

        if(obj instanceof UIComponent){
            UIComponent comp = (UIComponent)obj;

            if(comp.getTYPENAME().equals(getTYPENAME()) && comp.getParent()==getParent()){
                result=true;
            }
        }

        return  result;
    }

    /**
     * Leaf default; containers return their children so clean can recurse, and a null here stops
     * the recursion.
     */
    public List<UIComponent> getChildren(){
        return null;
    }

    public String getTitle(){
        return null;
    }

    /**
     * A plain flag kept separately from hide_if; neither setter nor getter changes holderView
     * visibility.
     */
    public boolean isHidden(){
        return hidden;
    }


    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }


    /**
     * Uses the content view's window token, so nothing happens before the view is generated or
     * after clean.
     */
    public void hideKeyboard(){
        if(view!=null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Each entry must be a UIObject with both "name" and "value"; incomplete entries are dropped.
     * Returns null when the attribute is missing or not a list.
     */
    private List<NameValueObject> getUIAttributeNameValueList(String name){

        List<UIObject> listObjects = getUIAttributeUIObjectListValue(name, null);
        if(listObjects!=null){
            List<NameValueObject> list = new ArrayList<>();
            for(UIObject object:listObjects) {
                NameValueObject condition = new NameValueObject();
                condition.name = object.getAttributeStringValue("name", null);
                condition.value = object.getAttributeStringValue("value", null);

                if(condition.name!=null && condition.value!=null) {
                    list.add(condition);
                }
            }
            return list;
        }

        return null;
    }

    public String getViewId() {
        return viewId;
    }

    /**
     * Default for TopScrollable; subclasses override it to report false.
     */
    @Override
    public boolean isTopScrollable() {
        return true;
    }

    @Override
    public void openView(String viewName, ReadableMap map) {
        final UIObject object = new UIObject(viewName, this);
        if(map !=null){
            ReadableMapKeySetIterator iterator = map.keySetIterator();

            while(iterator.hasNextKey()){
                String key = iterator.nextKey();
                object.getPrivateParams().addAttribute(new UIAttribute(key, map.getString(key)));
            }
        }

        getView().post(new Runnable() {
            @Override
            public void run() {
                openView(object);
            }
        });
    }

    @Override
    public void openStream(String streamId) {
        getView().post(() -> {
            Stream stream = ChannelsManager.getInstance().getStream(streamId);
            if (PlayerManager.getInstance().isStreamPlaying(streamId)) {
                PlayerManager.getInstance().pause(stream);
            } else {
                PlayerManager.getInstance().triggerPlay(stream);
            }
        });
    }

    @Override
    public void openStream(HashMap<String, Object> streamMap, String channelId) {

        getView().post(() -> {
            Gson gson = new Gson();
            Stream stream = gson.fromJson(gson.toJson(streamMap), Stream.class);
            stream.setChannel(ChannelsManager.getInstance().getChannel(channelId));
            if (PlayerManager.getInstance().isStreamPlaying(stream.getId())) {
                PlayerManager.getInstance().pause(stream);
            } else {
                PlayerManager.getInstance().triggerPlay(stream);
            }
        });
    }

    @Override
    public void finish() {
        if(view!=null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    goBack();
                }
            });
        }
    }

    /**
     * True after clean, without a context, or when the activity is destroyed or finishing;
     * isDestroyed exists only from API 17, hence the version check.
     */
    public boolean isFinished(){
        if(cleaned){
            return true;
        }else if(getContext() == null){
            return true;
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getContext().isDestroyed()){
            return true;
        }else if(getContext().isFinishing()){
            return true;
        }
        return false;
    }

    /**
     * Opens the view only when "target" holds a UIObject with a "typename" attribute; each
     * getUIAttribute call resolves any "param:" redirect again.
     */
    public void openTarget() {
        UIObject target=(getUIAttribute("target") != null && getUIAttribute("target").getValue() instanceof UIObject) ? (UIObject) getUIAttribute("target").getValue() : null;
        if(target !=null && target.getAttribute("typename")!=null){
            openView(target);
        }
    }
}
