package com.evernote.android.multishotcamera.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evernote.android.multishotcamera.IconListPreference;

/**
 * Settings icon for one IconListPreference: shows the current value's icon, and on a tap a list of
 * the entries; a choice is stored and reported to the listener.
 */
public class PreferenceIconView extends RotateImageView implements ConfigurableView,
        View.OnClickListener, AdapterView.OnItemClickListener {
    private final IconListPreference preference;
    private IconChangeListener listener;
    private PopupWindow popup;
    private String overrideValue;
    private boolean portrait = false;

    public PreferenceIconView(Context context, IconListPreference preference) {
        super(context);
        this.preference = preference;
        setOnClickListener(this);
        PopupManager.getInstance(context).register(this);
    }

    public final void setPortrait() {
        portrait = true;
    }

    public final void setListener(IconChangeListener listener) {
        this.listener = listener;
    }

    public final void refresh() {
        final int[] icons = preference.getLargeIconResIds();
        final int index = preference.findIndexOfValue(overrideValue != null ? overrideValue : preference.getValue());
        if (icons != null && index >= 0 && index < icons.length) {
            setImageResource(icons[index]);
        } else {
            setImageResource(preference.getDefaultIconResId());
        }
        setEnabled(overrideValue == null);
    }

    /**
     * @return true if a popup was open
     */
    public final boolean closePopup(boolean animate) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
            return true;
        }
        return false;
    }

    @Override
    public final void setAttributes(String... attributes) {
        for (int i = 0; i < attributes.length; i += 2) {
            if (preference.getPreferenceKey().equals(attributes[i])) {
                overrideValue = attributes[i + 1];
                refresh();
            }
        }
    }

    @Override
    public final void onClick(View v) {
        if (closePopup(false)) {
            return;
        }
        PopupManager.getInstance(getContext()).setAnchorView(this);
        final ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<CharSequence>(getContext(),
                android.R.layout.simple_list_item_single_choice, preference.getEntries()));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(preference.findIndexOfValue(preference.getValue()), true);
        list.setOnItemClickListener(this);
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        if (portrait) {
            popup.showAsDropDown(this, 0, -getHeight());
        } else {
            popup.showAsDropDown(this);
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        preference.setValueIndex(position);
        closePopup(false);
        refresh();
        if (listener != null) {
            listener.onAction();
        }
    }
}
