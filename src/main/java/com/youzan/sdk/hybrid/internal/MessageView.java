package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.model.goods.GoodsMessageModel;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The buyer messages of the goods, one field per message by its type: a time field, an image
 * upload, or a text input.
 */
final class MessageView extends LinearLayout {

    private static final String TYPE_IMAGE = "image";

    private List<GoodsMessageModel> messages;
    /**
     * One field per message, in the same order: an InputField or an ImageUploadView.
     */
    private final List<View> fields = new ArrayList<>();

    public MessageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setMessages(List<GoodsMessageModel> messages) {
        this.messages = messages;
        removeAllViews();
        fields.clear();
        final Context context = getContext();
        for (GoodsMessageModel message : messages) {
            View field;
            if (TYPE_IMAGE.equals(message.getType())) {
                TextView label = new TextView(context);
                label.setText(message.getName());
                label.setTextColor(0xFF666666);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                addView(label);
                field = new ImageUploadView(context);
            } else {
                InputField input = TimeField.MESSAGE_TYPE.equals(message.getType())
                        ? new TimeField(context) : new InputField(context);
                input.bind(message.getName(), message.getType(), message.isRequired());
                field = input;
            }
            addView(field);
            fields.add(field);
        }
    }

    /**
     * The values as a JSON array in message order. Throws with the message to show for the first
     * field that is missing, does not fit, or is still uploading.
     */
    public String getMessages() throws IllegalStateException {
        JSONArray values = new JSONArray();
        for (int i = 0; i < fields.size(); i++) {
            View field = fields.get(i);
            if (field instanceof InputField) {
                values.put(((InputField) field).getValue());
            } else {
                ImageUploadView upload = (ImageUploadView) field;
                GoodsMessageModel message = messages.get(i);
                if (upload.isInProgress()) {
                    throw new IllegalStateException(getResources().getString(
                            R.string.yzappsdk_upload_in_progress, message.getName()));
                }
                if (upload.getData() == null && message.isRequired()) {
                    throw new IllegalStateException(getResources().getString(
                            R.string.yzappsdk_input_required, message.getName()));
                }
                values.put(upload.getData() == null ? "" : upload.getData());
            }
        }
        return values.toString();
    }

    public void reset() {
        for (View field : fields) {
            if (field instanceof InputField) {
                ((InputField) field).reset();
            } else {
                ((ImageUploadView) field).reset();
            }
        }
    }
}
