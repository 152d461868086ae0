/*
 * Builds a fixed-height horizontal header bar in code and wires its click actions. The constructor
 * stores the caller's mode flags, then calls init, which lays out children left to right: an
 * optional branding icon or logo, a title that fills the remaining width, a settings icon, and an
 * optional close icon. Which children appear depends on the CIA, search and manual-search flags
 * and on settings read from XMLAttributes. Tapping settings records a stats event, then either
 * sends a broadcast or opens SettingsActivity. Logo taps go to IconBackListener. A settings screen
 * calls addSettingsStyle after construction to swap the icons for a save label.
 */
package com.dalvevo.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.ConfigProvider;
import core.Logger;
import core.StatsEvent;
import core.StringResources;
import core.ViewUtils;

import com.dalvevo.analytics.ESDKStatsReceiver;
import com.dalvevo.android.ClientConfig;
import com.dalvevo.android.XMLAttributes;
import com.dalvevo.android.ad.interfaces.OnClickInterface;
import com.dalvevo.android.ui.views.HeaderViewAttr;
import com.dalvevo.android.ui.views.SvgFontView;

/**
 * A view that represents a custom header view
 *
 */
public class HeaderView extends LinearLayout {

    /**
     * Used both as the log tag and, through setTag in init, as this view's tag, so the header can
     * be located with findViewWithTag.
     */
    private static final String TAG = HeaderView.class.getSimpleName();

    private ImageView mCloseIcon;

    private SvgFontView mSettingsIcon;

    private TextView mSave;

    Context mContext;

    private boolean manualSearch = false;
    /**
     * Supplies the text style and size used for the title in init and for the save label in
     * addSettingsStyle. The title reads them during construction, so changes made through
     * getHeaderViewAttr afterwards only reach the save label.
     */
    private HeaderViewAttr headerViewAttr = new HeaderViewAttr();

    private OnClickInterface callback;

    LayoutParams settingsParams;
    /**
     * Assigned only when XMLAttributes enables the close icon; it is read only under that same
     * check.
     */
    LayoutParams closeParams;

	private boolean isCia = false;

	private boolean isSearchSrc = false;

	private boolean isUnknown = false;

	private IconBackListener iconBackListener;

	/**
	 * Counts logo taps while debug mode is enabled and returns to zero each time the unlock
	 * callback fires.
	 */
	private int debugCounter = 0;

	/**
     * Public constructor.
     *
     * @param context     Context of the application.
     * @param attrs       Attribute set.
     * @param isSetHeader Whether header is for settings - creates the save label.
     * @param isCIA       Whether the header is for CIA.
     */
    public HeaderView(Context context, AttributeSet attrs, boolean isSetHeader, boolean isCIA, boolean isFromSearch, boolean isFromManualSearch, ImageView headerIcon, boolean isUnknownCaller, IconBackListener iconBackListener) {
        // The flags must be stored before init runs, because init branches on them and its click
        // listeners read them later.
        super(context, attrs);
        mContext = context;
        isCia = isCIA;
	    isSearchSrc=isFromSearch;
        manualSearch = isFromManualSearch;
	    isUnknown=isUnknownCaller;
	    this.iconBackListener = iconBackListener;
	    init(context, isSetHeader, headerIcon);
    }

    /**
     * Initialization of the header view layout.
     * This method is used for different settings of the layout.
     *
     * @param context Context of the application.
     */
    private void init(Context context, boolean isSetHeader, final ImageView logo) {
        mContext = context;
	    setTag(TAG);

        // Converts dp to whole pixels, rounding up. For example, 48 dp at density 2.0 gives 96 px,
        // and at density 1.33 gives 63.84, rounded up to 64 px. With a null context every size
        // falls back to 0.
        final int HEADER_HEIGHT
                                      = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                                                                                  context.getResources().getDisplayMetrics())) : 0;


	    final int ICON_SIZE           = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
	                                                                              context.getResources().getDisplayMetrics())) : 0;
        final int ICONS_PADDING_RIGHT = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                                                                                  context.getResources().getDisplayMetrics())) : 0;
        final int HEADER_TEXT_MARGIN_LEFT = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources()
                                         .getDisplayMetrics())) : 0;

        // The header keeps a fixed height of HEADER_HEIGHT and always spans the parent's width.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEADER_HEIGHT));
        // In a layout-editor preview none of the following runs, so the header is an empty bar
        // with no children or colour.
        if (!isInEditMode()) {
            setBackgroundColor(XMLAttributes.getInstance(context).getHeaderColor());
            XMLAttributes xml = XMLAttributes.getInstance(getContext());

	        // Branding has three mutually exclusive cases: a CIA icon named in manifest meta-data,
	        // a logo when the XML flag or a search source asks for one, or no icon at all.
	        if (isCia) {
		        Logger.d(TAG, "isCia ");
		        ApplicationInfo ai = null;
		        try {
			        ai = mContext.getPackageManager()
			                     .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
		        } catch (PackageManager.NameNotFoundException e) {
			        e.printStackTrace();
		        }

		        Bundle bundle = ai.metaData;
		        // The meta-data value is a drawable resource name; when the key is absent, no CIA
		        // icon is added.
		        String iconResourceName = bundle != null ? bundle.getString("com.dalvevo.icontopbarcia") : null;
                if (iconResourceName != null) {
                    ImageView headerIcon = new ImageView(mContext);

		            LayoutParams headerIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
		                                                             LayoutParams.WRAP_CONTENT);

		            headerIconParams.gravity = Gravity.CENTER_VERTICAL;
			        int marginLeft = XMLAttributes.getInstance(mContext).getMarginLeft();
		            // The margins from XMLAttributes are in dp and are converted to pixels here,
		            // rounding up.
		            marginLeft = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		                                                                   marginLeft,
		                                                                   context.getResources()
		                                                                                            .getDisplayMetrics())) : 0;
			        int margin = XMLAttributes.getInstance(mContext).getMarginTopBottom();
		            margin = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		                                                               margin,
		                                                               context.getResources()
		                                                                                        .getDisplayMetrics())) : 0;
		            headerIconParams.setMargins(marginLeft, margin, 0, margin);
                    headerIcon.setPadding(0, 0, ICONS_PADDING_RIGHT, 0);
                    headerIcon.setImageResource(getResources().getIdentifier(iconResourceName,
                                                    "drawable", mContext.getPackageName()));

                    addView(headerIcon, headerIconParams);
                }

            } else if (xml.isShowLogoFlag() || isSearchSrc || manualSearch) {

		        // The logo is the ImageView passed in by the caller. Adding it here gives it this
		        // header as parent, so it must not already belong to another parent.
		        Logger.d(TAG, "xml.isUseLogo() ");
                if (xml.hasUserLogo()) {
                    int logoResourceId = getResources().getIdentifier(xml.getUserLogo(), "drawable", getContext().getPackageName());
                    // getIdentifier returns 0 when no drawable has that name; in that case no logo
                    // is added.
                    if (logoResourceId != 0) {
                        logo.setImageResource(logoResourceId);
                        LinearLayout.LayoutParams headerIconParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        headerIconParams.gravity = Gravity.CENTER_VERTICAL;

                        int marginLeft = XMLAttributes.getInstance(mContext).getMarginLeft();
                        marginLeft = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                marginLeft,
                                context.getResources()
                                        .getDisplayMetrics())) : 0;

                        int marginTop = XMLAttributes.getInstance(mContext).getMarginTopBottom();
                        marginTop = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                marginTop,
                                context.getResources()
                                        .getDisplayMetrics())) : 0;

                        // The top and bottom margins come from the same getMarginTopBottom value,
                        // so the logo is vertically centred between equal gaps.
                        int marginBottom = XMLAttributes.getInstance(mContext).getMarginTopBottom();
                        marginBottom = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                marginBottom,
                                context.getResources()
                                        .getDisplayMetrics())) : 0;

                        headerIconParams.setMargins(marginLeft, marginTop, 0, marginBottom);
                        addView(logo, headerIconParams);
                    }
                } else {
                    // Falls back to decoding the icon bytes from XMLAttributes. If those bytes are
                    // null, reading icon.length throws, the catch below handles it, and no logo is
                    // added.
                    try {
                        Logger.i(TAG, "use app icon");
                        byte[] icon = XMLAttributes.getInstance(mContext).getLogoBytes();
                        logo.setImageBitmap(BitmapFactory.decodeByteArray(
                                icon, 0, icon.length));
                        // The fallback icon is forced into a 30 dp square and stretched to fit it
                        // with FIT_XY.
                        LinearLayout.LayoutParams headerIconParams = new LinearLayout.LayoutParams(ICON_SIZE,
                                                                                                   ICON_SIZE);
                        headerIconParams.gravity = Gravity.CENTER_VERTICAL;

                        headerIconParams.setMargins(HEADER_TEXT_MARGIN_LEFT, 0, ICONS_PADDING_RIGHT, 0);
                        logo.setScaleType(ImageView.ScaleType.FIT_XY);
                        // An empty byte array leaves the logo out of the layout, although its
                        // bitmap has already been set.
                        if (icon.length > 0) {
                            addView(logo, headerIconParams);
                        }
                    } catch (NullPointerException e) {
                        Logger.i(TAG, "app_icon bitmap is missing!");
                    }
                }
            }

	        // The client config is read once here; the logo listener keeps this snapshot instead
	        // of re-reading it on each tap.
	        final ClientConfig clientConfig= ConfigProvider.getInstance(context).getClientConfig();
	        // The listener is attached even when the logo was never added to this header, such as
	        // in the CIA branch.
	        logo.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {

			        // With debug enabled, every second tap unlocks: tap one sets the counter to 1,
			        // and tap two resets it to 0 and calls onDebugUnlock. Search-icon clicks are
			        // not forwarded in that mode. Without debug, taps are forwarded only for a
			        // search source.
			        if(clientConfig.isDebugEnabled()){
				        debugCounter++;
				        if(debugCounter==2){
					        debugCounter=0;
					        iconBackListener.onDebugUnlock();
				        }
			        }else {
                        if (isSearchSrc) {
					        iconBackListener.onSearchIconClick();
				        }
			        }
		        }
	        });
            // Create view for header's text

		    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		    // Approximates the density bucket as density × 160; for example, 2.625 gives 420. The
		    // value is only logged.
		    int densityDpi = (int)(metrics.density * 160f);
		    Logger.d(TAG, "densityDpi "	+ densityDpi );
		    Logger.d(TAG, "metrics.density "	+ metrics.density );




		    TextView headerText = new TextView(context);
            // The search title is used only for an automatic search; a manual search shows the
            // normal title from ViewUtils.
            if (isSearchSrc && !manualSearch) {
				headerText.setText(StringResources.getInstance().searchTitle);
            } else {
				headerText.setText(ViewUtils.getTitle(getContext()));
            }
            headerText.setEllipsize(TextUtils.TruncateAt.END);
            headerText.setSingleLine();
            headerText.setTextColor(XMLAttributes.getInstance(context).getHeaderTextColor());
            headerText.setTypeface(null,
                    headerViewAttr.getTextStyle());
            headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, headerViewAttr.getTextSize());
            int marginLeft = XMLAttributes.getInstance(mContext).getMarginLeft();
            if (context != null) {
                marginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        marginLeft,
                        context.getResources()
                                .getDisplayMetrics());
            }
            int bottomTopMargin = 0;
            headerText.setPadding(0, 0, 0, bottomTopMargin);

		    // Zero width with weight 1 makes the title take all the space left between the
		    // branding icon and the right-hand icons; longer text is cut to one line with a
		    // trailing ellipsis.
		    LayoutParams headerTextViewParams = new LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 1f);


            headerTextViewParams.gravity = Gravity.CENTER_VERTICAL;

            headerText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are counted only while SettingsActivity's static flag is set, so this
                    // header shares that static state with the settings screen.
                    if(SettingsActivity.isCountingTitleClicks){
                        SettingsActivity.titleClickCount++;
                    }
                }
            });

            addView(headerText, headerTextViewParams);
            mSettingsIcon = new SvgFontView(context,"\uE92D");
            mSettingsIcon.setClickable(true);
            // Create view with settings icon positioned on the right
            LayoutParams settingsIconContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            settingsIconContainerParams.setMargins(0, 0, HEADER_TEXT_MARGIN_LEFT, 0);
            settingsIconContainerParams.gravity = Gravity.CENTER;
            // The save label is created only for a settings header and gets the fixed id 8000. It
            // is not added to the layout here; addSettingsStyle adds it.
            if (isSetHeader) {
                mSave = new TextView(getContext());
                mSave.setId(8000);
            }
            if (mSave != null) {
                if (!isSetHeader) {
                    mSave.setVisibility(View.GONE);
                }
            }

            // Create view with close icon positioned on the right
            if (xml.hasCloseIcon()) {
                // The close icon fills the header's height, so its pressed background covers the
                // whole bar height.
                mCloseIcon = new ImageView(context);
                closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT);
                closeParams.gravity = Gravity.CENTER;
            }
            mSettingsIcon.setColor(XMLAttributes.getInstance(context).getSettingsIconColor());


            mSettingsIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logger.d(TAG, "Settings is activated.");

				    // Manual-search headers report a separate stats event from ordinary ones.
				    if (manualSearch) {
                        ESDKStatsReceiver.broadcastAftercallClick(context, StatsEvent.MANUAL_SETTINGS_CLICK);
                    } else {
                        ESDKStatsReceiver.broadcastAftercallClick(context, StatsEvent.SETTINGS_CLICK);
                    }

			        if (isCia) {
				        // In CIA mode the tap opens no screen here; it sends a broadcast to the
				        // client package from ClientConfig, flagged as coming from this SDK.
				        Intent i = new Intent("com.ciamedia.caller.id");

				        ClientConfig clientConfig= ConfigProvider.getInstance(mContext).getClientConfig();

				        String clientPackageName =  clientConfig.getPackageName();
				        i.setPackage(clientPackageName);
				        i.putExtra("fromESDK",true);

				        mContext.sendBroadcast(i);
			        } else {

				        Intent i=new Intent(mContext,SettingsActivity.class);
				        String clientPackageName =  ConfigProvider.getInstance(mContext).getClientConfig().getPackageName();
				        i.putExtra("package_name",clientPackageName);

				        // NEW_TASK lets startActivity work when mContext is not an Activity.
				        // CLEAR_TOP reuses an existing SettingsActivity in the task instead of
				        // stacking another one.
				        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
				                         Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                        // The settings screen is told to show its current screen only when the
                        // header comes from neither kind of search.
                        if(!manualSearch && !isSearchSrc){
                            i.putExtra("ShowCurrentScreen",true);
                        } else {
                            i.putExtra("ShowCurrentScreen",false);
                        }

				        i.putExtra("isUnknownCaller", isUnknown);

				        mContext.startActivity(i);
			        }
                }
            });

	        if (isCia){
		        // The CIA header never shows the settings icon, although it is still styled and,
		        // when the search condition below allows, added to the layout.
		        mSettingsIcon.setVisibility(View.GONE);
	        }
            ViewUtils.setIconStyle(context,mSettingsIcon, true);

		    if (xml.hasCloseIcon()) {
                mCloseIcon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Logger.d(TAG, "Close is choosen...");
                        // Only an Activity context has a screen of its own to close.
                        if (mContext instanceof Activity) {
                            ((Activity) mContext).finish();
                        }

                    }
                });
			    mCloseIcon.setBackgroundDrawable(ViewUtils.createDrawable("#D4D4D4", "#00000000"));
                // The close icon's right padding reuses the margin-left setting, converted from dp
                // and rounded up.
                int paddingRight = XMLAttributes.getInstance(mContext).getMarginLeft();
				paddingRight = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				                                                         paddingRight,
				                                                         context.getResources()
				                                                                                  .getDisplayMetrics())) : 0;
			    mCloseIcon.setPadding(0, 0, paddingRight, 0);
            }

            // The settings icon is omitted only for an automatic search. Children are placed left
            // to right in the order they were added, so the close icon always ends up rightmost.
            if (!isSearchSrc || manualSearch) {
                addView(mSettingsIcon, settingsIconContainerParams);
            }
		    if (xml.hasCloseIcon()) {
                addView(mCloseIcon, closeParams);
            }
        }
    }

    public HeaderViewAttr getHeaderViewAttr() {
        return headerViewAttr;
    }

    /**
     * Hides the settings and close icons, then styles the save label and appends it at the right
     * end. mSave exists only when the header was built with isSetHeader true. A second call would
     * add the same child again, which ViewGroup rejects because it already has a parent.
     */
    public void addSettingsStyle() {
        if (mSettingsIcon != null) {
            mSettingsIcon.setVisibility(View.GONE);
        }
        if (XMLAttributes.getInstance(getContext()).hasCloseIcon()) {
            if (mCloseIcon != null) {
                mCloseIcon.setVisibility(View.GONE);
            }
        }
			mSave.setText(StringResources.getInstance().saveLabel);
        XMLAttributes.getInstance(getContext());
        mSave.setTextColor(XMLAttributes.getInstance(mContext).getHeaderTextColor());
        mSave.setTypeface(null,
                headerViewAttr.getTextStyle());
        mSave.setTextSize(TypedValue.COMPLEX_UNIT_SP, headerViewAttr.getTextSize());

        LinearLayout.LayoutParams regestrationParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        regestrationParams.gravity = Gravity.CENTER_VERTICAL;
        // The label fills the header's height: its text is centred in it, clear of the right edge.
        mSave.setGravity(Gravity.CENTER_VERTICAL);
        // 10 dp of right padding keeps the label text away from the header's right edge.
        mSave.setPadding(0, 0, ViewUtils.dpToPx(10, getContext()), 0);

        addView(mSave, regestrationParams);

    }

	/**
	 * Receives logo taps: onDebugUnlock after every second tap when debug is enabled, and
	 * onSearchIconClick on each tap from a search source when it is not.
	 */
	public interface IconBackListener{

		public void onDebugUnlock();
		public void onSearchIconClick();

	}

}
