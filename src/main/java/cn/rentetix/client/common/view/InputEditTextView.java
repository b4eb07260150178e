/*
 * Text input widget that pairs an EditText with a clear button shown only while there is text. The
 * constructor inflates the layout, registers this object as text watcher, click listener and focus
 * listener, then applies the iet_ XML attributes. Each text change toggles the clear button and is
 * passed on to an optional AfterTextChangedListener. Tapping the button empties the field and
 * reports the removed text to an optional OnDeleteListener. Focus changes go to an optional
 * OnFocusChangedListener.
 */
package cn.rentetix.client.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentetix.client.R;

import java.lang.reflect.Field;

/**
 * description: 输入框
 */
public class InputEditTextView extends RelativeLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    private EditText editText;
    private ImageView clearView;
    private String hint;
    /**
     * -1 means no iet_textSize was given; only a positive value is applied.
     */
    private float textSize = -1;

    private int hintColor;
    private int textColor;
    private boolean passwordMode;
    private int cursorColor;

    /**
     * Flags set while the attributes are read, so only colors and input types actually present in
     * XML override the layout's own values.
     */
    private boolean hasTextColor;
    private boolean hasHintColor;
    private boolean hasCursorColor;
    private boolean hasInputType;

    private AfterTextChangedListener afterTextChangedListener;
    private OnFocusChangedListener focusChangedListener;
    public OnDeleteListener onDeleteListener;

    public InputEditTextView(Context context) {
        this(context, null);
    }

    public InputEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputEditTextView(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must run before init, which looks the child views up by id, and before
        // applyAttributes, which styles them.
        inflate(context, R.layout.view_input_edit_text, this);
        init();
        applyAttributes(context, attrs);
    }

    private void init() {
        clearView = (ImageView) findViewById(R.id.image_view);
        editText = (EditText) findViewById(R.id.edit_text);
        editText.addTextChangedListener(this);
        clearView.setOnClickListener(this);
        editText.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the inner EditText has this listener, so v is always that EditText and not this
        // layout.
        if (focusChangedListener != null) {
            focusChangedListener.onFocusChanged(v, hasFocus);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view:
                // The text is copied before clearing so the delete listener gets what was removed.
                // setText("") already runs afterTextChanged, which hides the button and hands the
                // empty text to the text listener before onDelete is called.
                String temp = editText.getText().toString();
                editText.setText("");
                editText.requestFocus();
                setClearVisible(false);
                if (onDeleteListener != null) {
                    onDeleteListener.onDelete(editText, temp);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 调用这个方法设置输入框的类型
     *
     * @see InputType
     */
    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    /**
     * 获取编辑框里面的内容
     */
    public String getContent() {
        return editText.getText().toString();
    }


    /**
     * 获取编辑框控件
     */
    public EditText getEditText() {
        return editText;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Loops only over the attributes set in XML, as listed by getIndexCount, so each
            // has-flag stays false for any attribute left out.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InputEditTextView);
            if (ta != null) {
                int count = ta.getIndexCount();
                for (int i = 0; i < count; ++i) {
                    int attrId = ta.getIndex(i);
                    // A separate if, outside the chain below; the hint is stored here and applied
                    // after all other attributes.
                    if (attrId == R.styleable.InputEditTextView_iet_hint) {
                        hint = ta.getString(attrId);
                    }
                    if (attrId == R.styleable.InputEditTextView_iet_textSize) {
                        // getDimension returns pixels, which is why the size is applied with
                        // COMPLEX_UNIT_PX below; for example 14sp at a scaled density of 2 becomes
                        // 28 pixels.
                        textSize = ta.getDimension(attrId, getResources().getDimension(R.dimen
                                .normal_font_size));
                    } else if (attrId == R.styleable.InputEditTextView_iet_hintColor) {
                        hintColor = ta.getColor(attrId, getResources().getColor(R.color
                                .colorInputEditHintColor));
                        hasHintColor = true;
                    } else if (attrId == R.styleable.InputEditTextView_iet_textColor) {
                        textColor = ta.getColor(attrId, getResources().getColor(R.color
                                .colorInputEditTextColor));
                        hasTextColor = true;
                    } else if (attrId == R.styleable.InputEditTextView_iet_password) {
                        // 设置一个默认值
                        passwordMode = ta.getBoolean(attrId, false);
                        hasInputType = true;
                    } else if (attrId == R.styleable.InputEditTextView_iet_cursorColor) {
                        cursorColor = ta.getColor(attrId, getResources().getColor(R.color
                                .colorPrimaryLight));
                        hasCursorColor = true;
                    }
                }
                // Recycled once every value is copied into fields, because the array must not be
                // read after recycle.
                ta.recycle();
                if (textSize > 0) {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }

                if (hasHintColor) {
                    editText.setHintTextColor(hintColor);
                }

                if (hasTextColor) {
                    editText.setTextColor(textColor);
                }
                // Either branch replaces the input type from the layout: true gives masked text,
                // false gives plain text.
                if (hasInputType) {
                    if (passwordMode) {
                        editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType
                                .TYPE_CLASS_TEXT);
                    } else {
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                }
                if (hasCursorColor) {
                    // 设置输入框的光标颜色
                    try {
                        // Reads the TextView's cursor drawable resource id and its editor object
                        // through private fields, loads that drawable, tints it with SRC_IN so
                        // only its shape keeps the new color, and stores it as a one-element array
                        // in the editor's cursor field. If any field is missing or cannot be
                        // accessed, the exception is caught, a toast is shown and the cursor keeps
                        // its default look.
                        Field mCursorDrawableRes = TextView.class
                                .getDeclaredField("mCursorDrawableRes");
                        mCursorDrawableRes.setAccessible(true);
                        int mCursorDrawableResId = mCursorDrawableRes.getInt(editText);
                        Field mEditor = TextView.class.getDeclaredField("mEditor");
                        mEditor.setAccessible(true);
                        Object obj = mEditor.get(editText);
                        Field mCursorDrawable = obj.getClass().getDeclaredField("mCursorDrawable");
                        mCursorDrawable.setAccessible(true);

                        final Drawable[] drawables = new Drawable[1];
                        drawables[0] = editText.getContext().getResources().getDrawable
                                (mCursorDrawableResId);
                        drawables[0].setColorFilter(cursorColor, PorterDuff.Mode.SRC_IN);
                        mCursorDrawable.set(obj, drawables);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "出异常了", Toast.LENGTH_SHORT).show();
                    }
                }

                // Runs whenever attrs is non-null, so without iet_hint the hint is set to null.
                editText.setHint(hint);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A null or empty editable hides the clear button, so it shows only while there is text to
        // clear; the outside listener runs after the toggle.
        if (s != null && !TextUtils.isEmpty(s.toString())) {
            setClearVisible(true);
        } else {
            setClearVisible(false);
        }
        if (afterTextChangedListener != null) {
            afterTextChangedListener.onAfterTextChanged(s);
        }
    }

    public void setAfterTextChangedListener(AfterTextChangedListener afterTextChangedListener) {
        this.afterTextChangedListener = afterTextChangedListener;
    }

    public void setOnFocusChangedListener(OnFocusChangedListener focusChangedListener) {
        this.focusChangedListener = focusChangedListener;
    }

    /**
     * Visibility changes only when it differs from the target, so repeated calls on each keystroke
     * do nothing. INVISIBLE keeps the button's space, so the field does not shift.
     */
    private void setClearVisible(boolean visible) {
        if (visible) {
            if (clearView.getVisibility() != View.VISIBLE) {
                clearView.setVisibility(View.VISIBLE);
            }
        } else {
            if (clearView.getVisibility() != View.INVISIBLE) {
                clearView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public interface OnDeleteListener {
        /**
         * content is the text the field held just before it was cleared.
         */
        void onDelete(EditText editText, String content);
    }

    public interface AfterTextChangedListener {
        void onAfterTextChanged(Editable editable);
    }


    public interface OnFocusChangedListener {
        void onFocusChanged(View v, boolean hasFocus);
    }
}
