/*
 * Builds and fills a native ad card for a Facebook NativeAd. initViews creates the layout once: a
 * cover image or MediaView on top, then a white panel with a "Sponsored" label, a row holding the
 * title and a hidden "read more" button, and a full-width call-to-action button. populateAd binds
 * an ad to those views, so it needs initViews to have run first. It sizes the cover from the
 * screen, sets the texts, fills the cover, and registers one view for clicks chosen by clickZone.
 * contentType is fixed at construction and decides both which cover view initViews builds and how
 * populateAd fills it, so the cast in populateAd matches the view.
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
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.StringResources;
import core.ViewUtils;
import core.Logger;

import com.dalvevo.android.ad.AbstractNativeAd;
import com.dalvevo.android.ui.views.views.FadeEndTextView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

/**
 * Definition of the "big" view for Native
 */
public class FacebookESDKNativeAd extends AbstractNativeAd {
    private static final String TAG = FacebookESDKNativeAd.class.getSimpleName();

    /**
     * Any contentType other than FACEBOOK_CONTENT_AS_MEDIAVIEW is treated as the ImageView
     * variant.
     */
    public static final int FACEBOOK_CONTENT_AS_IMAGEVIEW = 0;
    public static final int FACEBOOK_CONTENT_AS_MEDIAVIEW = 1;

    private final int contentType;
    private NativeAd nativeAd;

    private View imageBig;
    private FadeEndTextView textHead;
    private TextView sponsored;
    private Button readMoreButton;

    private Button installBut;
    private RelativeLayout wrapper;

    public FacebookESDKNativeAd(Context context, int contentType) {
        super(context);
        this.context = context;
        this.contentType = contentType;
    }

    @Override
    public void initViews() {
        if (contentType == FACEBOOK_CONTENT_AS_MEDIAVIEW) {
            imageBig = new MediaView(context);
        } else {
            imageBig = new ImageView(context);
            ((ImageView) imageBig).setAdjustViewBounds(true);
        }
        RelativeLayout.LayoutParams imageBigLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageBig.setLayoutParams(imageBigLp);

        // The wrapper's BELOW rule refers to this id, so the id must exist before that rule is
        // added.
        ViewUtils.assignId(imageBig);

        wrapper = new RelativeLayout(context);
        RelativeLayout.LayoutParams wrapperLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        wrapper.setLayoutParams(wrapperLp);
        wrapper.setBackgroundColor(Color.WHITE);
        // The rule is added after setLayoutParams, but it goes on the same params object, so it
        // still takes effect.
        wrapperLp.addRule(RelativeLayout.BELOW, imageBig.getId());

        int wrapperPaddingBottom = ViewUtils.dpToPx(8, context);
        wrapper.setPadding(0, 0, 0, wrapperPaddingBottom);

        sponsored = new TextView(context);
        ViewUtils.assignId(sponsored);
        RelativeLayout.LayoutParams sponsrdParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margLeftSponsrd = ViewUtils.dpToPx(10, context);
        int margTopSponsrd = 0;
        int margRightSponsrd = 0;
        int margBottomSponsrd = 0;
        sponsrdParams.setMargins(margLeftSponsrd, margTopSponsrd, margRightSponsrd, margBottomSponsrd);
        sponsored.setLayoutParams(sponsrdParams);
        sponsored.setText("Sponsored");
        sponsored.setTextColor(Color.parseColor("#44444f"));
        sponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        LinearLayout processContainer = new LinearLayout(context);
        // The id lets the install button be placed below this row; the row itself sits below the
        // "Sponsored" label.
        ViewUtils.assignId(processContainer);
        RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margTopButton = ViewUtils.dpToPx(5, context);
        buttonsParams.topMargin = margTopButton;
        buttonsParams.addRule(RelativeLayout.BELOW, sponsored.getId());

        processContainer.setLayoutParams(buttonsParams);
        processContainer.setOrientation(LinearLayout.HORIZONTAL);
        processContainer.setGravity(Gravity.CENTER_VERTICAL);


        readMoreButton = new Button(context);
        LinearLayout.LayoutParams readMoreLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        readMoreLp.rightMargin = ViewUtils.dpToPx(10, context);
        readMoreButton.setLayoutParams(readMoreLp);

        ViewUtils.styleButton(context, readMoreButton);

        readMoreButton.setText(StringResources.getInstance().readMore);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            readMoreButton.setAllCaps(false);
        }
        readMoreButton.setTextColor(Color.parseColor("#56b3cd"));
        readMoreButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        readMoreButton.setTypeface(null, Typeface.BOLD);
        // Minimum sizes and padding are set to zero so the button shrinks to its text and fits in
        // the row next to the title.
        readMoreButton.setMinimumHeight(0);
        readMoreButton.setMinimumWidth(0);
        readMoreButton.setMinHeight(0);
        readMoreButton.setMinWidth(0);
        readMoreButton.setPadding(0, 0, 0, 0);
        // A tap registers the button for interaction with the ad, but only after populateAd has
        // set one.
        readMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (nativeAd != null) {
                    nativeAd.registerViewForInteraction(readMoreButton);
                }
            }

        });
        // It stays hidden until the layout check in populateAd finds that the title overflows its
        // space.
        readMoreButton.setVisibility(View.GONE);


        textHead = new FadeEndTextView(context);
        ViewUtils.assignId(textHead);
        // A width of 0 with weight 1 gives the title whatever space the button leaves in the row,
        // so a long title is limited in width and does not push the button out.
        LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        int margLeft = ViewUtils.dpToPx(10, context);
        int margTop = 0;
        int margRight = ViewUtils.dpToPx(10, context);
        int margBottom = 0;
        headParams.setMargins(margLeft, margTop, margRight, margBottom);

        if (textHead != null) {
            textHead.setLayoutParams(headParams);
            textHead.setTextColor(Color.parseColor("#44444f"));
            textHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textHead.setTypeface(null, Typeface.BOLD);
            // With no ellipsis and a single line, a long title simply overflows its width, which
            // is the condition the read-more check measures.
            textHead.setEllipsize(null);
            textHead.setSingleLine(true);
        }

        if (textHead != null) {
            processContainer.addView(textHead);
        }

        processContainer.addView(readMoreButton);

        installBut = new Button(context);
        RelativeLayout.LayoutParams butParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the call-to-action button under the title row with 10dp margins on the left, top
        // and right.
        butParams.addRule(RelativeLayout.BELOW, processContainer.getId());
        int margButton = ViewUtils.dpToPx(10, context);
        margLeft = margButton;
        margTop = margButton;
        margRight = margButton;
        margBottom = 0;
        butParams.setMargins(margLeft, margTop, margRight, margBottom);

        installBut.setLayoutParams(butParams);
        //shadow
        float shadowSize = 0.2f;
        float dx = 0f;
        float dy = 1f;
        int shadowColor = Color.TRANSPARENT;
        // The shadow color is transparent, so the shadow layer draws nothing visible.
        installBut.setShadowLayer(shadowSize, dx, dy, shadowColor);
        //other
        installBut.setFocusable(true);
        installBut.setClickable(true);
        installBut.setGravity(Gravity.CENTER);
        // setBackground exists only from API 16; older devices use setBackgroundDrawable with the
        // same selector.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            installBut.setBackground(selectorBackgroundColor(Color.parseColor("#94c260"),
                    Color.parseColor("#73a13f")));
        } else {
            installBut.setBackgroundDrawable(selectorBackgroundColor(Color.parseColor("#94c260"),
                    Color.parseColor("#73a13f")));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            installBut.setAllCaps(false);
        }
        installBut.setTextColor(Color.WHITE);

        // The wrapper is laid out below the cover through its BELOW rule. "Sponsored" has no
        // position rule, so it sits at the wrapper's top left even though it is added last.
        addView(imageBig);
        wrapper.addView(processContainer);
        wrapper.addView(installBut);
        wrapper.addView(sponsored);

        addView(wrapper);
    }


    /**
     * The pressed state is added first because StateListDrawable uses the first state that
     * matches, and the empty state set matches every state.
     */
    private StateListDrawable selectorBackgroundColor(int normalColor, int pressedColor) {
        StateListDrawable res = new StateListDrawable();
        res.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        res.addState(new int[]{}, new ColorDrawable(normalColor));
        return res;
    }


    /**
     * nativeAdObj must be a NativeAd with a cover image; otherwise the cast or the size calls
     * throw.
     */
    @Override
    public void populateAd(Object nativeAdObj) {
        nativeAd = (NativeAd) nativeAdObj;

        String title = nativeAd.getAdTitle();
        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        int wFacebook = adCoverImage.getWidth();
        int hFacebook = adCoverImage.getHeight();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // The cover is scaled to the screen width while keeping its aspect ratio: a 1200x628 cover
        // on a 1080px-wide screen gives 1080/1200*628 = 565.2, cut to 565. On a 1920px-tall screen
        // the cap below is 1920/4 = 480, so the final height is 480.
        int scaledHeight = (int) ((double) screenWidth / wFacebook * hFacebook);

        // The width is the full screen width in pixels, not the width of the parent view.
        RelativeLayout.LayoutParams imageBigLp = new RelativeLayout.LayoutParams(
                screenWidth,
                Math.min(scaledHeight, screenHeight / 4));
        imageBig.setLayoutParams(imageBigLp);


        String subtitle = nativeAd.getAdCallToAction();

        if (textHead != null) {
            textHead.setText(title);

            ViewTreeObserver vto = textHead.getViewTreeObserver();
            // Runs after layout, when the title's text layout and measured width exist, and then
            // unregisters itself through this view's observer so the check runs once.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = getViewTreeObserver();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }
                    // If measuring throws, width stays 0, and any laid-out title of two or more
                    // characters then counts as overflowing.
                    int width = 0;
                    try {
                        width = textHead.getMeasuredWidth();
                    } catch (NullPointerException e) {
                    }
                    // Show "read more" only when the title does not fit on one line
                    if (textHead.getText() != null && textHead.getText().length() > 1 && textHead.getLayout() != null
                            && textHead.getLayout().getLineWidth(0) > width) {
                        readMoreButton.setVisibility(View.VISIBLE);
                        Logger.debug(TAG, "Should shown read more - true");
                    } else {
                        readMoreButton.setVisibility(View.GONE);
                        Logger.debug(TAG, "Should shown read more - false");
                    }
                }
            });
        }

        // The button shows the ad's call-to-action text.
        installBut.setText(subtitle);

        // The cast matches the view that initViews built for the same contentType.
        if (contentType == FACEBOOK_CONTENT_AS_MEDIAVIEW) {
            ((MediaView) imageBig).setNativeAd(nativeAd);
        } else {
            NativeAd.downloadAndDisplayImage(adCoverImage, (ImageView) imageBig);
        }

        Logger.debug(TAG, "clickZone=" + clickZone);
        // Zones 1 and any unknown value register the whole card; 2 registers only the panel below
        // the cover; 3 registers only the install button.
        switch (clickZone) {
            case 1:
                nativeAd.registerViewForInteraction(FacebookESDKNativeAd.this);
                break;
            case 2:
                nativeAd.registerViewForInteraction(wrapper);
                break;
            case 3:
                nativeAd.registerViewForInteraction(installBut);
                break;
            default:
                nativeAd.registerViewForInteraction(FacebookESDKNativeAd.this);
                break;
        }


    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // installBut exists only after initViews, so a focus change before then would fail here.
        Logger.debug("test", "size = " + installBut.getWidth());
    }
}
