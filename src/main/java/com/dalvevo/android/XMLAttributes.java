/*
 * Holds one process-wide set of UI styling values (sizes, ARGB colors, show/hide flags, app name
 * and logo), each starting from a field default that callers can overwrite through setters.
 * getInstance builds the single instance lazily. The constructor reads screen density, takes the
 * app label and a PNG of the app icon from PackageManager, then applies the last XmlConfig stored
 * as JSON in the "esdk.xml" preferences file through parseXml, and finally restores a saved user
 * logo path from the "esdk" file. saveXml, clearXml and loadXml share one lock around that
 * preferences file, and parseXml is the only shown path that feeds stored or fresh XML into this
 * instance.
 */
package com.dalvevo.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import core.XmlConfig;
import core.XmlParser;
import core.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so getInstance is the only shown way to obtain an object; every
 * caller reads and writes the same fields.
 */
public class XMLAttributes
{
    /**
     * Log tag for the data dump in parseXml; the constructor logs under its own literal tag
     * instead.
     */
    private static final String TAG = XMLAttributes.class.getSimpleName();

    /**
     * Preferences file that holds the serialized XmlConfig under the key "xml"; the user logo path
     * lives in the separate "esdk" file, so clearing one leaves the other untouched.
     */
    private final static
    String xmlPrefsName = "esdk.xml";

    /**
     * Kept from the first getInstance call and reused by saveXml, clearXml and loadXml, so it
     * lives as long as the singleton.
     */
    private Context context;
    /**
     * Written only inside getInstance while XMLAttributes.class is locked.
     */
    private static XMLAttributes instance = null;
    /**
     * After construction this is either PNG bytes of the app icon or a zero-length array, never
     * null, unless setLogoBytes later stores something else.
     */
    private byte[] logoBytes;
    /**
     * Empty string means no user logo (see hasUserLogo); it is also the fallback value when the
     * "userlogo" key is missing.
     */
    private String userLogo = "";



    /* Values */

    private int marginLeft = 18,
            marginRight = 12,
            itemHeight = 48,
            marginBottom = 100,
            cornerRadius = 12,
            itemWidth = 15,
            buttonPadding = 20,
            iconPadding = 18,
            labelPadding = 18,
            borderWidth = 3,
            minLines = 22,
            maxLines = 13,
            captionPadding = 60,
            textSize = 90,
            iconSize = 1,
            logoSize = 24,
            subtitleSize = 14,
            defaultSize = 60,
            headerSize = 16,
            captionSize = 13,
            gap = 18,
            paddingX = 16,
            paddingY = 30,
            appNameSize = 30,
            titleSize = 13;

    private float elevation = 4.0F;


    /* Colors */

    private int selectedColor = Color.parseColor("#ffffff"),
            separatorColor = Color.parseColor("#ffffff"),
            dividerColor = Color.parseColor("#e6444f"),
            shimmerColor = Color.parseColor("#d4dce4"),
            errorColor = Color.parseColor("#AA000000"),
            warningColor = Color.parseColor("#33000000"),
            successColor = Color.parseColor("#e6444f"),
            infoColor = Color.parseColor("#4c4f5f"),
            linkColor = Color.parseColor("#f3f3f7"),
            overlayColor = Color.parseColor("#456281"),
            hintColor = Color.parseColor("#456281"),
            disabledColor = Color.parseColor("#76c761"),
            pressedColor = Color.parseColor("#5bbcbd"),
            rowColor = Color.parseColor("#e4eaf1"),
            groupColor = Color.parseColor("#a4dcdc"),
            columnColor = Color.parseColor("#97bf0d"),
            panelColor = Color.parseColor("#3b5998"),
            cardColor = Color.parseColor("#3b5998"),
            footerColor = Color.parseColor("#5b6775"),
            headerColor = Color.parseColor("#5b6775"),
            menuColor = Color.parseColor("#e4eaf1"),
            tabColor = Color.parseColor("#858796"),
            toolbarColor = Color.parseColor("#858796"),
            statusColor = Color.parseColor("#858796"),
            dialogColor = Color.parseColor("#456281"),
            inputColor = Color.parseColor("#456281"),
            switchColor = Color.parseColor("#456281"),
            accentColor = Color.parseColor("#456281"),
            skipColor = Color.parseColor("#456281"),
            chipColor = Color.parseColor("#456281"),
            badgeColor = Color.parseColor("#456281"),
            rippleColor = Color.parseColor("#456281"),
            shimmerAltColor = Color.parseColor("#456281"),
            glowColor = Color.parseColor("#456281"),
            outlineColor = Color.parseColor("#456281"),
            maskColor = Color.parseColor("#456281"),
            tintColor = Color.parseColor("#456281"),
            gradientColor = Color.parseColor("#456281"),
            transparentColor = Color.parseColor("#99ffffff"),
            subduedColor = Color.parseColor("#f2f3f4"),
            mutedColor = Color.parseColor("#f2f3f4"),
            contrastColor = Color.parseColor("#f2f3f4"),
            highlightTextColor = Color.parseColor("#f2f3f4"),
            altBackgroundColor = Color.parseColor("#f2f3f4"),
            groupTintColor = Color.parseColor("#d4dce4"),
            rowAltColor = Color.parseColor("#d4dce4"),
            columnAltColor = Color.parseColor("#ffffff"),
            cellColor = Color.parseColor("#ffffff"),
            gridColor = Color.parseColor("#ffffff"),
            railColor = Color.parseColor("#ffffff"),
            thumbColor = Color.parseColor("#ffffff"),
            trackColor = Color.parseColor("#ffffff"),
            lineColor = Color.parseColor("#ffffff"),
            arrowColor = Color.parseColor("#ffffff"),
            checkColor = Color.parseColor("#ffffff"),
            radioColor = Color.parseColor("#ffffff"),
            spinnerColor = Color.parseColor("#ffffff"),
            tooltipColor = Color.parseColor("#ffffff"),
            loaderColor = Color.parseColor("#ffffff"),
            scrollColor = Color.parseColor("#ffffff"),
            searchColor = Color.parseColor("#44444f"),
            navColor = Color.parseColor("#66ffffff"),
            avatarColor = Color.parseColor("#44444f"),
            hoverColor = Color.parseColor("#99ffffff"),
            noticeColor = Color.parseColor("#858796"),
            emphasisColor = Color.parseColor("#858796"),
            noteColor = Color.parseColor("#858796"),
            frameColor = Color.parseColor("#456281"),
            frameAltColor = Color.parseColor("#858796"),
            ripplePressedColor = Color.parseColor("#858796"),
            skipAltColor = Color.parseColor("#44444f"),
            contrastValue = Color.parseColor("#44444f"),
            bannerColor = Color.parseColor("#44444f"),
            navAltColor = Color.parseColor("#44444f"),
            ribbonColor = Color.parseColor("#44444f"),
            stripeColor = Color.parseColor("#44444f"),
            borderAltColor = Color.parseColor("#44444f"),
            darkColor = Color.parseColor("#44444f"),
            lightColor = Color.parseColor("#44444f"),
            midColor = Color.parseColor("#44444f"),
            captionColor = Color.parseColor("#44444f"),
            titleColor = Color.parseColor("#44444f"),
            brandColor = Color.parseColor("#1abc9c"),
            primaryColor = Color.parseColor("#d4dce4"),
            secondaryColor = Color.parseColor("#44444f"),
            backgroundColor = 0,
            borderColor = Color.RED,
            textColor = Color.parseColor("#3b5998"),
            highlightColor = Color.parseColor("#99ffffff"),
            shadowColor = Color.parseColor("#858796"),
            fontColor = Color.parseColor("#FFFFFF"),
            labelColor = Color.parseColor("#FF44444f"),
            iconColor = Color.parseColor("#FFFFFFFF");


    /**
     * Stays 0 when the constructor can get neither Resources nor DisplayMetrics, so 0 means
     * density unknown.
     */
    private int densityDpi = 0;


    /* Flags */

    private boolean showLogoTextFlag = true,
            showTitleBarFlag = true,
            visibleFlag = true,
            fallbackFlag = false,
            enabledFlag = true,
            showToolbarFlag = true,
            showLogoFlag = true,
            showTitleFlag = true,
            showIconFlag = true,
            showBorderFlag = true,
            showShadowFlag = true,
            showDividerFlag = true,
            showHeaderFlag = true,
            showFooterFlag = true,
            showMenuFlag = true,
            showTabFlag = true;


    /* Strings */

    private String appName = "DemoStudio",
            xmlVersion = "0";


    //---- ANCHORS ----

    public enum Position {
        /**
         * The explicit index matches declaration order (TOP 0, CENTER 1, BOTTOM 2); getIndex
         * returns this stored value, so reordering the constants would not change it the way it
         * would change ordinal().
         */
        TOP(0),
        CENTER(1),
        BOTTOM(2);

        private final int index;

        private Position(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Instance monitor for the "esdk.xml" read and writes; it is distinct from the class monitor
     * getInstance uses, and parseXml and saveUserLogo do not take it.
     */
    private Object lock = new Object();


    //---- METHODS ----


    private XMLAttributes(Context context)
    {
        // Context used to access shared preferences.
        this.context = context;


        // DENSITY

        Resources resources = context.getResources();
        // Density is read first and independently of the package lookups, so a failure below does
        // not affect it.
        if (resources != null) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            if (metrics != null) densityDpi = metrics.densityDpi;
        }


        // DEFAULTS

        Drawable draw = null;
        // Stays null if the lookup throws; the label logic below is then skipped and the default
        // name is kept.
        ApplicationInfo applicationInfo = null;

        // Local that shadows the field; it is copied into the field only by setAppName further
        // down, after every fallback has been tried.
        String appName = "DemoStudio";
        // Stays empty when the lookup fails; because applicationInfo is then also null, the
        // comparison below never sees this empty value.
        String packageName = "";

        PackageManager packageManager = context.getPackageManager();

        // All three lookups share one try, so if the icon lookup throws NameNotFoundException the
        // other two never run and every local keeps its default.
        try {
            draw = packageManager.getApplicationIcon(context.getPackageName());
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            packageName = packageManager.getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (final PackageManager.NameNotFoundException e) {
            // The failure is only printed; construction goes on with "DemoStudio" and an empty
            // logo.
            e.printStackTrace();
        }

        if (applicationInfo != null) {
            // getApplicationLabel falls back to the package name when the manifest has no label,
            // which is why the result is compared with packageName next.
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
            // The comparison ignores case, so a real label that equals the package name, for
            // example "com.Example" against "com.example", also takes the launcher-activity path.
            if (appName.equalsIgnoreCase(packageName)) {
                // No label in the manifest: take the label of the launcher activity instead, if
                // there is one.
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity; appName then stays equal to the package name.
                ActivityInfo activityInfo = intent != null ? intent.resolveActivityInfo(packageManager, 0) : null;
                if (activityInfo != null) {
                    appName = activityInfo.loadLabel(packageManager).toString();
                    // Logged under the literal "TAGGING" rather than TAG.
                    Logger.log("TAGGING", "Application name not set in Manifest. "
                            + "Application name extracted to: " + appName);
                }
            }
        }

        Bitmap bitmapIcon;
        // Only bitmap icons can be encoded; any other icon leaves the logo empty.
        if (!(draw instanceof BitmapDrawable)) {
            // A zero-length array, not null, so getLogoBytes callers can test the length without a
            // null check.
            setLogoBytes(new byte[0]);
        }
        else {
            bitmapIcon = ((BitmapDrawable) draw).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmapIcon.compress(Bitmap.CompressFormat.PNG, 100, stream);
            setLogoBytes(stream.toByteArray());
        }

        // Derived defaults are stored before the saved XML is applied, so anything the parser
        // later writes through this instance takes precedence over them.
        setAppName(appName);

        // Apply the last stored XML, if any.
        XmlConfig xml = loadXml();
        // parseXml ignores a null result, so on a first launch, or after clearXml or a corrupt
        // stored value, the field defaults remain in force.
        parseXml(xml);


        // LOAD User Logo:

        SharedPreferences prefProfileLogo = context.getSharedPreferences("esdk",
                Context.MODE_PRIVATE);
        // Reads the key that saveUserLogo writes; with no saved value the current empty default is
        // kept.
        userLogo = prefProfileLogo.getString("userlogo", userLogo);
    }

    /**
     * Like every setter here, setPrimaryColor stores the ARGB int as given, with no range or alpha
     * check.
     */
    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    /**
     * The default of 0 is ARGB 0x00000000: alpha 0, so fully transparent.
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Defaults to Color.RED, opaque 0xFFFF0000, unlike the other colors, which start from parsed
     * hex strings.
     */
    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }


    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    //

    public void setMaskColor(int value) {
        this.maskColor = value;
    }

    public void setCardColor(int value) {
        this.cardColor = value;
    }

    public void setShimmerColor(int value) {
        this.shimmerColor = value;
    }

    public void setErrorColor(int value) {
        this.errorColor = value;
    }

    public void setChipColor(int value) {
        this.chipColor = value;
    }

    public void setHoverColor(int value) {
        this.hoverColor = value;
    }

    public void setCheckColor(int value) {
        this.checkColor = value;
    }

    public void setTooltipColor(int value) {
        this.tooltipColor = value;
    }

    public void setColumnColor(int value) {
        this.columnColor = value;
    }

    public void setOverlayColor(int value) {
        this.overlayColor = value;
    }

    public void setHintColor(int value) {
        this.hintColor = value;
    }

    public void setDisabledColor(int value) {
        this.disabledColor = value;
    }

    public void setPressedColor(int value) {
        this.pressedColor = value;
    }

    public void setDialogColor(int value) {
        this.dialogColor = value;
    }

    public void setInputColor(int value) {
        this.inputColor = value;
    }

    public void setSwitchColor(int value) {
        this.switchColor = value;
    }

    public void setAccentColor(int value) {
        this.accentColor = value;
    }

    public void setSkipColor(int value) {
        this.skipColor = value;
    }

    public void setGroupColor(int value) {
        this.groupColor = value;
    }

    public void setBadgeColor(int value) {
        this.badgeColor = value;
    }

    public void setRippleColor(int value) {
        this.rippleColor = value;
    }

    public void setShimmerAltColor(int value) {
        this.shimmerAltColor = value;
    }

    public void setGlowColor(int value) {
        this.glowColor = value;
    }

    public void setTitleColor(int value) {
        this.titleColor = value;
    }

    public void setSuccessColor(int value) {
        this.successColor = value;
    }

    public void setOutlineColor(int value) {
        this.outlineColor = value;
    }

    public void setSubduedColor(int value) {
        this.subduedColor = value;
    }

    public void setMutedColor(int value) {
        this.mutedColor = value;
    }

    public void setContrastColor(int value) {
        this.contrastColor = value;
    }

    public void setHighlightTextColor(int value) {
        this.highlightTextColor = value;
    }

    public void setTabColor(int value) {
        this.tabColor = value;
    }

    public void setAltBackgroundColor(int value) {
        this.altBackgroundColor = value;
    }

    public void setColumnAltColor(int value) {
        this.columnAltColor = value;
    }

    public void setWarningColor(int value) {
        this.warningColor = value;
    }

    public void setCellColor(int value) {
        this.cellColor = value;
    }

    public void setGridColor(int value) {
        this.gridColor = value;
    }

    public void setRailColor(int value) {
        this.railColor = value;
    }

    public void setThumbColor(int value) {
        this.thumbColor = value;
    }

    public void setSpinnerColor(int value) {
        this.spinnerColor = value;
    }

    public void setTrackColor(int value) {
        this.trackColor = value;
    }

    public void setMenuColor(int value) {
        this.menuColor = value;
    }

    public void setSkipAltColor(int value) {
        this.skipAltColor = value;
    }

    public void setContrastValue(int value) {
        this.contrastValue = value;
    }

    public void setBannerColor(int value) {
        this.bannerColor = value;
    }

    public void setNavAltColor(int value) {
        this.navAltColor = value;
    }

    public void setRipplePressedColor(int value) {
        this.ripplePressedColor = value;
    }

    public void setMidColor(int value) {
        this.midColor = value;
    }

    public void setLineColor(int value) {
        this.lineColor = value;
    }

    public void setRibbonColor(int value) {
        this.ribbonColor = value;
    }

    public void setArrowColor(int value) {
        this.arrowColor = value;
    }

    public void setScrollColor(int value) {
        this.scrollColor = value;
    }

    public void setStripeColor(int value) {
        this.stripeColor = value;
    }

    public void setBorderAltColor(int value) {
        this.borderAltColor = value;
    }

    public void setSearchColor(int value) {
        this.searchColor = value;
    }

    public void setDarkColor(int value) {
        this.darkColor = value;
    }

    public void setLightColor(int value) {
        this.lightColor = value;
    }

    public void setGradientColor(int value) {
        this.gradientColor = value;
    }

    public void setLoaderColor(int value) {
        this.loaderColor = value;
    }

    public void setNoticeColor(int value) {
        this.noticeColor = value;
    }

    public void setEmphasisColor(int value) {
        this.emphasisColor = value;
    }

    public void setNavColor(int value) {
        this.navColor = value;
    }

    public void setFrameAltColor(int value) {
        this.frameAltColor = value;
    }

    public void setTransparentColor(int value) {
        this.transparentColor = value;
    }

    public void setCaptionColor(int value) {
        this.captionColor = value;
    }

    public void setNoteColor(int value) {
        this.noteColor = value;
    }

    public void setToolbarColor(int value) {
        this.toolbarColor = value;
    }

    public void setAvatarColor(int value) {
        this.avatarColor = value;
    }

    public void setFrameColor(int value) {
        this.frameColor = value;
    }

    public void setRadioColor(int value) {
        this.radioColor = value;
    }

    public void setRowColor(int value) {
        this.rowColor = value;
    }

    public void setFooterColor(int value) {
        this.footerColor = value;
    }

    public void setHeaderColor(int value) {
        this.headerColor = value;
    }

    public void setPanelColor(int value) {
        this.panelColor = value;
    }

    public void setDividerColor(int value) {
        this.dividerColor = value;
    }

    public void setRowAltColor(int value) {
        this.rowAltColor = value;
    }

    public void setGroupTintColor(int value) {
        this.groupTintColor = value;
    }

    public void setTintColor(int value) {
        this.tintColor = value;
    }

    public void setLinkColor(int value) {
        this.linkColor = value;
    }

    public void setInfoColor(int value) {
        this.infoColor = value;
    }

    public void setStatusColor(int value) {
        this.statusColor = value;
    }

    public int getButtonPadding() {
        return buttonPadding;
    }

    public int getIconPadding() {
        return iconPadding;
    }

    public int getLabelPadding() {
        return labelPadding;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Default "#99ffffff" is white with alpha 0x99 = 153 of 255, about 60 percent opaque.
     */
    public int getTransparentColor() {
        return transparentColor;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    /**
     * Sizes and paddings are plain ints returned as stored; the code here applies no density
     * conversion to them, even though densityDpi is read in the constructor.
     */
    public int getItemHeight() {
        return itemHeight;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getIconSize() {
        return iconSize;
    }

    public int getLogoSize() {
        return logoSize;
    }

    public int getSubtitleSize() {
        return subtitleSize;
    }

    public int getCaptionSize() {
        return captionSize;
    }

    public int getSkipAltColor() {
        return skipAltColor;
    }

    public int getDarkColor() {
        return darkColor;
    }

    public int getNoticeColor() {
        return noticeColor;
    }

    public int getCardColor() {
        return cardColor;
    }

    public int getHeaderColor() {
        return headerColor;
    }

    public int getFooterColor() {
        return footerColor;
    }

    public int getArrowColor() {
        return arrowColor;
    }

    public int getHoverColor() {
        return hoverColor;
    }

    public int getSpinnerColor() {
        return spinnerColor;
    }

    public int getScrollColor() {
        return scrollColor;
    }

    public int getRibbonColor() {
        return ribbonColor;
    }

    public int getFrameColor() {
        return frameColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public int getSeparatorColor() {
        return separatorColor;
    }

    public int getLightColor() {
        return lightColor;
    }

    public int getCaptionColor() {
        return captionColor;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public int getRadioColor() {
        return radioColor;
    }

    public int getCellColor() {
        return cellColor;
    }

    public int getCheckColor() {
        return checkColor;
    }

    public int getStatusColor() {
        return statusColor;
    }

    /**
     * Default "#AA000000" is black with alpha 0xAA = 170 of 255; the eight-digit form that
     * Color.parseColor accepts puts alpha first.
     */
    public int getErrorColor() {
        return errorColor;
    }

    public int getLoaderColor() {
        return loaderColor;
    }

    public int getGradientColor() {
        return gradientColor;
    }

    public int getWarningColor() {
        return warningColor;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getRailColor() {
        return railColor;
    }

    public int getGlowColor() {
        return glowColor;
    }

    public int getShimmerColor() {
        return shimmerColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getChipColor() {
        return chipColor;
    }

    public int getTintColor() {
        return tintColor;
    }

    public int getNavColor() {
        return navColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public int getGroupColor() {
        return groupColor;
    }

    public int getEmphasisColor() {
        return emphasisColor;
    }

    public int getNavAltColor() {
        return navAltColor;
    }

    public int getContrastValue() {
        return contrastValue;
    }

    public int getBannerColor() {
        return bannerColor;
    }

    public int getDialogColor() {
        return dialogColor;
    }

    public int getInputColor() {
        return inputColor;
    }

    public int getSwitchColor() {
        return switchColor;
    }

    public int getColumnColor() {
        return columnColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getSubduedColor() {
        return subduedColor;
    }

    public int getMutedColor() {
        return mutedColor;
    }

    public int getContrastColor() {
        return contrastColor;
    }

    public int getAltBackgroundColor() {
        return altBackgroundColor;
    }

    public int getHintColor() {
        return hintColor;
    }

    public int getDisabledColor() {
        return disabledColor;
    }

    public int getPressedColor() {
        return pressedColor;
    }

    /**
     * Returns the same field as getGridColor, so setGridColor changes both results.
     */
    public int getGridBackgroundColor() {
        return gridColor;
    }

    public int getThumbColor() {
        return thumbColor;
    }

    public int getRipplePressedColor() {
        return ripplePressedColor;
    }

    public int getFrameAltColor() {
        return frameAltColor;
    }

    public int getRowColor() {
        return rowColor;
    }

    public int getMidColor() {
        return midColor;
    }

    public int getRowAltColor() {
        return rowAltColor;
    }

    public int getSkipColor() {
        return skipColor;
    }

    public int getStripeColor() {
        return stripeColor;
    }

    public int getNoteColor() {
        return noteColor;
    }

    public int getTrackColor() {
        return trackColor;
    }

    public int getColumnAltColor() {
        return columnAltColor;
    }

    public int getBorderAltColor() {
        return borderAltColor;
    }

    public int getBadgeColor() {
        return badgeColor;
    }

    public int getGroupTintColor() {
        return groupTintColor;
    }

    public int getRippleColor() {
        return rippleColor;
    }

    public int getToolbarColor() {
        return toolbarColor;
    }

    public int getHighlightTextColor() {
        return highlightTextColor;
    }

    public int getShimmerAltColor() {
        return shimmerAltColor;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public int getTabColor() {
        return tabColor;
    }

    public int getSearchColor() {
        return searchColor;
    }

    public int getMenuColor() {
        return menuColor;
    }

    public int getAvatarColor() {
        return avatarColor;
    }

    public int getPanelColor() {
        return panelColor;
    }

    public int getInfoColor() {
        return infoColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public int getTooltipColor() {
        return tooltipColor;
    }

    public int getBrandColor() {
        return brandColor;
    }

    /**
     * A static synchronized method already holds the XMLAttributes.class monitor, so the inner
     * synchronized block re-enters that same monitor. Only the first caller's context is used;
     * later contexts are ignored once the instance exists.
     */
    public static synchronized XMLAttributes getInstance(Context context) {
        if (instance == null) {
            synchronized (XMLAttributes.class) {
                if (instance == null) {
                    instance = new XMLAttributes(context);
                }
            }
        }
        return instance;
    }

    /**
     * Applies one XmlConfig: a null argument does nothing, and otherwise its data string is
     * encoded as UTF-8 and streamed to an XmlParser built with this instance. Only an IOException
     * is caught; other runtime exceptions reach the caller.
     */
    public void parseXml(XmlConfig xml) {
        if (xml != null) {
            try {
                XmlParser xmlParser = new XmlParser(this);
                String data = xml.getData();
                // Logs the full configuration text on every call, including the one made from the
                // constructor.
                Logger.log(TAG, "data: " + data);
                InputStream stream = new ByteArrayInputStream(data.getBytes(Charset.forName("UTF-8")));
                xmlParser.parse(stream);
                // Updated only after parse returns normally, so a parse that throws IOException
                // leaves the previous version in place.
                xmlVersion = xml.getVersion();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Persists the config without applying it: only xmlVersion changes now, and the stored copy is
     * parsed the next time an instance is constructed, which happens once per process. Callers who
     * want the values active immediately must also call parseXml. xml must be non-null, since
     * getVersion is called on it first.
     */
    public void saveXml(XmlConfig xml) {
        synchronized (lock) {
            xmlVersion = xml.getVersion();
            SharedPreferences prefs = context.getSharedPreferences(xmlPrefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // String.valueOf uses the toJson result's toString, which is the text that loadXml
            // turns back into a JSONObject.
            editor.putString("xml", String.valueOf(XmlConfig.toJson(xml)));
            // commit writes synchronously and blocks while the lock is held; its boolean result is
            // not checked.
            editor.commit();
        }
    }

    /**
     * Removes only the stored copy; the fields and xmlVersion already applied to this instance
     * keep their current values.
     */
    public void clearXml() {
        synchronized (lock) {
            SharedPreferences prefs = context.getSharedPreferences(xmlPrefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Putting null for a key has the same effect as removing it, so a later getString
            // returns the "" default and loadXml yields null.
            editor.putString("xml", null);
            editor.commit();
        }
    }

    /**
     * Returns null when nothing is stored, when the stored string is empty, or when it is not
     * valid JSON (the JSONException is printed and swallowed); otherwise returns whatever
     * XmlConfig.fromJson builds.
     */
    public XmlConfig loadXml() {
        XmlConfig xml = null;
        synchronized (lock) {
            SharedPreferences prefs;
            prefs = context.getSharedPreferences(xmlPrefsName, Context.MODE_PRIVATE);
            try {
                // The "" default makes a missing key take the same path as an empty value.
                String data = prefs.getString("xml", "");
                if (data != null && !data.isEmpty()) {
                    xml = XmlConfig.fromJson(new JSONObject(data));
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        return xml;
    }

    /**
     * Returns the stored array itself, so a caller that changes its bytes changes what later
     * callers see.
     */
    public byte[] getLogoBytes() {
        return this.logoBytes;
    }

    public void setLogoBytes(byte[] bytes) {
        this.logoBytes = bytes;
    }

    public String getUserLogo() {
        return this.userLogo;
    }

    /**
     * Returns a boxed Boolean that is true exactly when the path string is non-empty.
     */
    public Boolean hasUserLogo() {
        if (userLogo.isEmpty())
            return false;
        else
            return true;
    }

    /**
     * Updates the field first and then commits the path under "userlogo" in "esdk", the key the
     * constructor reads back. It uses the ctx argument rather than the stored context and does not
     * take the lock.
     */
    public void saveUserLogo(Context ctx, String picturePath) {
        userLogo = picturePath;
        SharedPreferences prefProfileLogo = ctx.getSharedPreferences("esdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefProfileLogo.edit();
        // An empty path stores "" and makes hasUserLogo report false from then on.
        editor.putString("userlogo", picturePath);
        editor.commit();
    }

    public int getLabelColor() {
        return labelColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public int getGap() {
        return gap;
    }

    public int getPaddingY() {
        return paddingY;
    }

    public int getAppNameSize() {
        return appNameSize;
    }

    public int getPaddingX() {
        return paddingX;
    }

    /**
     * Holds the label resolved in the constructor, the package name when no label or launcher
     * activity label was found, or "DemoStudio" when the package lookup failed, unless setAppName
     * replaced it.
     */
    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isFallbackFlag() {
        return fallbackFlag;
    }

    public int getFontColor() {
        return fontColor;
    }

    public boolean isShowLogoFlag() {
        return showLogoFlag;
    }

    public boolean isShowTitleFlag() {
        return showTitleFlag;
    }

    public boolean isShowIconFlag() {
        return showIconFlag;
    }

    public boolean isShowBorderFlag() {
        return showBorderFlag;
    }

    public boolean isShowShadowFlag() {
        return showShadowFlag;
    }

    public boolean isShowDividerFlag() {
        return showDividerFlag;
    }

    public boolean isShowHeaderFlag() {
        return showHeaderFlag;
    }

    public boolean isShowFooterFlag() {
        return showFooterFlag;
    }

    public boolean isShowMenuFlag() {
        return showMenuFlag;
    }

    public boolean isShowTabFlag() {
        return showTabFlag;
    }

    /**
     * "0" until parseXml completes or saveXml runs; clearXml does not reset it.
     */
    public String getXmlVersion() {
        return xmlVersion;
    }

    public boolean isShowToolbarFlag() {
        return showToolbarFlag;
    }

    public int getSuccessColor() {
        return successColor;
    }

    public int getMinLines() {
        return minLines;
    }

    public int getMaxLines() {
        return maxLines;
    }

    /* Header, dialog and button looks (settable from the server XML like the values above) */

    private int headerTextColor = Color.parseColor("#FFFFFF"),
            settingsIconColor = Color.parseColor("#FFFFFF"),
            inactiveColor = Color.parseColor("#44444f"),
            cancelColor = Color.parseColor("#1abc9c"),
            confirmColor = Color.parseColor("#858796"),
            retryColor = Color.parseColor("#FFFFFF"),
            visitedColor = Color.parseColor("#FFFFFF"),
            marginTopBottom = 8;

    private boolean closeIcon = false;

    /**
     * These inline accessors follow the same pattern as the ones above: the getter returns the
     * field as stored and the setter overwrites it.
     */
    public int getHeaderTextColor() { return headerTextColor; }
    public void setHeaderTextColor(int color) { headerTextColor = color; }

    public int getSettingsIconColor() { return settingsIconColor; }
    public void setSettingsIconColor(int color) { settingsIconColor = color; }

    /** Background of the SDK's dialogs. */
    public int getInactiveColor() { return inactiveColor; }
    public void setInactiveColor(int color) { inactiveColor = color; }

    public int getCancelColor() { return cancelColor; }
    public void setCancelColor(int color) { cancelColor = color; }

    public int getConfirmColor() { return confirmColor; }
    public void setConfirmColor(int color) { confirmColor = color; }

    public int getRetryColor() { return retryColor; }
    public void setRetryColor(int color) { retryColor = color; }

    public int getVisitedColor() { return visitedColor; }
    public void setVisitedColor(int color) { visitedColor = color; }

    /** Top and bottom margin of the header logo, in dp. */
    public int getMarginTopBottom() { return marginTopBottom; }
    public void setMarginTopBottom(int dp) { marginTopBottom = dp; }

    /**
     * False by default; only setCloseIcon changes it in the shown code.
     */
    public boolean hasCloseIcon() { return closeIcon; }
    public void setCloseIcon(boolean closeIcon) { this.closeIcon = closeIcon; }
}
