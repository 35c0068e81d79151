/*
 * Shows a vertical list of settings cards, one per Config, each with an optional title and
 * separator and a frame that holds a module view. At bind time, UIComponentFactory builds each
 * card's module from the Config's UIObject, and the component is kept on the ViewHolder so that
 * onViewRecycled can clean it and empty the frame before the card is reused. A card titled "DEBUG
 * SETTINGS" also gets a switch that reads and writes the request-cache flag on ProfileManager.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.utils.StringUtil;

import java.util.List;

/**
 * list of settings module cards
 *
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    private List<Config> configs;

    private UIComponent parent;
    private FragmentManager fragmentManager;

    /**
     * parent supplies the context and the parent component for the built modules, and
     * fragmentManager is passed on to the factory.
     */
    SettingsAdapter(List<Config> configs, UIComponent parent, FragmentManager fragmentManager) {
        this.configs = configs;
        this.parent = parent;
        this.fragmentManager = fragmentManager;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.an_settings_card, viewGroup, false);
        return new SettingsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Config config = configs.get(i);

        // A module name that StringUtil.isStringEmpty treats as empty hides both the title and the
        // separator.
        if(StringUtil.isStringEmpty(config.getModuleName())) {
            viewHolder.moduleName.setVisibility(View.GONE);
            viewHolder.separator.setVisibility(View.GONE);
        } else {
            viewHolder.moduleName.setVisibility(View.VISIBLE);
            // Only the exact title "DEBUG SETTINGS" selects the debug card; its debug layout is
            // added to the frame before any module view.
            if(config.getModuleName().equals("DEBUG SETTINGS")) {
                viewHolder.moduleName.setText(config.getModuleName());
                viewHolder.separator.setVisibility(View.VISIBLE);
                View debugView = createDebugLayout();
                viewHolder.moduleView.addView(debugView);
            } else {
                viewHolder.moduleName.setText(config.getModuleName());
                viewHolder.separator.setVisibility(View.VISIBLE);
            }
        }

        if(config.getUiObject() != null) {
            // The component type comes from the UIObject's "typename" attribute; if the factory
            // returns null, no module view is added to the frame.
            UIComponent component = UIComponentFactory.getUIComponent(config.getUiObject().getAttribute("typename").getValue().toString(), config.getUiObject().getParams(), config.getUiObject().getPrivateParams(), parent.getContext(), parent, fragmentManager);
            if (component != null) {
                viewHolder.moduleView.addView(component.getView());
                viewHolder.component = component;
            }
        }
    }

    /**
     * Inflates the debug layout and binds its cache switch in both directions: the initial state
     * comes from ProfileManager, and each toggle is written back to it.
     */
    private View createDebugLayout() {
        View debugView = LayoutInflater.from(parent.getContext()).inflate(R.layout.an_debug_settings, null);
        Switch cacheSwitch = debugView.findViewById(R.id.cache_switch);
        cacheSwitch.setChecked(ProfileManager.getInstance().isCacheRequestsEnabled());
        cacheSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->{
            ProfileManager.getInstance().setCacheRequestsEnabled(isChecked);
        });
        return debugView;
    }

    @Override
    public int getItemCount() {
        return configs.size();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // onBindViewHolder only adds views, so without cleaning the component and removing every
        // child here, a reused card would show the previous module next to the new one.
        if(holder.component != null) {
            holder.component.clean();
        }
        holder.moduleView.removeAllViews();
        super.onViewRecycled(holder);
    }

    /**
     * component holds the module built for this card, or null, so it can be cleaned when the card
     * is recycled.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public UIComponent component;
        public View separator;
        TextView moduleName;
        FrameLayout moduleView;

        public ViewHolder(View itemView) {
            super(itemView);

            moduleName = itemView.findViewById(R.id.module_name);
            moduleView = itemView.findViewById(R.id.module_view);
            separator = itemView.findViewById(R.id.separator);
        }
    }
}
