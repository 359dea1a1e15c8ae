/*
 * A form widget that lets a user pick an image through the web page's file chooser, uploads it,
 * and shows a preview with status text. Clicking the pick button sends a showFileChooser call over
 * JsBridge carrying this view's request id and subscribes the view as an Event under the matching
 * name. The chosen URI arrives in call and goes to an ImageUploader, which reports back through
 * the UploadListener callbacks. Those callbacks and reset share the imageUrl and inProgress fields
 * and attach or detach the preview and hint views; getData is null until an upload succeeds and
 * again after a failure or reset.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youzan.sdk.Utils;
import com.youzan.sdk.YouzanLog;
import com.youzan.sdk.event.AbsChooserEvent;
import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.hybrid.internal.util.Drawables;
import com.youzan.sdk.loader.image.ImageStub;
import com.youzan.sdk.web.bridge.Event;

/* package */ final class ImageUploadView extends RelativeLayout implements UploadContracts.UploadListener, View.OnClickListener, Event {

    private TextView pickButton;
    private ImageStub previewImage;
    private TextView uploadHintView;

    private String imageUrl;
    private boolean inProgress = false;
    /**
     * Replaced in init by Utils.generateRequestId; the same value goes into the chooser request
     * and into the name returned by subscribe, so the two must stay in step.
     */
    private Integer requestId = 16;
    private UploadContracts.ImagePickListener uploader;

    private SpannableString hintText;

    public ImageUploadView(Context context) {
        super(context);
        // init must run before setupViews, because setupViews ends in reset, which uses the
        // uploader and hint text that init creates.
        init(context);
        setupViews(context);
    }

    public ImageUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setupViews(context);
    }

    private void init(Context context) {
        requestId = Utils.generateRequestId();
        uploader = new ImageUploader(this);
        hintText = buildHintText(context);
    }

    /**
     * Creates the three child views with generated ids so the RelativeLayout rules can refer to
     * the button; only the button is added here, and the preview and hint are attached later by
     * attachViews.
     */
    private void setupViews(Context context) {
        final int stroke = DensityUtil.dpToPx(2);
        final int ver = DensityUtil.verticalPadding;
        final int hor = DensityUtil.horizontalPadding;

        final int imageSize = DensityUtil.dpToPx(64);

        pickButton = new TextView(context);
        pickButton.setOnClickListener(this);
        pickButton.setId(ViewUtil.generateId());
        pickButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        pickButton.setClickable(true);
        pickButton.setGravity(Gravity.CENTER);
        pickButton.setPadding(hor, ver, hor, ver);
        pickButton.setSingleLine();
        pickButton.setTextColor(0xFF333333);
        pickButton.setBackgroundDrawable(Drawables.borderDrawable(stroke, DensityUtil.borderColor));

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(0, DensityUtil.verticalPadding, 0, DensityUtil.verticalPadding);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pickButton.setLayoutParams(buttonParams);

        previewImage = new ImageStub(context);
        previewImage.setId(ViewUtil.generateId());
        LayoutParams layoutParams = new LayoutParams(imageSize, imageSize);
        layoutParams.addRule(RelativeLayout.BELOW, pickButton.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, pickButton.getId());
        layoutParams.setMargins(0, 0, 0, ver);
        previewImage.setLayoutParams(layoutParams);

        uploadHintView = new TextView(context);
        uploadHintView.setId(ViewUtil.generateId());
        uploadHintView.setSingleLine(false);
        uploadHintView.setText(R.string.yzappsdk_upload_hint);
        uploadHintView.setGravity(Gravity.CENTER);
        uploadHintView.setTextColor(0xFF999999);
        uploadHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        LayoutParams uploadHintParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        uploadHintParams.addRule(RelativeLayout.ALIGN_BASELINE, pickButton.getId());
        uploadHintParams.addRule(RelativeLayout.RIGHT_OF, pickButton.getId());
        uploadHintParams.setMargins(hor, 0, hor, 0);

        uploadHintView.setLayoutParams(uploadHintParams);

        addView(pickButton);

        // Puts the view in its idle state: preview and hint detached, button enabled and labelled
        // with the icon hint.
        reset();
    }

    /**
     * Builds the idle button label: two leading spaces, the camera word, a space, the or word,
     * three spaces, then the gallery word. The camera icon is drawn over index 0, and the gallery
     * icon over index camera length plus or length plus 4, the middle of the three spaces; with a
     * 2-character camera word and a 1-character or word that is index 7. If either drawable is
     * missing the plain text is returned without icons.
     */
    private SpannableString buildHintText(Context context) {
        Resources resources = getResources();
        String camera = resources.getString(R.string.yzappsdk_input_camera);
        String gallery = resources.getString(R.string.yzappsdk_input_gallery);
        String or = resources.getString(R.string.yzappsdk_input_or);

        final String content = String.format("  %s %s   %s", camera, or, gallery);

        int cameraLength = camera == null ? 0 : camera.length();
        int orLength = or == null ? 0: or.length();
        SpannableString hintText = new SpannableString(content);
        final Drawable cameraIcon = resources.getDrawable(R.drawable.yzappsdk_icon_camera);
        final Drawable galleryIcon = resources.getDrawable(R.drawable.yzappsdk_icon_gallery);
        if (cameraIcon != null && galleryIcon != null) {
            // Each span hands back the same Drawable it captured, drawn in place of the single
            // character it covers and aligned to the text baseline.
            DynamicDrawableSpan cameraSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public Drawable getDrawable() {
                    return cameraIcon;
                }
            };
            DynamicDrawableSpan gallerySpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public Drawable getDrawable() {
                    return galleryIcon;
                }
            };

            hintText.setSpan(cameraSpan,
                    0,
                    1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hintText.setSpan(gallerySpan,
                    cameraLength + 4 + orLength,
                    cameraLength + 5 + orLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return hintText;
    }

    /**
     * With true the preview and hint are added to this layout if they have no parent; with false
     * they are removed from whatever parent holds them.
     */
    private void attachViews(boolean attach) {
        toggleAttached(previewImage, attach);
        toggleAttached(uploadHintView, attach);
    }

    /**
     * For an ImageStub the view actually added or removed is the ImageView it returns, falling
     * back to the stub itself when that is null; the parent checks make repeated attach or detach
     * calls no-ops.
     */
    private void toggleAttached(View view, boolean attach) {
        if (view instanceof ImageStub) {
            View v = ((ImageStub) view).getImageView();
            if (v != null) {
                view = v;
            }
        }

        if (attach) {
            if (view.getParent() == null) {
                addView(view);
            }
        } else {
            if (view.getParent() != null) {
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
            }
        }
    }

    @Override
    public void onUploadFailed(Exception e) {
        // Re-attaches the status views so the failure text shows even when the failure comes
        // before onUploadStarted, as when ImageUploader cannot resolve the URI to a file.
        attachViews(true);

        imageUrl = null;
        inProgress = false;
        pickButton.setEnabled(true);
        pickButton.setText(R.string.yzappsdk_upload_picture_again);
        uploadHintView.setText(R.string.yzappsdk_upload_picture_failed);
        YouzanLog.i(e.getMessage());
    }

    @Override
    public void onUploadSuccess(String url) {
        // In ImageUploader's sequence this follows onUploadStarted, so the preview and hint are
        // already attached here.
        imageUrl = url;
        inProgress = false;
        pickButton.setEnabled(true);
        pickButton.setText(R.string.yzappsdk_upload_picture_again);
        uploadHintView.setText(R.string.yzappsdk_upload_hint);
        previewImage.setImageURI(url);
    }

    @Override
    public void onUploadStarted(String url) {
        // Receives the local file URI, so the preview shows the picked image while the upload
        // runs; the button stays disabled until success, failure or reset re-enables it.
        attachViews(true);
        inProgress = true;
        uploadHintView.setText("");
        pickButton.setEnabled(false);
        pickButton.setText(R.string.yzappsdk_upload_picture_in_progress);
        previewImage.setImageURI(url);
    }

    public void reset() {
        attachViews(false);

        inProgress = false;
        imageUrl = null;
        // Cancels any pending token or upload request held by the uploader before the idle label
        // is restored.
        uploader.cancel();
        pickButton.setEnabled(true);
        pickButton.setText(hintText);
    }

    private void openChooser(Context context) {
        // Asks the web side for a chooser limited to images; the request id sent here is the one
        // appended to the event name in subscribe.
        AbsChooserEvent.Meta meta = new AbsChooserEvent.Meta();
        meta.acceptType = "image/*";
        meta.requestId = requestId;
        JsBridge.instance.callJs("showFileChooser",
                meta.toJSON());
    }

    private void subscribeChooser() {
        JsBridge.instance.subscribe(this);
    }

    /**
     * Obtain upload result and return.
     *
     * @return Url of the http-accessible image
     */
    public String getData() {
        return imageUrl;
    }

    @Override
    public void onClick(View view) {
        // Only the pick button has this listener, set in setupViews; the chooser request goes out
        // and then this view registers with JsBridge for its reply.
        if (view == pickButton) {
            openChooser(getContext());
            subscribeChooser();
        }
    }

    @Override
    public void call(View view, String data) {
        // data is the chosen file's URI string from the web side; a null or empty reply starts no
        // upload.
        if (!TextUtils.isEmpty(data)) {
            uploader.upload(Uri.parse(data));
        }
    }

    @Override
    public String subscribe() {
        // With request id 7, for instance, the name is showFileChooser7.
        return "showFileChooser" + requestId;
    }

    @Override
    public void release() {

    }

    public boolean isInProgress() {
        // True from onUploadStarted until success, failure or reset.
        return inProgress;
    }
}
