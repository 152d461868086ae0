/*
 * Builds, in code, a white card that shows one Flurry native ad: a main image on top and, below
 * it, a panel with a branding logo at the right, a headline and source at the left, and a
 * full-width call-to-action button. The constructor creates and lays out all views. populateAd
 * then loads whichever Flurry assets are present into them and adds a one-shot layout listener
 * that resizes the main image once it has been measured. Views are placed with RelativeLayout
 * rules that name sibling ids, so each referenced view gets an id before a rule uses it.
 */
package com.dalvevo.android.ad.adaptor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.Logger;
import core.ViewUtils;

import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;

public class FlurryNativeAd extends RelativeLayout {
	private static final String TAG = FlurryNativeAd.class.getSimpleName();
	private ImageView mainImage;
	private ImageView sponsoredMarker;
	private TextView adTitle;
	private TextView advertiserName;
	private Button installButton;
	private Context context;

	private RelativeLayout container;

	public FlurryNativeAd(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews() {

		setBackgroundColor(Color.WHITE);

		mainImage = new ImageView(context);
		// An id is needed because the container is placed BELOW this view.
		ViewUtils.assignId(mainImage);
		LayoutParams imageLayput = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mainImage.setLayoutParams(imageLayput);

		container = new RelativeLayout(context);
		LayoutParams contentParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(contentParam);
		// The rule is added after setLayoutParams, but to the same params object, so it still
		// applies at layout time.
		contentParam.addRule(RelativeLayout.BELOW, mainImage.getId());

		// The 6 dp bottom padding keeps the button off the card's lower edge.
		container.setPadding(0, 0, 0, ViewUtils.dpToPx(6, context));

		sponsoredMarker = new ImageView(context);
		ViewUtils.assignId(sponsoredMarker);
		LayoutParams logoLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// RelativeLayout.TRUE is the value verb-only rules expect.
		logoLayout.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		logoLayout.setMargins(0, 0, ViewUtils.dpToPx(10, context), 0);
		sponsoredMarker.setLayoutParams(logoLayout);

		adTitle = new TextView(context);
		ViewUtils.assignId(adTitle);
		LayoutParams adTitleParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		adTitleParam.setMargins(ViewUtils.dpToPx(10, context), 0, 0, 0);
		adTitleParam.addRule(ALIGN_PARENT_LEFT);
		adTitle.setLayoutParams(adTitleParam);
		adTitle.setTextColor(Color.parseColor("#44444f"));
		adTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		adTitle.setTypeface(null, Typeface.BOLD);
		adTitle.setIncludeFontPadding(false);

		advertiserName = new TextView(context);
		ViewUtils.assignId(advertiserName);
		LayoutParams advertiserLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		advertiserLayout.setMargins(ViewUtils.dpToPx(10, context), ViewUtils.dpToPx(1, context), 0, 0);
		// The advertiser name stacks under the title, 1 dp lower, with the same 10 dp left indent.
		advertiserLayout.addRule(BELOW, adTitle.getId());
		advertiserName.setLayoutParams(advertiserLayout);

		advertiserName.setTextColor(Color.parseColor("#44444f"));
		advertiserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// The button gets no id because no rule refers to it.
		installButton = new Button(context);
		LayoutParams installButtonLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		installButtonLayout.addRule(BELOW, advertiserName.getId());
		int margin = ViewUtils.dpToPx(10, context);
		// The button spans the width minus 10 dp on each side and sits 3 dp below the advertiser
		// name.
		installButtonLayout.setMargins(margin, ViewUtils.dpToPx(3, context), margin, 0);
		installButton.setLayoutParams(installButtonLayout);

		installButton.setShadowLayer(.2f, 0, 1f, Color.TRANSPARENT);
		installButton.setFocusable(true);
		installButton.setClickable(true);
		installButton.setGravity(Gravity.CENTER);
		// View.setBackground exists from API 16; older versions use setBackgroundDrawable with the
		// same selector.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			installButton.setBackground(selectorBackgroundColor(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));
		} else {
			installButton.setBackgroundDrawable(selectorBackgroundColor(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));
		}
		// setAllCaps exists from API 14 and is skipped below that level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			installButton.setAllCaps(false);
		}
		installButton.setTextColor(Color.WHITE);

		// mainImage must share a parent with container for container's BELOW rule to resolve, so
		// both are direct children of this layout.
		addView(mainImage);

		container.addView(sponsoredMarker);
		container.addView(adTitle);
		container.addView(advertiserName);
		container.addView(installButton);
		addView(container);
	}

	/**
	 * Returns a background that shows pressed while the view is pressed and normal otherwise.
	 */
	private StateListDrawable selectorBackgroundColor(int normal, int pressed) {

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressed));
		// The empty state set matches every state, so it must come after the pressed entry;
		// StateListDrawable uses the first entry that matches.
		drawable.addState(new int[] {}, new ColorDrawable(normal));

		return drawable;
	}

	public void populateAd(final FlurryAdNative ad, int clickZone) {
		// Any asset that comes back null is skipped below, leaving its view as the constructor
		// built it.
		FlurryAdNativeAsset secHqImage = ad.getAsset("secHqImage");
		FlurryAdNativeAsset secHqBrandingLogo = ad.getAsset("secHqBrandingLogo");

		FlurryAdNativeAsset headline = ad.getAsset("headline");
		FlurryAdNativeAsset summary = ad.getAsset("summary");
		FlurryAdNativeAsset source = ad.getAsset("source");
		FlurryAdNativeAsset callToAction = ad.getAsset("callToAction");

		// populate the ad view with the appropriate assets
		if (secHqImage != null)
			secHqImage.loadAssetIntoView(mainImage);

		if (secHqBrandingLogo != null)
			secHqBrandingLogo.loadAssetIntoView(sponsoredMarker);

		if (headline != null)
			headline.loadAssetIntoView(adTitle);

		if (source != null)
			source.loadAssetIntoView(advertiserName);

		if (callToAction != null)
			callToAction.loadAssetIntoView(installButton);

		// once measured, scale the main image to the screen width, capped at a quarter of the screen height
		mainImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					// Removing the listener first makes the resize run once; setLayoutParams below
					// triggers another layout pass that would otherwise call it again.
					mainImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					mainImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				int bannerWidth = mainImage.getMeasuredWidth();
				int bannerHeight = mainImage.getMeasuredHeight();

				int screenWidth, screenHeight;
				// Screen size comes from the default display's metrics in pixels, the same unit as
				// the measured sizes.
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;

				Logger.d(TAG, "Banner Width: " + bannerWidth);
				Logger.d(TAG, "Banner Height: " + bannerHeight);
				Logger.d(TAG, "Screen width: " + screenWidth);
				Logger.d(TAG, "Screen height: " + screenHeight);

				// The width is always the screen width. The height scales the measured image to
				// that width, capped at a quarter of the screen. On a 1080x1920 screen, an image
				// measured 540x200 gives 1080/540*200 = 400, below the cap of 480, while 540x300
				// gives 600 and is capped to 480. A measured height of 0 uses 480 directly. A
				// width of 0 with a nonzero height divides to infinity, which the int cast turns
				// into Integer.MAX_VALUE, so the cap is used.
				LayoutParams layout = new LayoutParams(screenWidth, bannerHeight == 0 ? screenHeight / 4 : Math.min((int) ((double) screenWidth / bannerWidth * bannerHeight), screenHeight / 4));
				mainImage.setLayoutParams(layout);
			}
		});

	}
}
