/*
 * Builds a horizontal row of equal-width icon buttons, one per supplied menu item, and routes each
 * button's click to a QuickActionListener method chosen by the item's id. The constructors go
 * through init, which stores the listener, the spam flag, the search and a copy of the items and
 * reads the client config. It then calls setView to create the buttons. setView picks each
 * button's icon, click handler and text color from the id and whether the row is in spam style.
 * setSpamIcons rebuilds the buttons in spam style, and the block button is dimmed when the current
 * call's number is already in the block list.
 */
package com.dalvevo.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import core.BlockList;
import core.ViewUtils;
import core.AnimCompat;
import core.ConfigProvider;
import core.StatsEvent;
import core.Logger;
import core.MenuItem2;

import com.dalvevo.analytics.ESDKStatsReceiver;
import com.dalvevo.android.ClientConfig;
import com.dalvevo.android.XMLAttributes;
import com.dalvevo.android.ui.views.SvgFontView;
import com.dalvevo.data.Search;

import java.util.ArrayList;

/**
 * Row of quick action icon buttons
 */
public class QuickActionView extends LinearLayout {

    /**
     * Item ids matched against MenuItem2.getId() in setView; each one decides the icon, the
     * listener method a click calls and the text color of its button.
     */
    public static final int MENU_CALL = 0;
    public static final int MENU_SMS = 1;
    public static final int MENU_SAVE = 2;
    public static final int MENU_EDIT = 3;
    public static final int MENU_BLOCK = 4;

    /**
     * Ids 5 to 8 are the WIC variants: their clicks are ignored while cfg reports WIC disabled,
     * and each accepted click also broadcasts a stats event.
     */
    public static final int MENU_WIC_SMS = 5;
    public static final int MENU_WIC_MUTE = 6;
    public static final int MENU_WIC_REMINDER = 7;
    public static final int MENU_WIC_HANGUP = 8;

    /**
     * setView calls these only when the listener isn't null; there is no separate WIC SMS method,
     * as MENU_WIC_SMS reuses onSms.
     */
    public interface QuickActionListener {
        void onCall();

        void onSms();

        void onSave();

        void onEdit();

        /**
         * Receives the clicked block button itself, so the listener can update that very view.
         */
        void onBlock(SvgFontView tb);

        // WIC items
        void onWicMute();

        void onWicHangup();

        void onWicReminder();
    }

    /**
     * Overwritten on every pass of the setView loop, so after a build it holds the rightmost
     * button, or null if no button was ever built.
     */
    private SvgFontView svgFontView;
    private QuickActionListener quickActionListener;
    private Context context;
    /**
     * Private copy of the caller's items: later changes to the caller's list don't change the row,
     * though the item objects themselves are shared.
     */
    private ArrayList<MenuItem2> menuList = new ArrayList<MenuItem2>();
    private ClientConfig cfg;
    /**
     * Chooses the row background in init and the button backgrounds and text colors in setView.
     */
    private boolean isSpam = false;
    /**
     * Null makes the block check in setView use the raw phone number as the key instead of one
     * built from this search.
     */
    private Search search;

    /**
     * Takes an explicit spam flag; the other constructor always passes false.
     */
    public QuickActionView(Context context, ArrayList<MenuItem2> menuList, QuickActionListener callback, boolean isSpam, Search search) {
        super(context);

        init(context, menuList, search, callback, isSpam);
    }

    public QuickActionView(Context context, ArrayList<MenuItem2> menuList, Search search, QuickActionListener callback) {
        super(context);

        init(context, menuList, search, callback, false);
    }

    /**
     * Order matters: every field, the copied list and cfg must be set before setView runs, because
     * it reads all of them while building the buttons.
     */
    private void init(Context context, ArrayList<MenuItem2> menuList, Search search, QuickActionListener callback, boolean isSpam) {
        this.context = context;
        this.quickActionListener = callback;
        this.isSpam = isSpam;
        this.search = search;
        // The row is 2 dp taller than each button. For example, an item height of 48 gives a 50 dp
        // row around 48 dp buttons.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(XMLAttributes.getInstance(context).getItemHeight() + 2, context)));
        setOrientation(HORIZONTAL);
        // Spam rows use the status color and others the shimmer color; setSpamIcons later rebuilds
        // only the buttons and leaves this background unchanged.
        if (isSpam)
            setBackgroundColor(XMLAttributes.getInstance(context).getStatusColor());
        else
            setBackgroundColor(XMLAttributes.getInstance(context).getShimmerColor());

        this.menuList.clear();
        // addAll throws NullPointerException on a null list, so callers must pass a list; an empty
        // one leaves the row without buttons.
        this.menuList.addAll(menuList);

        // Read once here; the WIC click handlers test this same object each time they are clicked.
        cfg = ConfigProvider.getInstance(context).getConfig();
        setView();
    }

    /**
     * Only stores the flag: buttons already built keep their colors until setView runs again, for
     * example through setSpamIcons.
     */
    public void setIsSpam(boolean isSpam){
        this.isSpam = isSpam;
    }

    /**
     * removeAllViews must come first, otherwise setView would append a second set of buttons
     * beside the old ones.
     */
    public void setSpamIcons(){
        this.isSpam = true;

        removeAllViews();
        setView();
    }

    /**
     * Creates one button per menu item in list order, styles it, wires its click and adds it to
     * this row.
     */
    private void setView() {

        for (final MenuItem2 mi : menuList) {
            svgFontView = new SvgFontView(context);
            // Width 0 with weight 1 makes the buttons share the row's width equally; with three
            // items each gets a third.
            LayoutParams voLayoutParams = new LayoutParams(0, ViewUtils.dpToPx(XMLAttributes.getInstance(context).getItemHeight(), context), 1.0f);
            svgFontView.setLayoutParams(voLayoutParams);
            svgFontView.setClickable(true);
            // The item id is stored as the view tag, so a button can be matched back to its item.
            svgFontView.setTag(mi.getId());
            svgFontView.setSize(30);
            svgFontView.setGravity(Gravity.CENTER);
            // The ripple color follows the same spam choice as the row background, at 80% alpha.
            if (isSpam)
                ViewUtils.setBackground(svgFontView, ViewUtils.createRipple(ViewUtils.adjustAlpha(XMLAttributes.getInstance(context).getStatusColor(), 0.8f), 0));
            else
                ViewUtils.setBackground(svgFontView, ViewUtils.createRipple(ViewUtils.adjustAlpha(XMLAttributes.getInstance(context).getShimmerColor(), 0.8f), 0));
            Logger.log("QAV", "setView() isSpam = " + isSpam);

            // An id outside 0 to 8 matches no case: the button still gets its layout, background
            // and ripple and is added, but without an icon, click listener or text color set here.
            switch (mi.getId()) {
                case MENU_CALL:
                    svgFontView.setIcon("\ue91b");
                    svgFontView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (quickActionListener != null) {
                                quickActionListener.onCall();
                            }
                        }
                    });
                    // In spam rows the two fixed strings compared here differ, so the separator
                    // color is used; non-spam rows get the glow color. The same choice repeats for
                    // every item except hangup.
                    if (isSpam){
                        if ("esdk".equalsIgnoreCase("cia"))
                            svgFontView.setTextColor(XMLAttributes.getInstance(context).getGlowColor());
                        else
                            svgFontView.setTextColor(XMLAttributes.getInstance(context).getSeparatorColor());
                    }
                    else
                        svgFontView.setTextColor(XMLAttributes.getInstance(context).getGlowColor());
                    break;
                case MENU_SMS:
                    svgFontView.setIcon("\ue91d");
                    svgFontView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (quickActionListener != null) {
                                quickActionListener.onSms();
                            }
                        }
                    });
                    if (isSpam){
                        if ("esdk".equalsIgnoreCase("cia"))
                            svgFontView.setTextColor(XMLAttributes.getInstance(context).getGlowColor());
                        else
                            svgFontView.setTextColor(XMLAttributes.getInstance(context).getSeparatorColor());
                    }
                    else
                        svgFontView.setTextColor(XMLAttributes.getInstance(context).getGlowColor());
                    break;
                case MENU_SAVE:
                    svgFontView.setIcon("\ue921");
                    svgFontView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (quickActionListener != null) {
                                quickActionListener.onSave();
                            }
                        }
                    });
                    if (isSpam){
                        if ("esdk".equalsIgnoreCase("cia"))
                            svgFontView.setTextColor(XMLAttributes.getInstance(context).getGlowColor());
                        else
                            svgFontView.setTextColor(XMLAttributes.getInstance(context).getSeparatorColor());
                    }
                    else
                        svgFontView.setTextColor(XMLAttributes.getInstance(context).getGlowColor());
                    break;
                case MENU_EDIT:
                    svgFontView.setIcon("\ue920");
                    svgFontView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (quickActionListener != null) {
                                quickActionListener.onEdit();
                            }
                        }
                    });
                    if (isSpam){
                        if ("esdk".equalsIgnoreCase("cia"))
                            svgFontView.setTextColor(XMLAttributes.getInstance(context).getGlowColor());
                        else
                            svgFontView.setTextColor(XMLAttributes.getInstance(context).getSeparatorColor());
                    }
                    else
                        svgFontView.setTextColor(XMLAttributes.getInstance(context).getGlowColor());
                    break;
                case MENU_BLOCK:
                    svgFontView.setIcon("\ue92e");
                    svgFontView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (quickActionListener != null){
                                quickActionListener.onBlock((SvgFontView) v);
                            }
                        }
                    });
                    if (isSpam){
                        if ("esdk".equalsIgnoreCase("cia"))
                            svgFontView.setTextColor(XMLAttributes.getInstance(context).getGlowColor());
                        else
                            svgFontView.setTextColor(XMLAttributes.getInstance(context).getSeparatorColor());
                    }
                    else
                        svgFontView.setTextColor(XMLAttributes.getInstance(context).getGlowColor());

                    // The blocked state is read only while the button is built; blocking or
                    // unblocking afterwards doesn't change this dimming until setView runs again.
                    BlockList bi = ConfigProvider.getInstance(context).getBlockList();
                    boolean isBlocked = false;

                    // With a search, the key comes from buildBlockKey over the current call's
                    // phone number and that search; without one, the phone number itself is looked
                    // up.
                    if (search != null)
                        isBlocked = bi.getNumbers().containsKey(ViewUtils.buildBlockKey(context, ConfigProvider.getInstance(context).getCallInfo().getPhoneNumber(), search));
                    else
                        isBlocked = bi.getNumbers().containsKey(ConfigProvider.getInstance(context).getCallInfo().getPhoneNumber());
                    Logger.log("QuickActionView", "isBlocked = " + isBlocked + ",        phoneNo = " + ConfigProvider.getInstance(context).getCallInfo().getPhoneNumber());
                    // Dim the block icon when the current number is already blocked
                    if (isBlocked) {
                        // Blocked numbers show at half opacity and others at full; AnimCompat
                        // animates the change where supported, otherwise the alpha is set at once.
                        if (AnimCompat.supported) {
                            AnimCompat.animate(svgFontView).alpha(.5f);
                        } else {
                            svgFontView.setAlpha(.5f);
                        }
                    } else {
                        if (AnimCompat.supported) {
                            AnimCompat.animate(svgFontView).alpha(1.f);
                        } else {
                            svgFontView.setAlpha(1.f);
                        }
                    }
                    break;
                case MENU_WIC_SMS:
                    svgFontView.setIcon("\ue91d");
                    svgFontView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // WIC disabled is checked at click time, so a click while disabled
                            // triggers neither the listener nor the stats broadcast; the event is
                            // sent only after the listener returns.
                            if (quickActionListener != null && !cfg.isWicDisabled()) {
                                quickActionListener.onSms();
                                ESDKStatsReceiver.broadcastWicClick(context, StatsEvent.WIC_SMS_CLICK);
                            }
                        }
                    });
                    if (isSpam){
                        if ("esdk".equalsIgnoreCase("cia"))
                            svgFontView.setTextColor(XMLAttributes.getInstance(context).getGlowColor());
                        else
                            svgFontView.setTextColor(XMLAttributes.getInstance(context).getSeparatorColor());
                    }
                    else
                        svgFontView.setTextColor(XMLAttributes.getInstance(context).getGlowColor());
                    break;
                case MENU_WIC_MUTE:
                    svgFontView.setIcon("\ue91e");
                    svgFontView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (quickActionListener != null && !cfg.isWicDisabled()) {
                                quickActionListener.onWicMute();
                                ESDKStatsReceiver.broadcastWicClick(context, StatsEvent.WIC_MUTE_CLICK);
                            }
                        }
                    });
                    if (isSpam){
                        if ("esdk".equalsIgnoreCase("cia"))
                            svgFontView.setTextColor(XMLAttributes.getInstance(context).getGlowColor());
                        else
                            svgFontView.setTextColor(XMLAttributes.getInstance(context).getSeparatorColor());
                    }
                    else
                        svgFontView.setTextColor(XMLAttributes.getInstance(context).getGlowColor());
                    break;
                case MENU_WIC_REMINDER:
                    svgFontView.setIcon("\ue91f");
                    svgFontView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (quickActionListener != null && !cfg.isWicDisabled()) {
                                quickActionListener.onWicReminder();
                                ESDKStatsReceiver.broadcastWicClick(context, StatsEvent.WIC_REMINDER_CLICK);
                            }
                        }
                    });
                    if (isSpam){
                        if ("esdk".equalsIgnoreCase("cia"))
                            svgFontView.setTextColor(XMLAttributes.getInstance(context).getGlowColor());
                        else
                            svgFontView.setTextColor(XMLAttributes.getInstance(context).getSeparatorColor());
                    }
                    else
                        svgFontView.setTextColor(XMLAttributes.getInstance(context).getGlowColor());
                    break;
                case MENU_WIC_HANGUP:
                    svgFontView.setIcon("\ue91c");
                    svgFontView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (quickActionListener != null && !cfg.isWicDisabled()) {
                                quickActionListener.onWicHangup();
                                ESDKStatsReceiver.broadcastWicClick(context, StatsEvent.WIC_HANGUP_CLICK);
                            }
                        }
                    });
                    // The hangup button always uses the border color, whether the row is in spam
                    // style or not.
                    svgFontView.setTextColor(XMLAttributes.getInstance(context).getBorderColor());
                    break;
            }

            // The item is given its button only after the icon, listener and colors are set.
            mi.bindView(svgFontView);

            ViewUtils.applyRipple(context, svgFontView, true);

            // Buttons are added in list order, so the first item ends up leftmost.
            addView(svgFontView);
        }

    }

    /**
     * Returns only the last built button, not the whole row; it is null when the item list was
     * empty.
     */
    public SvgFontView getSvgFontView() {
        return svgFontView;
    }
}
