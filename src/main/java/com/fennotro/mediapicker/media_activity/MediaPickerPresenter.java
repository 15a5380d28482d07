/*
 * Drives the picker screen: it translates a PickerConfig into a PhotoPicker session and turns the
 * session's callbacks into the activity's result. The constructor validates its Builder, keeps
 * weak references to the context, which must also be the MediaPickerCallbacks view and an
 * Activity, and ends in checkPermissions. With read and write storage already granted,
 * createPicker runs at once; otherwise permission request 1901 is sent, and createPicker waits for
 * onRequestPermissionsResult. A finished selection, from the session or from request 1020, is
 * returned as an Intent holding "imageUriList" and "IsPremium", and then the activity finishes.
 * onDestroy drops every reference the presenter holds.
 */
package com.fennotro.mediapicker.media_activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import picker.config.PickerConfig;
import picker.config.PickerStrings;

import app.media.MediaLoader;

import app.mediapicker.PhotoPicker;

import app.ui.ActivityCallbacks;
import app.ui.MediaPickerCallbacks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MediaPickerPresenter implements ActivityCallbacks, app.mediapicker.MediaPickerPresenter.SelectionListener {

    private PickerConfig pickerInfo;
    /**
     * Captured from the config in the constructor; only onSelectionLimitReached reads it, to pick
     * the images or videos label.
     */
    private PhotoPicker.MediaType mediaType;
    private MediaLoader.ErrorListener listener;
    private WeakReference<MediaPickerCallbacks> viewRef;
    private WeakReference<Context> contextRef;
    /**
     * Null until createPicker builds it, and stays null if storage permission is refused.
     */
    private app.mediapicker.MediaPickerPresenter session;

    public MediaPickerPresenter(Builder builder) {
        // Each of the three checks throws RuntimeException: for a null context, a null config, or
        // a context that does not implement MediaPickerCallbacks.
        if (builder.context == null)
            throw new RuntimeException("Context Cannot Be Null");
        if (builder.pickerInfo == null)
            throw new RuntimeException("MediaPickerInfo Cannot Be Null");
        this.contextRef = new WeakReference<>(builder.context);
        this.pickerInfo = builder.pickerInfo;
        this.mediaType = builder.pickerInfo.getMediaType();
        if (!(builder.context instanceof MediaPickerCallbacks))
            throw new RuntimeException("MediaPickerView can not be null");
        this.viewRef = new WeakReference<>((MediaPickerCallbacks) builder.context);
        // Must stay last, since createPicker reads contextRef, viewRef and pickerInfo, which are
        // set above; when permission is already held, the picker exists before the constructor
        // returns.
        checkPermissions();
    }

    /**
     * Each setter runs only when its gating config values are non-null, so unset fields keep the
     * builder defaults. Trailing arguments of grouped setters, such as getGoogleButtonTextColor and
     * getGoogleButtonBackground, are passed without a null check.
     */
    private void createPicker() {
        // If the context has been collected, nothing is built and session stays null, so later
        // back presses are ignored.
        if (contextRef.get() != null){
            listener = new MediaLoader.ErrorListener() {
                @Override
                public void onError(int errorId) {
                    if (viewRef.get()!=null && contextRef.get()!=null) {
                        viewRef.get().showMessage(contextRef.get().getString(PickerStrings.mediaLoadError));
                    }
                }
            };

            // Passes this presenter, which implements the session's SelectionListener, so the
            // listener methods below receive the session's events.
            PhotoPicker.PhotoPickerBuilder builder = PhotoPicker.newBuilder(contextRef.get(), this);
            if (pickerInfo.getMediaType() != null)
                builder.setMediaType(pickerInfo.getMediaType());
            if (pickerInfo.getDisplayMode() != null)
                builder.setSortField(pickerInfo.getDisplayMode());
            if (pickerInfo.getLabelVisibility() != null)
                builder.setSelectionLimitMode(pickerInfo.getLabelVisibility());
            if (pickerInfo.getSelectionLimit() != null)
                builder.setMaxSelection(pickerInfo.getSelectionLimit());
            if (pickerInfo.getMaxVideoDuration() != null)
                builder.setMaxVideoDuration(pickerInfo.getMaxVideoDuration());
            if (pickerInfo.getShowFolderBackButton() != null)
                builder.setShowFolderHeader(pickerInfo.getShowFolderBackButton());
            // 1020 is the request code checked in onActivityResult
            if (pickerInfo.getShowGooglePhotos() != null && pickerInfo.getOpenGooglePhotos() != null)
                builder.setGooglePhotoSettings(pickerInfo.getShowGooglePhotos(), pickerInfo.getOpenGooglePhotos(),1020 ,pickerInfo.getGoogleButtonTextColor(),pickerInfo.getGoogleButtonBackground());
            // All five values must be non-null; if any one is missing, none of them reaches
            // setColors.
            if (pickerInfo.getSpanCount() != null && pickerInfo.getThumbWidth()!=null && pickerInfo.getPreviewWidth()!=null && pickerInfo.getPreviewHeight()!=null && pickerInfo.getGridSpacing()!=null)
                builder.setColors(pickerInfo.getSpanCount(),pickerInfo.getThumbWidth(),pickerInfo.getPreviewWidth(),pickerInfo.getPreviewHeight(),pickerInfo.getGridSpacing() );
            if (pickerInfo.getBackgroundResource() != null)
                builder.setBackgroundResource(pickerInfo.getBackgroundResource());
            if (pickerInfo.getFileExtensions() != null)
                builder.setMimeTypes(pickerInfo.getFileExtensions());
            if (pickerInfo.getShowTimestamp() != null)
                builder.setRequireOriginal(pickerInfo.getShowTimestamp());
            // Selection mode is applied only together with keep-selected; one without the other is
            // ignored.
            if (pickerInfo.getSelectionMode() != null && pickerInfo.getKeepSelected() != null)
                builder.setSelectionMode(pickerInfo.getSelectionMode(), pickerInfo.getKeepSelected());
            if (pickerInfo.getVideoQuality() != null)
                builder.setHeaderBackgroundResource(pickerInfo.getVideoQuality());
            if (pickerInfo.getHeaderFont() != null)
                builder.setHeaderFont(pickerInfo.getHeaderFont());
            if (pickerInfo.getShowHidden() != null)
                builder.setHeaderTextAllCaps(pickerInfo.getShowHidden());
            if (pickerInfo.getAllowVideo() != null)
                builder.setShowSearch(pickerInfo.getAllowVideo());
            if (pickerInfo.getSelectionColor() != null)
                builder.setHeaderTextSize(pickerInfo.getSelectionColor());
            if (pickerInfo.getMaxFileSize() != null)
                builder.setSelectedIconColor(pickerInfo.getMaxFileSize());
            // The same header color is the fallback dialog background in
            // MainPickerActivity.showMessage.
            if (pickerInfo.getHeaderColor() != null)
                builder.setHeaderColor(pickerInfo.getHeaderColor());
            if (pickerInfo.getBackIcon() != null && pickerInfo.getDoneIcon() != null)
                builder.setIconConfig(pickerInfo.getBackIcon(), pickerInfo.getDoneIcon(), pickerInfo.getIconWidth(), pickerInfo.getIconHeight(),pickerInfo.getIconPadding());
            if (pickerInfo.getCancelText() != null)
                builder.setMenuIcon(pickerInfo.getCancelText());
            if (pickerInfo.getShowGrid() != null)
                builder.setShowSelectedPanel(pickerInfo.getShowGrid(),pickerInfo.getEmptyText());
            if (pickerInfo.getAlwaysShowCheckbox() != null)
                builder.setShowCheckbox(pickerInfo.getAlwaysShowCheckbox());
            if (pickerInfo.getShowFooter() != null)
                builder.setAllowZoom(pickerInfo.getShowFooter());
            if (pickerInfo.getIconSize() != null)
                builder.setTitleTextColor(pickerInfo.getIconSize());
            if (pickerInfo.getIconColor()!=null)
                builder.setMaxFolderCount(pickerInfo.getIconColor());
            if (pickerInfo.getTitleMaxLines()!=null)
                builder.setMaxLines(pickerInfo.getTitleMaxLines());
            if (pickerInfo.getMediaColumnCount() != null)
                builder.setMediaGrid(pickerInfo.getMediaColumnCount(), pickerInfo.getMediaItemRatio());
            if (pickerInfo.getFolderColumnCount() != null)
                builder.setFolderGrid(pickerInfo.getFolderColumnCount(), pickerInfo.getFolderItemRatio());
            if (pickerInfo.getCheckStyle() != null)
                builder.setOrientation(pickerInfo.getCheckStyle(), pickerInfo.getAspectRatio(), pickerInfo.getPreviewRatio());
            if (pickerInfo.getTitleTextSize() != null)
                builder.setSpanCount(pickerInfo.getTitleTextSize());
            if (pickerInfo.getTitlePadding() != null)
                builder.setMinCount(pickerInfo.getTitlePadding());
            if (pickerInfo.getTextFont() != null)
                builder.setNumberFont(pickerInfo.getTextFont());
            if (pickerInfo.getShowPreview() != null)
                builder.setSortable(pickerInfo.getShowPreview());
            if (pickerInfo.getHintColor()!=null)
                builder.setHeaderTextColor(pickerInfo.getHintColor());
            if (pickerInfo.getDividerColor()!=null)
                builder.setSelectedTextColor(pickerInfo.getDividerColor());
            if (pickerInfo.getStrokeWidth()!=null)
                builder.setStrokeWidth(pickerInfo.getStrokeWidth() );
            if (pickerInfo.getBadgeColor()!=null)
                builder.setColumnSpan(pickerInfo.getBadgeColor());
            if (pickerInfo.getScaleType()!=null)
                builder.setImageScaleType(pickerInfo.getScaleType());
            // Only an explicit true enables multi-select; false and null both leave the builder's
            // default.
            if (pickerInfo.getShowCheckbox()!=null)
                if (pickerInfo.getShowCheckbox())
                    builder.enableMultiSelect();
            if (pickerInfo.getShowBadge()!=null && pickerInfo.getFileNamePrefix()!=null && pickerInfo.getSubtitleText()!=null)
                builder.setCheckboxStyle(pickerInfo.getShowBadge(), pickerInfo.getFileNamePrefix(),pickerInfo.getSubtitleText(),pickerInfo.getCropSize(),pickerInfo.getCropAspectX(),pickerInfo.getCropAspectY(),pickerInfo.getCropRadius());
            if (pickerInfo.getDisabledTint()!=null)
                builder.setTintColor(pickerInfo.getDisabledTint());
            if (pickerInfo.getPlaceholderColor()!=null)
                builder.setDefaultColor(pickerInfo.getPlaceholderColor());
            // All six values must be set. A name with no matching drawable in this app's package
            // gives id 0, and a resource that fails to decode gives null; in both cases
            // setItemDecoration is skipped without any message.
            if (pickerInfo.getSortOrder()!=null && pickerInfo.getThumbnailSize()!=null && pickerInfo.getThumbnailPadding()!=null && pickerInfo.getDateFormat()!=null && pickerInfo.getRowCount()!=null && pickerInfo.getRowSpacing()!=null) {
                // the drawable is looked up by its resource name
                int resourceId = contextRef.get().getResources().getIdentifier(pickerInfo.getDateFormat(), "drawable", contextRef.get().getPackageName());
                if (resourceId!=0) {
                    Bitmap icon = BitmapFactory.decodeResource(contextRef.get().getResources(), resourceId);
                    if (icon!=null)
                        builder.setItemDecoration(pickerInfo.getSortOrder(), pickerInfo.getThumbnailSize(),pickerInfo.getThumbnailPadding(),icon,pickerInfo.getRowCount(),pickerInfo.getRowSpacing());
                }
            }
            if (pickerInfo.getTitle() != null && pickerInfo.getFileType()!=null)
                builder.setLoadingAnimation(pickerInfo.getTitle(), pickerInfo.getFileType());
            if (pickerInfo.getErrorImage()!=null)
                builder.setErrorImage(pickerInfo.getErrorImage());
            // An empty loading-image string is treated like null, so no loading image is set.
            if (pickerInfo.getLoadingImage()!=null && !pickerInfo.getLoadingImage().equals("") && pickerInfo.getLoadingWidth()!=null && pickerInfo.getLoadingHeight()!=null)
                builder.setPickerLoadingImage(pickerInfo.getLoadingImage(),pickerInfo.getLoadingWidth(),pickerInfo.getLoadingHeight());
            if (listener != null)
                builder.setErrorListener(listener);
            // build, showFolders and getContentView run in this order, and only then is the view
            // handed to the activity's container.
            this.session = builder.build();
            session.showFolders();
            View view = session.getContentView();
            if (viewRef.get()!=null)
                viewRef.get().setDisplayMediaPickerView(view);
            // Both backgrounds can apply; setBackgroundResource runs last and replaces the color,
            // so with both set, the resource is what shows.
            if (pickerInfo.getMinImageSize() != null && viewRef.get()!=null)
                viewRef.get().setPickerBackgroundColor(pickerInfo.getMinImageSize());
            if (pickerInfo.getMaxImageSize() != null && viewRef.get()!=null)
                viewRef.get().setPickerBackgroundResource(pickerInfo.getMaxImageSize());
        }
    }

    @Override
    public void onBackPressed() {
        // With no session, back is ignored; leaving through closePicker happens only via
        // onCloseRequested.
        if (session != null)
            session.onBackClicked();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1020 with RESULT_OK and a non-null Intent is handled; every other result is
        // ignored and the activity stays open.
        if (requestCode == 1020)
        {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<Uri> list = new ArrayList<>();
                    // Only ClipData items are collected; a result that carries its URI only
                    // through getData leaves the list empty, and nothing is returned.
                    if (data.getClipData() != null) {
                        ClipData clipData = data.getClipData();
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            // The context is checked for each item, so if it is collected
                            // mid-loop, the remaining items are skipped.
                            if (contextRef.get()!=null) {
                                Uri uri = clipData.getItemAt(i).getUri();
                                // Grants the app's own package access to the returned URI, through
                                // the application context, before the URI is passed on.
                                contextRef.get().getApplicationContext().grantUriPermission(contextRef.get().getPackageName(), uri, 1);
                                list.add(uri);
                            }
                        }
                    }
                    // Same result shape as onMediaListSelected: the URI list with IsPremium true,
                    // RESULT_OK, then finish.
                    if (list.size() > 0 && contextRef.get()!=null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("imageUriList", list);
                        bundle.putBoolean("IsPremium", true);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        Activity activity = (Activity)contextRef.get();
                        if (activity!=null){
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 1901 is the storage permission request sent by checkPermissions
        if (requestCode == 1901) {

            // The indexes follow the request array in checkPermissions, read then write, and both
            // must be granted. An empty grantResults, as when the request is interrupted, falls to
            // the denied message, and the picker is not created.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                createPicker();
            } else if (viewRef.get()!=null && contextRef.get()!=null){
                viewRef.get().showMessage(contextRef.get().getString(PickerStrings.permissionDenied));
            }
        }
    }

    /**
     * Single-item toggles are not acted on; a result is built only from a whole list or a clear.
     */
    @Override
    public void onMediaSelected(Uri uri, boolean selected) {

    }

    @Override
    public void onMediaListSelected(ArrayList<Uri> paths) {
        if (contextRef.get()!=null) {
            Bundle bundle = new Bundle();
            // Copies paths into a new ArrayList, so later changes to the caller's list do not
            // reach the bundle; a null paths throws here.
            bundle.putParcelableArrayList("imageUriList", new ArrayList<>(paths));
            // IsPremium is true for a delivered list and false only in onSelectionCleared.
            bundle.putBoolean("IsPremium", true);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            Activity activity = (Activity)contextRef.get();
            if (activity!=null){
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }

    @Override
    public void onSelectionCleared() {
        if (contextRef.get()!=null) {
            Bundle bundle = new Bundle();
            // A cleared selection still finishes with RESULT_OK; callers tell it apart by the null
            // list and IsPremium false.
            bundle.putParcelableArrayList("imageUriList", null);
            bundle.putBoolean("IsPremium", false);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            Activity activity = (Activity)contextRef.get();
            if (activity!=null){
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }

    @Override
    public void onCloseRequested() {
        // Routes to closePicker, which in MainPickerActivity runs the superclass back handling and
        // so bypasses onBackPressed.
        if (viewRef.get()!=null)
            viewRef.get().closePicker();
    }


    /**
     * index is not used in the message. Only MediaType.IMAGE selects the images label; every
     * other type, including null, gets the videos label. The message reads start, label and end
     * joined by spaces, plus a final period.
     */
    @Override
    public void onSelectionLimitReached(int index) {
        if (viewRef.get()!=null && contextRef.get()!=null) {
            // For example, with start "A", label "B" and end "C", the message is "A B C.".
            String message="";
            if (mediaType == PhotoPicker.MediaType.IMAGE)
                message = contextRef.get().getString(PickerStrings.limitMessageStart) + " " +
                        contextRef.get().getString(PickerStrings.imagesLabel) + " " +
                        contextRef.get().getString(PickerStrings.limitMessageEnd) + ".";
            else
                 message = contextRef.get().getString(PickerStrings.limitMessageStart) + " " +
                        contextRef.get().getString(PickerStrings.videosLabel) + " " +
                        contextRef.get().getString(PickerStrings.limitMessageEnd) + ".";
            viewRef.get().showMessage(message);
        }
    }

    /**
     * Public, so it can be called again; each call that finds both permissions granted runs
     * createPicker, which builds a new session and appends another view to the container.
     */
    public void checkPermissions() {
        if (contextRef.get() != null){
            // The context must be an Activity; any other Context makes this cast throw
            // ClassCastException.
            Activity activity = (Activity) contextRef.get();
            int hasReadExternalStoragePermission = ContextCompat.checkSelfPermission(contextRef.get(), Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(contextRef.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Both permissions must be granted; if either is missing, both are requested together
            // under code 1901.
            if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED && hasReadExternalStoragePermission== PackageManager.PERMISSION_GRANTED) {
                createPicker();
            } else
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1901);
        }
    }

    @Override
    public void onDestroy() {
        // Clears every field so the session, config and references do not outlive the activity.
        viewRef = null;
        contextRef = null;
        session = null;
        listener = null;
        pickerInfo = null;
        mediaType = null;
        // These calls only ask the runtime to finalize and collect; they do not force it.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * The only way to get a Builder, since its constructor is private; build() runs the full
     * constructor, including the permission check and possibly the picker creation.
     */
    public static Builder builder(Context context, PickerConfig pickerInfo) {
        return new Builder(context, pickerInfo);
    }

    public static final class Builder {
        /**
         * Neither field is checked here; null values are rejected by the MediaPickerPresenter
         * constructor.
         */
        private final Context context;
        private final PickerConfig pickerInfo;


        private Builder(Context context, PickerConfig pickerInfo) {
            this.context = context;
            this.pickerInfo = pickerInfo;

        }

        public MediaPickerPresenter build() {
            return new MediaPickerPresenter(this);
        }
    }

}
