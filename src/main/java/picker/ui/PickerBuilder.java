package picker.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.widget.ImageView;

import picker.common.FileEnums;

/** Makes the picker's list panels (folders, media, sort tabs, selection preview). */
public class PickerBuilder {

    protected PickerBuilder() {
    }

    public enum SelectionMode {
        SINGLE,
        MULTIPLE
    }

    /** Direction of a plain list; a panel without one is a grid. */
    public enum CheckStyle {
        VERTICAL,
        HORIZONTAL
    }

    /** The tap on an item is reported to listener with the item's index. */
    public static Options create(Context context, MediaPickerListeners.IndexListener listener) {
        return new Options(context, listener);
    }

    /** Settings of one list panel; build() makes a new panel from them. Sizes are in dp. */
    public static class Options {
        final Context context;
        final MediaPickerListeners.IndexListener indexListener;
        MediaPickerListeners.SelectionIndexListener itemListener;
        MediaPickerListeners.ActionListener actionListener;
        MediaPickerListeners.MediaItemListener removedListener;
        MediaPickerListeners.ErrorListener errorListener;
        FileEnums.Provider provider;
        int spacing;
        boolean showCheckbox;
        boolean allowZoom;
        Integer selectedTextColor;
        Integer selectedIconColor;
        int cornerRadius;
        int columns = 3;
        AspectRatio gridRatio;
        CheckStyle orientation;
        Float lineSpacing;
        AspectRatio listRatio;
        int textSize = 14;
        int textPadding;
        String fontAsset;
        boolean showDate;
        Integer titleColor;
        Integer disabledTint;
        int maxLines = 2;
        Integer iconTint;
        Integer uncheckedIconTint;
        Integer backgroundColor;
        Integer selectedBackgroundColor;
        Integer strokeColor;
        Integer selectedStrokeColor;
        int strokeWidth;
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
        boolean multiSelect;
        String checkedIcon = "check";
        String uncheckedIcon = "uncheck";
        int checkedSize = 20;
        int uncheckedSize = 20;
        int checkPadding;
        int checkMargin;
        Integer thumbnailColor;
        int badgeWidth;
        int badgeHeight;
        int badgePadding;
        Bitmap badge;
        int badgeRule;
        int badgeColor;
        Animation loadingAnimation;
        FileEnums.FileType animationTarget;
        String errorImage;
        String loadingImage;
        int loadingWidth = -1;
        int loadingHeight = -1;
        SelectionMode selectionMode = SelectionMode.MULTIPLE;
        boolean keepSelected;
        Bitmap overlay;
        int overlayWidth;
        int overlayHeight;
        int overlayRule;
        int overlayColor;
        float overlayAlpha = 1f;
        boolean titleOverThumbnail = true;

        Options(Context context, MediaPickerListeners.IndexListener indexListener) {
            this.context = context;
            this.indexListener = indexListener;
        }

        /** Gap between items, in px. */
        public Options setSpacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        /** The items are shown in the provider's panel instead of the built-in list. */
        public Options setProvider(FileEnums.Provider provider) {
            this.provider = provider;
            return this;
        }

        /** Unselected items show the unchecked icon too (selected ones always show theirs). */
        public Options setShowCheckbox(boolean showCheckbox) {
            this.showCheckbox = showCheckbox;
            return this;
        }

        /** Selected thumbnails shrink a little. */
        public Options setAllowZoom(boolean allowZoom) {
            this.allowZoom = allowZoom;
            return this;
        }

        public Options setSelectedTextColor(int color) {
            this.selectedTextColor = color;
            return this;
        }

        public Options setSelectedIconColor(int color) {
            this.selectedIconColor = color;
            return this;
        }

        /** Corner radius of an item's frame. */
        public Options setMaxFolderCount(int radius) {
            this.cornerRadius = radius;
            return this;
        }

        public Options setGrid(int columns, AspectRatio ratio) {
            this.columns = columns;
            this.gridRatio = ratio;
            return this;
        }

        /** A list in that direction instead of a grid; lineSpacing multiplies the title's line height. */
        public Options setOrientation(CheckStyle orientation, Float lineSpacing, AspectRatio ratio) {
            this.orientation = orientation;
            this.lineSpacing = lineSpacing;
            this.listRatio = ratio;
            return this;
        }

        /** Title text size, in sp. */
        public Options setSpanCount(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /** Padding around the title. */
        public Options setMinCount(int textPadding) {
            this.textPadding = textPadding;
            return this;
        }

        /** Title typeface, a font file in the assets. */
        public Options setNumberFont(String fontAsset) {
            this.fontAsset = fontAsset;
            return this;
        }

        /** The item's date is shown under its title. */
        public Options setSortable(boolean showDate) {
            this.showDate = showDate;
            return this;
        }

        public Options setHeaderTextColor(int color) {
            this.titleColor = color;
            return this;
        }

        /** Colour laid over the thumbnails of items that cannot be picked. */
        public Options setTintColor(int color) {
            this.disabledTint = color;
            return this;
        }

        public Options setMaxLines(int maxLines) {
            this.maxLines = maxLines;
            return this;
        }

        /** Title colour and check icon colour. */
        public Options setTints(Integer titleColor, Integer iconTint) {
            this.titleColor = titleColor;
            this.iconTint = iconTint;
            this.uncheckedIconTint = iconTint;
            return this;
        }

        /** Frame colour of an item, and of a selected item. */
        public Options setPadding(Integer backgroundColor, Integer selectedBackgroundColor) {
            this.backgroundColor = backgroundColor;
            this.selectedBackgroundColor = selectedBackgroundColor;
            return this;
        }

        /** Border colour of an item and of a selected item, and the border width. */
        public Options setTint(Integer strokeColor, Integer selectedStrokeColor, Integer strokeWidth) {
            this.strokeColor = strokeColor;
            this.selectedStrokeColor = selectedStrokeColor;
            this.strokeWidth = strokeWidth == null ? 0 : strokeWidth;
            return this;
        }

        public Options setImageScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        /** Taps toggle items one by one even in single selection. */
        public Options enableMultiSelect() {
            this.multiSelect = true;
            return this;
        }

        /** Check icons named as drawables, with their sizes, padding and margin. */
        public Options setCheckboxStyle(boolean enabled, String checkedIcon, String uncheckedIcon, int checkedSize, int uncheckedSize, int padding, int margin) {
            if (enabled) {
                this.checkedIcon = checkedIcon;
                this.uncheckedIcon = uncheckedIcon;
                this.checkedSize = checkedSize;
                this.uncheckedSize = uncheckedSize;
                this.checkPadding = padding;
                this.checkMargin = margin;
            }
            return this;
        }

        /** Colour behind a thumbnail until it is loaded. */
        public Options setDefaultColor(int color) {
            this.thumbnailColor = color;
            return this;
        }

        /**
         * A badge on every item: tapping it removes the item when a removal listener is set.
         * gravity is a RelativeLayout rule (such as ALIGN_PARENT_RIGHT); color tints the badge.
         */
        public Options setItemDecoration(int width, int height, int padding, Bitmap badge, int gravity, int color) {
            this.badgeWidth = width;
            this.badgeHeight = height;
            this.badgePadding = padding;
            this.badge = badge;
            this.badgeRule = gravity;
            this.badgeColor = color;
            return this;
        }

        public Options setLoadingAnimation(Animation animation, FileEnums.FileType target) {
            this.loadingAnimation = animation;
            this.animationTarget = target;
            return this;
        }

        /** Drawable (by name) shown when a thumbnail cannot be loaded. */
        public Options setErrorImage(String drawableName) {
            this.errorImage = drawableName;
            return this;
        }

        /** Drawable (by name) shown while a thumbnail loads; width and height above 0 fix the decoded size in px. */
        public Options setLoadingImage(String drawableName, int width, int height) {
            this.loadingImage = drawableName;
            this.loadingWidth = width;
            this.loadingHeight = height;
            return this;
        }

        /** Told the item index of each thumbnail that fails to load. */
        public Options setErrorListener(MediaPickerListeners.ErrorListener listener) {
            this.errorListener = listener;
            return this;
        }

        /** Title colour, and check icon colours when checked and unchecked. */
        public Options setCheckboxColors(int titleColor, int checkedTint, int uncheckedTint) {
            this.titleColor = titleColor;
            this.iconTint = checkedTint;
            this.uncheckedIconTint = uncheckedTint;
            return this;
        }

        /** keepSelected: a tap on a selected item leaves it selected. */
        public Options setSelectionMode(SelectionMode selectionMode, boolean keepSelected) {
            this.selectionMode = selectionMode;
            this.keepSelected = keepSelected;
            return this;
        }

        public Options setSelectionRemovedListener(MediaPickerListeners.MediaItemListener listener) {
            this.removedListener = listener;
            return this;
        }

        /** Told the item index after each tap has changed the item's selected state. */
        public Options setItemListener(MediaPickerListeners.SelectionIndexListener listener) {
            this.itemListener = listener;
            return this;
        }

        /** An image over each thumbnail (sizes -1/-2 are MATCH_PARENT/WRAP_CONTENT). */
        public Options setOverlay(boolean enabled, Bitmap overlay, int width, int height, int rule, int color, float alpha) {
            this.overlay = enabled ? overlay : null;
            this.overlayWidth = width;
            this.overlayHeight = height;
            this.overlayRule = rule;
            this.overlayColor = color;
            this.overlayAlpha = alpha;
            return this;
        }

        /** Told the item index of a long press. */
        public Options setActionListener(MediaPickerListeners.ActionListener listener) {
            this.actionListener = listener;
            return this;
        }

        public Options setThumbnailOverlay(Bitmap overlay, int width, int height, int rule, float alpha) {
            return setOverlay(true, overlay, width, height, rule, 0, alpha);
        }

        /** true: the title lies over the thumbnail; false: below it. */
        public Options setShowTitle(boolean overThumbnail) {
            this.titleOverThumbnail = overThumbnail;
            return this;
        }

        public MediaPickerListeners build() {
            return new MediaPickerListeners(this);
        }
    }
}
