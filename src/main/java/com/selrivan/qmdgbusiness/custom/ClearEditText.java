package com.selrivan.qmdgbusiness.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that shows a clear icon at its right while it holds text. A touch on the icon
 * empties the field.
 */
public class ClearEditText extends EditText {

    private static final int ICON_SIZE_DP = 18;

    /** The clear icon: a small grey dot drawn in code. */
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_SIZE_DP,
                getResources().getDisplayMetrics());
        ShapeDrawable icon = new ShapeDrawable(new OvalShape());
        icon.getPaint().setColor(Color.rgb(0xBB, 0xBB, 0xBB));
        icon.setIntrinsicWidth(size);
        icon.setIntrinsicHeight(size);
        icon.setBounds(0, 0, size, size);
        clearDrawable = icon;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateClearIcon();
    }

    /**
     * Shows the clear icon while there is text, hides it otherwise. The other compound drawables
     * stay as they are.
     */
    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = length() > 0 ? clearDrawable : null;
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    /**
     * A touch that ends on the clear icon empties the field.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                && getCompoundDrawables()[2] != null) {
            float x = event.getX();
            boolean onIcon = x >= getWidth() - getTotalPaddingRight()
                    && x <= getWidth() - getPaddingRight();
            if (onIcon) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }
}
