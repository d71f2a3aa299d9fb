/*
 * Floating menu window that shows three pages of action slots (6, 7 and 9) over other apps, each
 * slot filled from an ActionItem list. The constructor sets up the window, finds the three page
 * layouts and calls bindViews. bindViews finds every slot's views by generated resource names,
 * attaches the shared click and long-click listeners, and binds all pages through refreshPage and
 * bindItem. switchPage changes the shown page, animated or at once, and records it in layoutState.
 * The listeners read layoutState to choose which list a tapped slot indexes into, then hand the
 * item to the service.
 */
package app.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lornerex.R;
import com.lornerex.activity.SplashActivity;
import com.lornerex.datamodel.ActionItem;
import com.lornerex.service.LorneRexService;

import app.ui.anim.ViewAnimations;
import app.utils.DeviceUtils;

import java.util.ArrayList;

/**
 * 快捷菜单对话框
 *
 * 包含三个菜单页面的界面和交互
 */
public class QuickMenuDialog extends Dialog implements ViewPager.OnPageChangeListener {

    /**
     * The service the dialog was built from; it resolves resource ids, supplies the animation
     * speed, starts activities and handles every slot tap.
     */
    public LorneRexService service;
    /**
     * Written only by switchPage; both listeners read it to decide which page list a tapped
     * container indexes into.
     */
    public int layoutState = 1; // 当前显示的页面: 1, 2 或 3
    /**
     * Static, so one flag is shared by every instance; show clears it, and nothing else in this
     * class sets it.
     */
    public static boolean skipNextShow = false;
    public int page3AnimSlot; // 第一页与第三页切换时的动画参数
    public int page2AnimSlot; // 第一页与第二页切换时的动画参数

    // UI组件
    public RelativeLayout page1Layout;
    public RelativeLayout page2Layout;
    public RelativeLayout page3Layout;
    /**
     * Refilled by switchPage with the entries of the target page's list; capacity 9 matches the
     * largest page.
     */
    public ArrayList<ActionItem> visibleItems = new ArrayList<>(9);
    /**
     * These lists are replaced by the constructor arguments. Each must hold at least as many
     * entries as its page has slots (6, 7, 9), and a null entry hides that slot.
     */
    public ArrayList<ActionItem> page1Items = new ArrayList<>(6);
    public ArrayList<ActionItem> page2Items = new ArrayList<>(7);
    public ArrayList<ActionItem> page3Items = new ArrayList<>(9);
    /**
     * Slot views per page, where index i holds the views named with i + 1. The label arrays of
     * pages 2 and 3 keep a null last entry because bindViews never gives those slots a text view.
     */
    public LinearLayout[] page1Containers = new LinearLayout[6];
    public ImageView[] page1Icons = new ImageView[6];
    public TextView[] page1Labels = new TextView[6];
    public LinearLayout[] page2Containers = new LinearLayout[7];
    public ImageView[] page2Icons = new ImageView[7];
    public TextView[] page2Labels = new TextView[7];
    public LinearLayout[] page3Containers = new LinearLayout[9];
    public ImageView[] page3Icons = new ImageView[9];
    public TextView[] page3Labels = new TextView[9];
    public View backgroundView;
    /**
     * The close and open-app buttons dismiss the dialog first. Any other view is treated as a slot
     * container, and its position is found by comparing its id with the ids generated from
     * menu_sub_1_container onward.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menu_close: // 关闭菜单
                    dismiss();
                    break;
                case R.id.menu_open_app: // 关闭菜单并打开 SplashActivity
                    dismiss();
                    Intent intent = new Intent(service, SplashActivity.class);
                    // The intent is started from a service rather than an activity, which Android
                    // allows only with FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    service.startActivity(intent);
                    break;
                default:
                    // 未匹配到容器时使用第 0 项
                    int index = 0;
                    // All pages reuse the same container id names, so layoutState, not the id,
                    // decides which list is read. Example: on page 2, a tap on
                    // menu_sub_3_container matches at i = 2 and passes page2Items.get(2) with
                    // index 2.
                    if (layoutState == 1) {
                        for (int i = 0; i < page1Icons.length; i++) {
                            if (v.getId() == service.getResources().getIdentifier(
                                "menu_sub_" + (i + 1) + "_container", "id", service.getPackageName()
                            )) {
                                index = i;
                                break;
                            }
                        }
                        service.handleItemClick(v, page1Items.get(index), index);
                    } else if (layoutState == 2) {
                        for (int i = 0; i < page2Icons.length; i++) {
                            if (v.getId() == service.getResources().getIdentifier(
                                "menu_sub_" + (i + 1) + "_container", "id", service.getPackageName()
                            )) {
                                index = i;
                                break;
                            }
                        }
                        service.handleItemClick(v, page2Items.get(index), index);
                    } else if (layoutState == 3) {
                        // Page 3 searches nine names, so menu_sub_8_container and
                        // menu_sub_9_container can only match on this page.
                        for (int i = 0; i < page3Icons.length; i++) {
                            if (v.getId() == service.getResources().getIdentifier(
                                "menu_sub_" + (i + 1) + "_container", "id", service.getPackageName()
                            )) {
                                index = i;
                                break;
                            }
                        }
                        service.handleItemClick(v, page3Items.get(index), index);
                    }
                    break;
            }
        }
    };

    /**
     * Finds the slot the same way as the click listener, but ends in handleItemLongClick.
     */
    public View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            // 未匹配到容器时使用第 0 项
            int index = 0;
            if (layoutState == 1) {
                for (int i = 0; i < page1Icons.length; i++) {
                    if (v.getId() == service.getResources().getIdentifier(
                        "menu_sub_" + (i + 1) + "_container", "id", service.getPackageName()
                    )) {
                        index = i;
                        break;
                    }
                }
                service.handleItemLongClick(v, page1Items.get(index), index);
            } else if (layoutState == 2) {
                for (int i = 0; i < page2Icons.length; i++) {
                    if (v.getId() == service.getResources().getIdentifier(
                        "menu_sub_" + (i + 1) + "_container", "id", service.getPackageName()
                    )) {
                        index = i;
                        break;
                    }
                }
                service.handleItemLongClick(v, page2Items.get(index), index);
            } else if (layoutState == 3) {
                for (int i = 0; i < page3Icons.length; i++) {
                    if (v.getId() == service.getResources().getIdentifier(
                        "menu_sub_" + (i + 1) + "_container", "id", service.getPackageName()
                    )) {
                        index = i;
                        break;
                    }
                }
                service.handleItemLongClick(v, page3Items.get(index), index);
            }
            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            return true;
        }
    };

    /**
     * The lists passed in become the page lists themselves, so later changes to them show after a
     * refresh.
     */
    public QuickMenuDialog(Context context, ArrayList<ActionItem> items1,
                          ArrayList<ActionItem> items2, ArrayList<ActionItem> items3) {
        super(context);

        // The context must be a LorneRexService, since it is cast to one here.
        this.service = (LorneRexService) context;

        // 设置窗口
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().getAttributes().windowAnimations = R.style.QuickMenuAnimation;
        // Android requires window features to be requested before content is added, so this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置内容视图
        setContentView(R.layout.quick_menu);

        // 设置窗口类型
        if (!DeviceUtils.isAtLeastOreo()) {
            // From Android O onward, overlay windows must use TYPE_APPLICATION_OVERLAY; older
            // releases use the priority phone type.
            getWindow().setType(WindowManager.LayoutParams.TYPE_PRIORITY_PHONE);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }

        // Without dimming, whatever is behind the menu stays at full brightness; a touch outside
        // the menu cancels it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);

        // 初始化布局
        backgroundView = findViewById(R.id.menu_background);
        // The lists must be in place before bindViews, because it ends by calling refreshPage,
        // which reads them.
        this.page1Items = items1;
        this.page2Items = items2;
        this.page3Items = items3;

        // The page layouts are found before bindViews because every slot lookup is scoped to one
        // of them.
        page1Layout = findViewById(R.id.menu_page_main);
        page2Layout = findViewById(R.id.menu_page_settings);
        page3Layout = findViewById(R.id.menu_page_favorites);

        // 绑定视图
        bindViews(context);

        // 显示监听
        setOnShowListener(new OnShowListener() {
            public void onShow(DialogInterface dialog) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                    }
                }, 100L);
            }
        });
    }

    // ===== 视图绑定和初始化 =====

    public final void bindViews(Context context) {
        // 绑定第一页的 6 个项目
        for (int i = 0; i < page1Icons.length; i++) {
            // The lookup is scoped to the page layout because all three pages reuse the same id
            // names. For i = 0 the names are menu_sub_1_container, menu_sub_1 and menu_tv_1.
            page1Containers[i] = page1Layout.findViewById(
                context.getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", context.getPackageName())
            );
            page1Icons[i] = page1Layout.findViewById(
                context.getResources().getIdentifier("menu_sub_" + (i + 1), "id", context.getPackageName())
            );
            page1Labels[i] = page1Layout.findViewById(
                context.getResources().getIdentifier("menu_tv_" + (i + 1), "id", context.getPackageName())
            );
            // Every container on every page shares the same two listener objects.
            page1Containers[i].setOnClickListener(itemClickListener);
            page1Containers[i].setOnLongClickListener(itemLongClickListener);
        }

        // 绑定第二页的 7 个项目，最后一项没有文字
        for (int i = 0; i < page2Icons.length; i++) {
            page2Containers[i] = page2Layout.findViewById(
                context.getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", context.getPackageName())
            );
            page2Icons[i] = page2Layout.findViewById(
                context.getResources().getIdentifier("menu_sub_" + (i + 1), "id", context.getPackageName())
            );
            page2Containers[i].setOnClickListener(itemClickListener);
            page2Containers[i].setOnLongClickListener(itemLongClickListener);
            // The last slot of page 2 gets no label, so page2Labels[6] stays null and bindItem
            // treats it as a slot without text.
            if (i != page2Icons.length - 1) {
                page2Labels[i] = page2Layout.findViewById(
                    context.getResources().getIdentifier("menu_tv_" + (i + 1), "id", context.getPackageName())
                );
            }
        }

        // 绑定第三页的 9 个项目，最后一项没有文字
        for (int i = 0; i < page3Icons.length; i++) {
            page3Containers[i] = page3Layout.findViewById(
                context.getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", context.getPackageName())
            );
            page3Icons[i] = page3Layout.findViewById(
                context.getResources().getIdentifier("menu_sub_" + (i + 1), "id", context.getPackageName())
            );
            page3Containers[i].setOnClickListener(itemClickListener);
            page3Containers[i].setOnLongClickListener(itemLongClickListener);
            // page3Labels.length equals page3Icons.length (9), so slot 8 is the one left without a
            // label.
            if (i != page3Labels.length - 1) {
                page3Labels[i] = page3Layout.findViewById(
                    context.getResources().getIdentifier("menu_tv_" + (i + 1), "id", context.getPackageName())
                );
            }
        }

        // 刷新所有页面
        refreshPage(1);
        // The pages are bound only after all slot views exist, since refreshPage reads every icon
        // and label array.
        refreshPage(2);
        refreshPage(3);
    }

    // ===== UI显示和视图更新 =====

    public void refreshPage3() {
        refreshPage(3);
    }

    public void refreshPages1And2() {
        refreshPage(1);
        refreshPage(2);
    }

    /**
     * 绑定项目到视图
     */
    public void bindItem(ImageView imageView, TextView label, ActionItem item) {
        // A null item hides the slot's icon and any label. Otherwise the icon is shown with the
        // item's drawable and then adjusted by action code.
        if (item != null) {
            if (label != null) {
                label.setText(item.getName());
                // An empty name hides the label rather than leaving a blank text view.
                if (item.getName().equals("")) {
                    label.setVisibility(View.GONE);
                } else {
                    label.setVisibility(View.VISIBLE);
                }
            }
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(item.getIcon());
            // A reused slot may still carry a dimmed alpha; the cases below dim it again as needed.
            imageView.setAlpha(1.0f);

            // 根据action类型更新图标和文本
            switch (item.getAction()) {
                // Codes 1004 to 1007, and 1010 below, show the icon at full opacity only when
                // isChecked is 1; any other value dims it to half.
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                    if (item.isChecked() == 1) {
                        imageView.setAlpha(1.0f);
                    } else {
                        imageView.setAlpha(0.5f);
                    }
                    break;

                // The image level is set from isChecked before the resource is replaced. The label
                // and icon then switch between the auto and locked rotation resources.
                case 1008:
                    imageView.setImageLevel(item.isChecked());
                    if (item.isChecked() == 1) {
                        label.setText(service.getString(R.string.rotation_auto));
                        imageView.setImageResource(R.drawable.ic_rotation_auto);
                    } else {
                        label.setText(service.getString(R.string.rotation_off));
                        imageView.setImageResource(R.drawable.ic_rotation_locked);
                    }
                    break;

                case 1010:
                    if (item.isChecked() == 1) {
                        imageView.setAlpha(1.0f);
                    } else {
                        imageView.setAlpha(0.5f);
                    }
                    break;

                // Three-way state: 0 picks the silent text and icon, 1 vibrate, and any other
                // value ring.
                case 1012:
                    if (item.isChecked() == 0) {
                        label.setText(service.getString(R.string.sound_mode_silent));
                        imageView.setImageResource(R.drawable.ic_ringer_silent);
                    } else if (item.isChecked() == 1) {
                        label.setText(service.getString(R.string.sound_mode_vibrate));
                        imageView.setImageResource(R.drawable.ic_ringer_vibrate);
                    } else {
                        label.setText(service.getString(R.string.sound_mode_ring));
                        imageView.setImageResource(R.drawable.ic_ringer_normal);
                    }
                    break;

                // 0 shows the auto icon, 1 low, 2 medium, and any other value max; the label keeps
                // the item's name.
                case 1017:
                    switch (item.isChecked()) {
                        case 0:
                            imageView.setImageResource(R.drawable.ic_brightness_auto);
                            break;
                        case 1:
                            imageView.setImageResource(R.drawable.ic_brightness_low);
                            break;
                        case 2:
                            imageView.setImageResource(R.drawable.ic_brightness_medium);
                            break;
                        default:
                            imageView.setImageResource(R.drawable.ic_brightness_max);
                            break;
                    }
                    break;

                // Starts or stops the blinking icon through setIconAnimating, which also swaps the
                // active or idle icon.
                case 1031:
                    if (item.isChecked() == 1) {
                        setIconAnimating(imageView, true);
                    } else {
                        setIconAnimating(imageView, false);
                    }
                    break;

                default:
                    // 其他action的处理
                    imageView.setAlpha(1.0f);
                    break;
            }

            // Rotation is set for every item, back to 0 for all codes but 1022, so a slot reused
            // for another item does not keep a 90 degree turn.
            if (item.getAction() == 1022) {
                imageView.setRotation(90.0f);
            } else {
                imageView.setRotation(0.0f);
            }
        } else {
            imageView.setVisibility(View.GONE);
            if (label != null) {
                label.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Read by switchPage for moves between pages 1 and 3 and for the move from page 2 into page 3.
     */
    public void setPage3AnimSlot(int slot) {
        this.page3AnimSlot = slot;
    }

    @Override
    public void show() {
        // The dialog is shown first, then the shared static flag is cleared.
        super.show();
        skipNextShow = false;
    }

    public View getBackgroundView() {
        return backgroundView;
    }

    /**
     * Read by switchPage for moves between pages 1 and 2 in either direction.
     */
    public void setPage2AnimSlot(int slot) {
        this.page2AnimSlot = slot;
    }

    /**
     * 刷新指定页面的项目
     */
    public void refreshPage(int page) {
        // Binds slot i to entry i of the page's list across the full slot count, so the list must
        // hold at least 6, 7 or 9 entries. A page number other than 1 to 3 does nothing.
        int i = 0;
        if (page == 1) {
            while (i < page1Icons.length) {
                bindItem(page1Icons[i], page1Labels[i], page1Items.get(i));
                i++;
            }
        } else if (page == 2) {
            while (i < page2Icons.length) {
                bindItem(page2Icons[i], page2Labels[i], page2Items.get(i));
                i++;
            }
        } else if (page == 3) {
            while (i < page3Icons.length) {
                bindItem(page3Icons[i], page3Labels[i], page3Items.get(i));
                i++;
            }
        }
    }

    public void onPageChangedHook(int page) {}

    /**
     * 页面切换方法
     */
    public void switchPage(int targetPage, boolean immediate, int slot) {
        // When immediate is true, the target page is shown and the others hidden at once. Otherwise
        // the change is animated from the page in layoutState.
        switch (targetPage) {
            case 1:
                // visibleItems is refilled from the target page's list whether or not the change
                // is immediate.
                visibleItems.clear();
                visibleItems.addAll(page1Items);
                if (immediate) {
                    page1Layout.setVisibility(View.VISIBLE);
                    page3Layout.setVisibility(View.GONE);
                    page2Layout.setVisibility(View.GONE);
                } else {
                    int currentState = layoutState;
                    // A return from page 3 uses page3AnimSlot and a return from page 2 uses
                    // page2AnimSlot. From page 1 nothing is animated.
                    if (currentState == 3) {
                        // The page being left zooms out while page 1 fades in, both at the
                        // service's animation speed.
                        ViewAnimations.zoomOut(page3Layout, service.getAnimSpeed(), page3AnimSlot);
                        ViewAnimations.fadeIn(page1Layout, service.getAnimSpeed(), page3AnimSlot);
                    } else if (currentState == 2) {
                        ViewAnimations.zoomOut(page2Layout, service.getAnimSpeed(), page2AnimSlot);
                        ViewAnimations.fadeIn(page1Layout, service.getAnimSpeed(), page2AnimSlot);
                    }
                }
                // Set after the transition, so the branch above still sees the page being left
                // through currentState.
                layoutState = 1;
                break;

            case 2:
                visibleItems.clear();
                visibleItems.addAll(page2Items);
                if (immediate) {
                    page1Layout.setVisibility(View.GONE);
                    page3Layout.setVisibility(View.GONE);
                    page2Layout.setVisibility(View.VISIBLE);
                } else {
                    int currentState = layoutState;
                    // Only a move from page 1 is animated: page 2 zooms in and page 1 is hidden at
                    // once.
                    if (currentState == 1) {
                        ViewAnimations.zoomIn(page2Layout, service.getAnimSpeed(), page2AnimSlot);
                        page1Layout.setVisibility(View.GONE);
                    }
                }
                layoutState = 2;
                break;

            case 3:
                visibleItems.clear();
                visibleItems.addAll(page3Items);
                if (immediate) {
                    page1Layout.setVisibility(View.GONE);
                    page3Layout.setVisibility(View.VISIBLE);
                    page2Layout.setVisibility(View.GONE);
                } else {
                    int currentState = layoutState;
                    // Both routes into page 3 use page3AnimSlot.
                    if (currentState == 1) {
                        // Page 3 zooms in, and the page it replaces is hidden at once rather than
                        // animated out.
                        ViewAnimations.zoomIn(page3Layout, service.getAnimSpeed(), page3AnimSlot);
                        page1Layout.setVisibility(View.GONE);
                    } else if (currentState == 2) {
                        ViewAnimations.zoomIn(page3Layout, service.getAnimSpeed(), page3AnimSlot);
                        page2Layout.setVisibility(View.GONE);
                    }
                }
                layoutState = 3;
                break;
        }
    }

    /**
     * 设置图标动画
     */
    public void setIconAnimating(ImageView imageView, boolean isRecording) {
        // Starting loads a new blink animation on each call and shows the active icon. Stopping
        // clears any running animation and restores the idle icon.
        if (isRecording) {
            imageView.startAnimation(AnimationUtils.loadAnimation(service, R.anim.recording_blink));
            imageView.setImageResource(R.drawable.ic_record_active);
        } else {
            imageView.clearAnimation();
            imageView.setImageResource(R.drawable.ic_record_idle);
        }
    }

    /**
     * The three ViewPager callbacks are empty, so page scrolling or selection does not change this
     * dialog's state.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    public void onMenuStart() {}

    public void onMenuStop() {}

    /**
     * Binds every page again from its list, for lists reloaded in place.
     */
    public void reloadMenu() {
        // Binds pages 1 and 2, then page 3, the same three pages bindViews refreshes.
        refreshPages1And2();
        refreshPage3();
    }
}
