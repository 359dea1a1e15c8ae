package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;

/**
 * One buyer message: its name and a text input. The input is set up by the message type, and
 * getValue checks it: a required field must be filled, a filled one must fit its type.
 */
class InputField extends LinearLayout {

    private static final String TYPE_TEL = "tel";
    private static final String TYPE_EMAIL = "email";
    private static final String TYPE_NUMBER = "number";

    private TextView labelView;
    private EditText inputView;
    private String name;
    private String type;
    private boolean required;

    public InputField(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        final int padding = DensityUtil.dpToPx(8f);
        setPadding(0, padding / 2, 0, padding / 2);

        labelView = new TextView(context);
        labelView.setTextColor(0xFF666666);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        labelView.setMinEms(4);
        addView(labelView);

        inputView = new EditText(context);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        inputView.setSingleLine();
        addView(inputView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void bind(String name, String type, boolean required) {
        this.name = name;
        this.type = type;
        this.required = required;
        labelView.setText(name);
        configureInput(inputView, false, required);
    }

    /**
     * Keyboard by type; the hint tells whether the field is required.
     */
    protected void configureInput(EditText input, boolean readonly, boolean required) {
        if (TYPE_TEL.equals(type)) {
            input.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (TYPE_EMAIL.equals(type)) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (TYPE_NUMBER.equals(type)) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            input.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        input.setHint(required ? R.string.yzappsdk_input_hint_required : R.string.yzappsdk_input_hint_optional);
    }

    /**
     * Whether a filled value fits the type: digits for phone numbers and numbers, an address for
     * e-mail; any text otherwise.
     */
    protected boolean acceptsValue(Context context, String value) {
        if (TYPE_TEL.equals(type)) {
            return value.matches("[0-9+\\- ]{3,20}");
        } else if (TYPE_EMAIL.equals(type)) {
            return Patterns.EMAIL_ADDRESS.matcher(value).matches();
        } else if (TYPE_NUMBER.equals(type)) {
            return value.matches("[0-9]+(\\.[0-9]+)?");
        }
        return true;
    }

    public View getInputView() {
        return inputView;
    }

    /**
     * The trimmed text; throws with the message to show when it is missing or does not fit.
     */
    public String getValue() throws IllegalStateException {
        String value = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            if (required) {
                throw new IllegalStateException(getResources().getString(R.string.yzappsdk_input_required, name));
            }
        } else if (!acceptsValue(getContext(), value)) {
            throw new IllegalStateException(getResources().getString(R.string.yzappsdk_input_invalid, name));
        }
        return value;
    }

    public void reset() {
        inputView.setText("");
    }
}
