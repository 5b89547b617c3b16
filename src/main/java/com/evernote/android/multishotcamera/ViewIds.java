/*
 * Re-exports R.id view ids as static int constants, each field copying one id. Most fields carry
 * their resource name, while later ones use camelCase names instead, such as counterTextId for
 * counter_text.
 */
package com.evernote.android.multishotcamera;

import com.evernote.food.R;

public final class ViewIds {
   /**
    * Ids named for the main camera screen: layout root, preview container, panels and the switch,
    * done and snap buttons.
    */
   public static final int root_layout = R.id.root_layout;
   public static final int preview_container = R.id.preview_container;
   public static final int side_panel = R.id.side_panel;
   public static final int thumbnail_grid = R.id.thumbnail_grid;
   public static final int switch_camera_button = R.id.switch_camera_button;
   public static final int done_button = R.id.done_button;
   public static final int snap_button = R.id.snap_button;
   public static final int spinner = R.id.spinner;
   public static final int left_panel = R.id.left_panel;
   public static final int right_panel = R.id.right_panel;
   public static final int icon_container = R.id.icon_container;
   /**
    * Ids named for the settings buttons, the thumbnail counter, zoom control and the overlay's
    * error and progress elements.
    */
   public static final int settings_button = R.id.settings_button;
   public static final int hide_settings_button = R.id.hide_settings_button;
   public static final int thumbnail_counter = R.id.thumbnail_counter;
   public static final int zoom_control = R.id.zoom_control;
   public static final int bottom_view = R.id.bottom_view;
   public static final int overlay = R.id.overlay;
   public static final int error_text = R.id.error_text;
   public static final int action_button = R.id.action_button;
   public static final int progress_text = R.id.progress_text;
   public static final int progress_bar = R.id.progress_bar;
   /**
    * Ids named for a rotation-fix panel: two image and progress pairs, then previous, next, cancel
    * and save controls.
    */
   public static final int rotation_fix_panel = R.id.rotation_fix_panel;
   public static final int rotationFixFirstImage = R.id.rotation_fix_first_image;
   public static final int rotationFixFirstProgress = R.id.rotation_fix_first_progress;
   public static final int rotationFixSecondImage = R.id.rotation_fix_second_image;
   public static final int rotationFixSecondProgress = R.id.rotation_fix_second_progress;
   public static final int rotationFixPrevious = R.id.rotation_fix_previous;
   public static final int rotationFixNext = R.id.rotation_fix_next;
   public static final int rotationFixCancel = R.id.rotation_fix_cancel;
   public static final int rotationFixSave = R.id.rotation_fix_save;
   /**
    * Ids named for thumbnail cells, then checkboxes, a transparency input, a result grid and a
    * start button.
    */
   public static final int thumbnail = R.id.thumbnail;
   public static final int counterTextId = R.id.counter_text;
   public static final int rotatedLayoutId = R.id.rotated_layout;
   public static final int stateIconId = R.id.state_icon;
   public static final int rotateCheckbox = R.id.rotate_checkbox;
   public static final int squareCheckbox = R.id.square_checkbox;
   public static final int dockCheckbox = R.id.dock_checkbox;
   public static final int transparencyCheckbox = R.id.transparency_checkbox;
   public static final int transparencyInput = R.id.transparency_input;
   public static final int resultGrid = R.id.result_grid;
   public static final int startButton = R.id.start_button;
}
