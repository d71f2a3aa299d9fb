/*
 * Shows one page of a configurable panel, page 0 (main) or page 1 (setting), as six slots, each
 * with an icon and a label, and lets the user reassign each slot's action. onCreate reads the page
 * from the arguments and takes that page's action list from the application; onCreateView looks up
 * each slot's views by resource names built from the slot number, wires the clicks and binds the
 * items. A slot click opens ActionPickerDialog, and the chosen item goes through replaceAction,
 * which saves the list under a per-page key, asks the running service to reload its list, and
 * rebinds every slot. Picking action 1031 also needs the setup_screen_record flag or the user's
 * confirmation.
 */
package com.lornerex.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lornerex.LorneRexApplication;
import com.lornerex.R;
import com.lornerex.activity.MainActivity;
import com.lornerex.datamodel.ActionItem;
import com.lornerex.screenrecorder.MainSettingActivity;
import com.lornerex.service.LorneRexService;

import app.dialog.ActionPickerDialog;
import app.items.ActionItems;
import app.prefs.AppPreferences;
import app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class PanelSettingFragment extends Fragment {

    public RelativeLayout mainPanel, subPanel;
    public int page;
    /**
     * Slot index i maps to resource ids ending in i + 1; for example, index 0 uses
     * menu_sub_1_container, menu_sub_1 and menu_tv_1.
     */
    public LinearLayout[] menuContainers = new LinearLayout[6];
    public ImageView[] menuIcons = new ImageView[6];
    public TextView[] menuLabels = new TextView[6];
    public LorneRexApplication app;
    /**
     * Indexed like the slot arrays; refreshMenuItems reads entries 0 to 5, so the list needs at
     * least six entries, and any entry may be null.
     */
    public ArrayList<ActionItem> actionItems;
    public Activity activity;
    public View.OnClickListener subMenuClickListener = new View.OnClickListener() {

        public void onClick(final View v) {
            int index;
            int i = 0;
            // Compares the tapped id with menu_sub_1_container through menu_sub_8_container; an id
            // matching menu_sub_3_container gives index 2, and no match falls back to slot 0.
            while (true) {
                if (i >= 8) {
                    index = 0;
                    break;
                } else if (v.getId() == getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", PanelSettingFragment.this.getActivity().getPackageName())) {
                    index = i;
                    break;
                } else {
                    i += 1;
                }
            }
            final int pos = index;
            ActionPickerDialog dialog = new ActionPickerDialog(PanelSettingFragment.this.getActivity(), PanelSettingFragment.this.page);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                }
            });
            // position indexes this page's extended item list, so the dialog and this lookup must
            // use the same page value.
            dialog.setListener(position -> {
                ActionItem actionItem = ActionItems.getExtendedItems(PanelSettingFragment.this.page).get(position);
                // A null item or any action other than 1031 is applied at once; 1031 is applied at
                // once only when setup_screen_record is true, and otherwise only after the user
                // confirms in a dialog that cannot be cancelled.
                if (actionItem == null || actionItem.getAction() != 1031) {
                    replaceAction(actionItem, pos);
                } else if (AppPreferences.getInstance(PanelSettingFragment.this.activity).getBoolean("setup_screen_record", false)) {
                    replaceAction(actionItem, pos);
                } else {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(PanelSettingFragment.this.activity, R.style.RecorderSetupDialog);
                    builder.setTitle(PanelSettingFragment.this.getString(R.string.recorder_setup_title));
                    builder.setMessage(PanelSettingFragment.this.getString(R.string.recorder_setup_message));
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // OK opens the recorder setup screen and still applies the action;
                            // Cancel leaves the slot unchanged.
                            PanelSettingFragment.this.activity.startActivity(new Intent(PanelSettingFragment.this.activity, MainSettingActivity.class));
                            replaceAction(actionItem, pos);
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                }
            });
        }
    };

    /**
     * Fills a slot from its item: the name (hidden when empty), the icon and an action-specific
     * image level and rotation, or a None placeholder for a null item, then tints the drawable.
     */
    public void bindMenuItem(ImageView menuIcon, TextView menuTitle, ActionItem actionItem) {
        if (actionItem != null) {
            if (menuTitle != null) {
                menuTitle.setText(actionItem.getName());
                if (actionItem.getName().equals("")) {
                    menuTitle.setVisibility(View.GONE);
                } else {
                    menuTitle.setVisibility(View.VISIBLE);
                }
            }
            menuIcon.setImageDrawable(actionItem.getIcon());
            // Actions 1004 to 1007 and 1010 force image level 1; 1008 and 1012 take their level
            // from isChecked and also fix the label text.
            switch (actionItem.getAction()) {
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 1010:
                    menuIcon.setImageLevel(1);
                    break;
                case 1008:
                    menuIcon.setImageLevel(actionItem.isChecked());
                    menuTitle.setText("Screen Rotation");
                    break;
                case 1012:
                    menuIcon.setImageLevel(actionItem.isChecked());
                    menuTitle.setText("Sound Mode");
                    break;
            }
            // Rotation is reset for every other action because the same ImageView is rebound each
            // time the list changes.
            if (actionItem.getAction() == 1022) {
                menuIcon.setRotation(90.0f);
            } else {
                menuIcon.setRotation(0.0f);
            }
        } else {
            menuTitle.setText("None");
            menuIcon.setImageResource(R.drawable.ic_slot_none);
        }
        // The tint applies to whichever drawable was set above, multiplied by the panel item
        // color.
        menuIcon.getDrawable().setColorFilter(getResources().getColor(R.color.panel_item_tint), PorterDuff.Mode.MULTIPLY);
    }

    public void refreshMenuItems() {
        for (int i = 0; i < this.menuIcons.length; i++) {
            bindMenuItem(this.menuIcons[i], this.menuLabels[i], this.actionItems.get(i));
        }
    }

    /**
     * The service is started only when MainActivity reports it running and overlay drawing is
     * allowed; a NullPointerException, for example from a missing activity, is swallowed, so the
     * call then does nothing.
     */
    public void sendServiceAction(String action) {
        try {
            if (MainActivity.serviceRunning && SystemUtils.canDrawOverlays(getActivity())) {
                Intent intent = new Intent(getActivity(), LorneRexService.class);
                intent.setAction(action);
                getActivity().startService(intent);
            }
        } catch (NullPointerException ignored) {
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (LorneRexApplication) getActivity().getApplicationContext();
        // loadLists is called before this page's list is read from the application.
        this.app.loadLists();
        activity = this.getActivity();
        // A missing page argument means page 0, but the arguments bundle itself must be set or
        // this line throws; pages other than 0 or 1 leave actionItems null.
        this.page = this.getArguments().getInt("page", 0);
        switch (this.page) {
            case 0:
                this.actionItems = this.app.getMainActions();
                return;
            case 1:
                this.actionItems = this.app.getSettingActions();
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int j;
        String logMessage = "creat view " + app.getMainActions().size();
        View root = inflater.inflate(R.layout.panel_setting_page, container, false);
        mainPanel = root.findViewById(R.id.panel_main);
        subPanel = root.findViewById(R.id.panel_sub);
        TextView tvTitle = root.findViewById(R.id.title);
        ((ImageView) root.findViewById(R.id.left_line)).setColorFilter(getResources().getColor(R.color.panel_item_tint), PorterDuff.Mode.MULTIPLY);
        ((ImageView) root.findViewById(R.id.right_line)).setColorFilter(getResources().getColor(R.color.panel_item_tint), PorterDuff.Mode.MULTIPLY);
        // Both panels are in the same inflated layout; the page decides which panel's slots are
        // wired and which panel is shown.
        switch (this.page) {
            case 0:
                tvTitle.setText("1/2 MAIN");
                for (j = 0; j < this.menuIcons.length; j++) {
                    this.menuContainers[j] = this.mainPanel.findViewById(getResources().getIdentifier("menu_sub_" + (j + 1) + "_container", "id", getActivity().getPackageName()));
                    this.menuIcons[j] = this.mainPanel.findViewById(getResources().getIdentifier("menu_sub_" + (j + 1), "id", getActivity().getPackageName()));
                    this.menuContainers[j].setOnClickListener(this.subMenuClickListener);
                    this.mainPanel.findViewById(getResources().getIdentifier("sub_" + (j + 1) + "_container", "id", getActivity().getPackageName())).setBackgroundResource(R.drawable.bg_panel_slot);
                    this.menuLabels[j] = this.mainPanel.findViewById(getResources().getIdentifier("menu_tv_" + (j + 1), "id", getActivity().getPackageName()));
                    this.menuLabels[j].setTextColor(getResources().getColor(R.color.panel_item_tint));
                }
                this.mainPanel.setVisibility(View.VISIBLE);
                this.subPanel.setVisibility(View.GONE);
                break;
            case 1:
                tvTitle.setText("2/2 SETTING");
                for (j = 0; j < this.menuIcons.length; j++) {
                    this.menuContainers[j] = this.subPanel.findViewById(getResources().getIdentifier("menu_sub_" + (j + 1) + "_container", "id", getActivity().getPackageName()));
                    this.menuIcons[j] = this.subPanel.findViewById(getResources().getIdentifier("menu_sub_" + (j + 1), "id", getActivity().getPackageName()));
                    this.menuContainers[j].setOnClickListener(this.subMenuClickListener);
                    this.subPanel.findViewById(getResources().getIdentifier("sub_" + (j + 1) + "_container", "id", getActivity().getPackageName())).setBackgroundResource(R.drawable.bg_panel_slot);
                    this.menuLabels[j] = this.subPanel.findViewById(getResources().getIdentifier("menu_tv_" + (j + 1), "id", getActivity().getPackageName()));
                    this.menuLabels[j].setTextColor(getResources().getColor(R.color.panel_item_tint));
                }
                this.mainPanel.setVisibility(View.GONE);
                this.subPanel.setVisibility(View.VISIBLE);
                // The setting page also hides the sub panel's eighth slot container.
                this.subPanel.findViewById(R.id.sub_8_container).setVisibility(View.GONE);
                break;
        }
        refreshMenuItems();
        return root;
    }

    /**
     * Removing and then inserting at the same index keeps the list's size and the other slots'
     * order.
     */
    public final void replaceAction(ActionItem actionItem, int pos) {
        String lastAction;
        this.actionItems.remove(pos);
        this.actionItems.add(pos, actionItem);
        switch (this.page) {
            case 0:
                // Each page saves under its own key, list_main_1 for page 0 and list_setting_1 for
                // page 1.
                this.app.saveList("list_main_1", this.actionItems);
                Iterator it = this.actionItems.iterator();
                while (it.hasNext()) {
                    ActionItem item = (ActionItem) it.next();
                    if (item != null) {
                        lastAction = "Save action " + item.getName();
                    }
                }
                break;
            case 1:
                this.app.saveList("list_setting_1", this.actionItems);
                break;
        }
        // Sent only after the save; it does nothing when the service is not running or overlay
        // drawing is not allowed.
        sendServiceAction("com.lornerex.foregroundservice.action.update.list");
        refreshMenuItems();
    }
}
