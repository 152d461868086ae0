/*
 * Full-screen translucent overlay holding a card with a prompt, an EditText prefilled from the
 * "lastSmsMessageSent" entry of the "esdk" shared preferences, a clear button drawn over the right
 * end of that field, and cancel and send buttons. Send passes the field's current text to the
 * CustomSmsCallback and cancel calls its onCancel, each after hiding the soft keyboard. The
 * keyboard follows focus: gaining focus posts a show request, losing it removes any pending
 * request and hides the keyboard. The layout is built once in the constructor, and nothing here
 * writes the saved text back.
 */
package com.dalvevo.android.ui.wic;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.Logger;
import core.StringResources;
import core.ViewUtils;

import com.dalvevo.android.XMLAttributes;

public class WICCustomSmsDialog extends FrameLayout
{
    private static final String TAG = "WICCustomSmsDialog";

    /**
     * An alpha of 0xDD over black gives about 87% opacity behind the card.
     */
    private final int backgroundColor = Color.parseColor("#DD000000");
    private Context context;
    /**
     * Called without a null check from both buttons, so it must be non-null before either is
     * pressed.
     */
    private WICLayout.CustomSmsCallback customSmsCallback;
    /**
     * Shared by the focus, click and clear handlers and by mShowImeRunnable.
     */
    private EditText editText;

    public WICCustomSmsDialog(@NonNull Context context, WICLayout.CustomSmsCallback customSmsCallback) {
        super(context);

        this.context = context;
        this.customSmsCallback = customSmsCallback;
        this.setupLayout();
    }

    private void setupLayout() {

        Logger.debug(TAG, "creating dialog");

        LayoutParams outerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        outerParams.gravity = Gravity.CENTER;
        setBackgroundColor(backgroundColor);
        this.setLayoutParams(outerParams);

        // Fills the overlay and centres the card vertically.
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        params.gravity = Gravity.CENTER_VERTICAL;
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER_VERTICAL);


        LinearLayout contentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 24 dp of margin on every side keeps the card off the screen edges; the zero bottom
        // padding below leaves that spacing to the button row's own padding.
        contentParams.setMargins(ViewUtils.dpToPx(24, context), ViewUtils.dpToPx(24, context), ViewUtils.dpToPx(24, context), ViewUtils.dpToPx(24, context));
        contentParams.gravity = Gravity.CENTER_VERTICAL;
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setBackgroundColor(XMLAttributes.getInstance(context).getInactiveColor());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = ViewUtils.dpToPx(15, context);
        contentLayout.setPadding(padding, ViewUtils.dpToPx(5, context), padding, 0);

        TextView promptTxt = new TextView(context);
        promptTxt.setTextColor(XMLAttributes.getInstance(context).getHoverColor());
        promptTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).getLogoSize());
        promptTxt.setText(StringResources.getInstance().customSmsPrompt);
        promptTxt.setPadding(0, 0, 0, ViewUtils.dpToPx(20, context));
        contentLayout.addView(promptTxt);


        FrameLayout editContainer = new FrameLayout(context);
        FrameLayout.LayoutParams editContainerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        editContainer.setLayoutParams(editContainerParams);

        //adding view to steal focus from editText
        View stealFocusTxt = new View(context);
        // Zero size keeps it invisible while still able to hold focus, and it is added before the
        // EditText so it comes first in the container.
        stealFocusTxt.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        stealFocusTxt.setFocusable(true);
        stealFocusTxt.setFocusableInTouchMode(true);
        editContainer.addView(stealFocusTxt);

        SharedPreferences sharedPreferences = context.getSharedPreferences("esdk", Context.MODE_PRIVATE);
        // An absent entry yields an empty field.
        String smsSavedText = sharedPreferences.getString("lastSmsMessageSent", "");

        editText = new EditText(context);
        editText.setText(smsSavedText);
        editText.setTextColor(XMLAttributes.getInstance(context).getHoverColor());
        // SRC_IN keeps the shape of the field's background and replaces its colour with the cancel
        // colour.
        editText.getBackground().setColorFilter(XMLAttributes.getInstance(context).
                getCancelColor(), PorterDuff.Mode.SRC_IN);
        editText.setFocusable(true);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Logger.debug(TAG, "focus changed");
                // Gaining focus queues the keyboard; losing it hides the keyboard.
                setImeVisibility(b);
            }
        });
        editText.clearFocus();

        // empty drawable keeps the text clear of the clear button
        final ShapeDrawable x = new ShapeDrawable();
        // Width is 24 dp less the current right compound padding, so the padding already there is
        // not counted twice.
        x.setIntrinsicWidth(ViewUtils.dpToPx(24, context)- editText.getCompoundPaddingRight());
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, x, null);

        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requesting focus here triggers the focus listener, which shows the keyboard.
                editText.requestFocus();
                Logger.debug(TAG, "editText clicked   -editText.hasFocus = " + editText.hasFocus());
            }
        });
        editContainer.addView(editText);

        final FrameLayout clearContainer = new FrameLayout(context);
        // Full height of the container, right gravity and being added after the EditText put the
        // clear button on top of the field's right end, since FrameLayout draws later children
        // above earlier ones.
        FrameLayout.LayoutParams clearContainerParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        clearContainerParams.gravity = Gravity.RIGHT;
        clearContainer.setLayoutParams(clearContainerParams);
        Button clearText = new Button(context);

        Logger.debug(TAG, "editText.getHeight() = " + editText.getHeight());

        FrameLayout.LayoutParams clearPParams = new FrameLayout.LayoutParams(ViewUtils.dpToPx(20, context),
                ViewUtils.dpToPx(20, context));
        clearPParams.gravity = Gravity.CENTER_VERTICAL;
        clearPParams.setMargins(0, 0,ViewUtils.dpToPx(8, context), 0);

        // setBackground exists only from Jelly Bean on; older releases use setBackgroundDrawable
        // with the same icon.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            clearText.setBackground(context.getResources().
                    getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
        }
        else
        {
            clearText.setBackgroundDrawable(context.getResources().
                    getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
        }

        clearText.getBackground().setColorFilter(XMLAttributes.getInstance(context).
                getCancelColor(), PorterDuff.Mode.SRC_IN);


        clearText.setPadding(0, 0, ViewUtils.dpToPx(5, context), 0);
        clearText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Logger.debug(TAG, "text cleared");
                // Only empties the field; the stored preference value is left unchanged.
                editText.setText("");
            }
        });
        clearContainer.addView(clearText, clearPParams);
        editContainer.addView(clearContainer);
        contentLayout.addView(editContainer);


        LinearLayout buttonsLayout = new LinearLayout(context);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        buttonsParams.setMargins(0, ViewUtils.dpToPx(20, context),0,0);
        // Right gravity in the vertical card aligns the button row to the right edge.
        buttonsParams.gravity = Gravity.RIGHT;
        buttonsLayout.setPadding(0, ViewUtils.dpToPx(8, context), 0, ViewUtils.dpToPx(8, context));
        buttonsLayout.setLayoutParams(buttonsParams);
        Button cancelBtn = new Button(context);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        cancelParams.setMargins(0, 0, ViewUtils.dpToPx(4, context), 0);
        cancelParams.gravity = Gravity.LEFT;
        cancelBtn.setLayoutParams(cancelParams);

        cancelBtn.setText(StringResources.getInstance().cancelText);
        cancelBtn.setTextColor(XMLAttributes.getInstance(context).getRetryColor());
        // The cancel button's pressed-state background is derived from the confirm colour, and the
        // send button's below from the cancel colour.
        ViewUtils.styleButton(cancelBtn, ViewUtils.createPressedStateDrawable(ViewUtils.adjustColor(XMLAttributes.getInstance(context).getConfirmColor(), .8f), XMLAttributes.getInstance(context).getConfirmColor()));
        cancelBtn.setTypeface(null, Typeface.BOLD);
        cancelBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Logger.debug(TAG, "Cancelled sending custom SMS");
                // Hides the keyboard and removes any queued show request before the callback, so a
                // show posted by an earlier focus gain cannot reopen it afterwards.
                setImeVisibility(false);
                customSmsCallback.onCancel();
            }
        });
        buttonsLayout.addView(cancelBtn);

        Button sendBtn = new Button(context);
        LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        sendParams.setMargins(ViewUtils.dpToPx(4, context), 0,0,0);
        sendParams.gravity = Gravity.RIGHT;
        sendBtn.setLayoutParams(sendParams);
        sendBtn.setText(StringResources.getInstance().confirmText);
        sendBtn.setTextColor(XMLAttributes.getInstance(context).getVisitedColor());
        ViewUtils.styleButton(sendBtn, ViewUtils.createPressedStateDrawable(ViewUtils.adjustColor(XMLAttributes.getInstance(context).getCancelColor(), .8f), XMLAttributes.getInstance(context).getCancelColor()));
        sendBtn.setTypeface(null, Typeface.BOLD);
        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Logger.debug(TAG, "Sending custom SMS -message = " + editText.getText().toString());
                setImeVisibility(false);
                // The text is sent as it stands, which may be empty.
                customSmsCallback.onSend(editText.getText().toString());
            }
        });
        buttonsLayout.addView(sendBtn);

        contentLayout.addView(buttonsLayout);
        layout.addView(contentLayout);
        this.addView(layout);
    }

    /**
     * Kept as one instance so removeCallbacks can cancel a pending show; posting defers the show
     * until the view's message queue runs it, after the focus change has been handled.
     */
    private Runnable mShowImeRunnable = new Runnable() {
        public void run() {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, 0);
            }
        }
    };

    private void setImeVisibility(boolean visible) {
        Logger.debug(TAG, "setImeVisibility    visible = " + visible);
        if (visible) {
            post(mShowImeRunnable);
        } else {
            removeCallbacks(mShowImeRunnable);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                // Uses this overlay's window token, which the EditText shares because both sit in
                // the same window.
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

}
