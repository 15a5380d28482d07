/*
 * Holds the display and selection settings for a media picker and carries them into
 * MainPickerActivity as a Parcelable Intent extra. Settings are gathered in the nested Builder,
 * which starts from its own defaults, and build() copies each non-null builder value into a new
 * config. launch() puts the config into an Intent under the key "MediaPickerInfo" and starts the
 * activity for a result. CREATOR later rebuilds the config from the Parcel through the Parcel
 * constructor. writeToParcel and that constructor must walk the fields in the same order, because
 * the parcel holds only an unlabeled run of presence bytes, ints, one float and strings.
 */
package picker.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import picker.common.FileEnums;
import app.mediapicker.PhotoPicker;
import com.fennotro.mediapicker.media_activity.MainPickerActivity;
import picker.ui.AspectRatio;
import picker.ui.PickerBuilder;

/**
 * Each instance field is a boxed or reference type, so null can stand for "not set". Only the two
 * constructors assign these fields. Once built, a config changes only through references it
 * shares, such as the fileExtensions array or an AspectRatio taken from the builder.
 */
public class PickerConfig implements Parcelable {

    /**
     * Typed as PhotoPicker.SelectionLimitMode. writeToParcel stores it with name() and the Parcel
     * constructor restores it with valueOf, so a config that gets parceled needs a non-null value
     * here; the builder's DO_NOT_SHOW start value supplies one.
     */
    private PhotoPicker.SelectionLimitMode labelVisibility;
    private PhotoPicker.MediaType mediaType;
    /**
     * Typed as PhotoPicker.SortField. Like labelVisibility, it is parceled by name and needs a
     * value, which the builder's DISPLAY_NAME start value gives.
     */
    private PhotoPicker.SortField displayMode;
    /**
     * Also travels as its constant name and is read back with valueOf; the builder starts it at
     * MULTIPLE.
     */
    private PickerBuilder.SelectionMode selectionMode;
    /**
     * May be null, since the builder gives it no start value. The Parcel constructor's empty catch
     * turns a null name back into null.
     */
    private PickerBuilder.CheckStyle checkStyle;

    private String googleButtonBackground;
    // int
    private Integer selectionLimit;
    /**
     * Each Integer field is parceled as one presence byte, 0 for null or 1 for a value, followed
     * by the int only when one is present. This keeps null and -1 distinct after a round trip.
     */
    private Integer maxVideoDuration;
    private Integer googleButtonTextColor;
    private Integer spanCount;
    private Integer thumbWidth;
    private Integer previewWidth;
    private Integer previewHeight;
    private Integer gridSpacing;
    private Integer minImageSize;
    private Integer maxImageSize;
    /**
     * Has no builder start value, so it is null unless setBackgroundResource was called.
     */
    private Integer backgroundResource;
    private Integer headerColor;
    private Integer videoQuality;
    private Integer dialogTextColor;
    private Integer maxFileSize;
    private Integer selectionColor;
    private Integer iconWidth;
    private Integer iconHeight;
    private Integer iconPadding;
    private Integer iconSize;
    private Integer iconColor;
    private Integer titleMaxLines;
    private Integer folderColumnCount;
    private Integer titleTextSize;
    private Integer titlePadding;
    private Integer strokeWidth;
    private Integer disabledTint;
    private Integer placeholderColor;
    private Integer thumbnailSize;
    private Integer thumbnailPadding;
    private Integer rowCount;
    private Integer rowSpacing;
    private Integer loadingWidth;
    private Integer loadingHeight;
    private Integer cropSize;
    private Integer cropAspectX;
    private Integer cropAspectY;
    private Integer cropRadius;
    private Integer mediaColumnCount;
    private Integer sortOrder;
    private Integer badgeColor;
    private Integer hintColor;
    private Integer dividerColor;


    // String
    private String headerFont;
    /**
     * String fields go through writeString and readString, which carry null themselves, so unlike
     * the Integers they need no presence byte.
     */
    private String backIcon;
    private String doneIcon;
    private String cancelText;
    private String emptyText;
    private String textFont;
    private String dateFormat;
    private String title;
    private String errorImage;
    private String fileNamePrefix;
    private String subtitleText;
    private String loadingImage;

    // boolean
    private Boolean openGooglePhotos;
    /**
     * Each Boolean field takes one byte in the parcel, with three states, so null is never
     * confused with false.
     */
    private Boolean showTimestamp;
    private Boolean showFolderBackButton;
    private Boolean showGooglePhotos;
    private Boolean allowVideo;
    private Boolean showHidden;
    private Boolean showGrid;
    private Boolean alwaysShowCheckbox;
    private Boolean showFooter;
    private Boolean keepSelected;
    private Boolean showPreview;
    private Boolean showCheckbox;
    private Boolean showBadge;

    // array
    private String[] fileExtensions;

    // enums and ratios
    private FileEnums.FileType fileType;
    /**
     * Parceled by name() and restored by valueOf, with no catch around the read; the builder
     * starts it at CENTER_CROP.
     */
    private ImageView.ScaleType scaleType;
    /**
     * The only Float field. It is written with writeFloat behind a presence byte and must be read
     * with readFloat at the same position.
     */
    private Float aspectRatio;
    /**
     * The three AspectRatio fields are parceled as their toString() text and rebuilt with the
     * AspectRatio String constructor, so that text must be a form the constructor accepts.
     */
    private AspectRatio mediaItemRatio;
    private AspectRatio folderItemRatio;
    private AspectRatio previewRatio;

    /**
     * Copies each builder value only when it is non-null; a skipped field keeps Java's default of
     * null, so a null builder value reaches the config as null. For example, the builder's
     * backgroundResource has no initializer, so unless setBackgroundResource was called the built
     * config's backgroundResource is null.
     */
    public PickerConfig(Builder builder) {
        if (builder.labelVisibility != null)
            labelVisibility = builder.labelVisibility;
        if (builder.mediaType != null)
            mediaType = builder.mediaType;
        if (builder.displayMode != null)
            displayMode = builder.displayMode;
        // selectionLimit and maxVideoDuration both start at -1 in the builder, so a config built
        // with those start values carries -1 for each, not null.
        if (builder.selectionLimit != null)
            selectionLimit = builder.selectionLimit;
        if (builder.maxVideoDuration != null)
            maxVideoDuration = builder.maxVideoDuration;
        if (builder.showFolderBackButton != null)
            showFolderBackButton = builder.showFolderBackButton;
        if (builder.showGooglePhotos != null)
            showGooglePhotos = builder.showGooglePhotos;
        // googleButtonTextColor starts at Color.YELLOW and changes only through
        // setGooglePhotosButton, together with the other three Google Photos values.
        if (builder.googleButtonTextColor != null)
            googleButtonTextColor = builder.googleButtonTextColor;
        if (builder.googleButtonBackground != null)
            googleButtonBackground = builder.googleButtonBackground;
        if (builder.openGooglePhotos != null)
            openGooglePhotos = builder.openGooglePhotos;
        if (builder.spanCount != null)
            spanCount = builder.spanCount;
        if (builder.thumbWidth != null)
            thumbWidth = builder.thumbWidth;
        if (builder.previewWidth != null)
            previewWidth = builder.previewWidth;
        if (builder.previewHeight != null)
            previewHeight = builder.previewHeight;
        if (builder.gridSpacing != null)
            gridSpacing = builder.gridSpacing;
        // Plain reference assignment, so this config shares the array with the builder. Changing
        // the builder's array after build() is visible through getFileExtensions() until the object
        // is parceled.
        if (builder.fileExtensions != null)
            fileExtensions = builder.fileExtensions;
        if (builder.showTimestamp != null)
            showTimestamp = builder.showTimestamp;
        if (builder.minImageSize != null)
            minImageSize = builder.minImageSize;
        if (builder.maxImageSize != null)
            maxImageSize = builder.maxImageSize;
        if (builder.backgroundResource != null)
            backgroundResource = builder.backgroundResource;
        if (builder.headerColor != null)
            headerColor = builder.headerColor;
        if (builder.videoQuality != null)
            videoQuality = builder.videoQuality;
        if (builder.dialogTextColor != null)
            dialogTextColor = builder.dialogTextColor;
        if (builder.maxFileSize != null)
            maxFileSize = builder.maxFileSize;
        if (builder.headerFont != null)
            headerFont = builder.headerFont;
        if (builder.showHidden != null)
            showHidden = builder.showHidden;
        if (builder.allowVideo != null)
            allowVideo = builder.allowVideo;
        if (builder.selectionColor != null)
            selectionColor = builder.selectionColor;
        if (builder.backIcon != null)
            backIcon = builder.backIcon;
        if (builder.doneIcon != null)
            doneIcon = builder.doneIcon;
        if (builder.cancelText != null)
            cancelText = builder.cancelText;
        if (builder.iconWidth != null)
            iconWidth = builder.iconWidth;
        if (builder.iconHeight != null)
            iconHeight = builder.iconHeight;
        if (builder.iconPadding != null)
            iconPadding = builder.iconPadding;
        if (builder.showGrid != null)
            showGrid = builder.showGrid;
        if (builder.emptyText != null)
            emptyText = builder.emptyText;
        if (builder.alwaysShowCheckbox != null)
            alwaysShowCheckbox = builder.alwaysShowCheckbox;
        if (builder.showFooter != null)
            showFooter = builder.showFooter;
        if (builder.selectionMode != null)
            selectionMode = builder.selectionMode;
        if (builder.keepSelected != null)
            keepSelected = builder.keepSelected;
        if (builder.iconSize != null)
            iconSize = builder.iconSize;
        if (builder.iconColor != null)
            iconColor = builder.iconColor;
        if (builder.titleMaxLines != null)
            titleMaxLines = builder.titleMaxLines;
        // The column counts start at 2 for folders and 3 for media, and are replaced by
        // setFolderGrid and setMediaGrid.
        if (builder.folderColumnCount != null)
            folderColumnCount = builder.folderColumnCount;
        if (builder.mediaColumnCount != null)
            mediaColumnCount = builder.mediaColumnCount;
        // The AspectRatio reference is assigned, not copied, so this config and its builder point
        // at the same ratio object until the config is parceled and rebuilt.
        if (builder.mediaItemRatio != null)
            mediaItemRatio = builder.mediaItemRatio;
        if (builder.folderItemRatio != null)
            folderItemRatio = builder.folderItemRatio;
        if (builder.checkStyle != null)
            checkStyle = builder.checkStyle;
        if (builder.aspectRatio != null)
            aspectRatio = builder.aspectRatio;
        if (builder.previewRatio != null)
            previewRatio = builder.previewRatio;

        if (builder.titleTextSize != null)
            titleTextSize = builder.titleTextSize;

        if (builder.titlePadding != null)
            titlePadding = builder.titlePadding;

        if (builder.hintColor != null)
            hintColor = builder.hintColor;

        if (builder.dividerColor != null)
            dividerColor = builder.dividerColor;

        if (builder.strokeWidth != null)
            strokeWidth = builder.strokeWidth;

        if (builder.badgeColor != null)
            badgeColor = builder.badgeColor;

        if (builder.textFont != null)
            textFont = builder.textFont;

        if (builder.showPreview != null)
            showPreview = builder.showPreview;

        // Arrives as CENTER_CROP unless setScaleType replaced it; a null passed to setScaleType
        // leaves this field null.
        if (builder.scaleType != null)
            scaleType = builder.scaleType;

        if (builder.showCheckbox != null)
            showCheckbox = builder.showCheckbox;

        if (builder.showBadge != null)
            showBadge = builder.showBadge;

        if (builder.fileNamePrefix != null)
            fileNamePrefix = builder.fileNamePrefix;

        if (builder.subtitleText != null)
            subtitleText = builder.subtitleText;

        if (builder.cropSize != null)
            cropSize = builder.cropSize;

        if (builder.cropAspectX != null)
            cropAspectX = builder.cropAspectX;

        if (builder.cropAspectY != null)
            cropAspectY = builder.cropAspectY;

        if (builder.cropRadius != null)
            cropRadius = builder.cropRadius;

        if (builder.disabledTint != null)
            disabledTint = builder.disabledTint;

        if (builder.placeholderColor != null)
            placeholderColor = builder.placeholderColor;

        if (builder.sortOrder != null)
            sortOrder = builder.sortOrder;

        if (builder.thumbnailSize != null)
            thumbnailSize = builder.thumbnailSize;

        if (builder.thumbnailPadding != null)
            thumbnailPadding = builder.thumbnailPadding;

        if (builder.dateFormat != null)
            dateFormat = builder.dateFormat;

        if (builder.loadingImage != null)
            loadingImage = builder.loadingImage;

        if (builder.rowCount != null)
            rowCount = builder.rowCount;

        if (builder.rowSpacing != null)
            rowSpacing = builder.rowSpacing;

        // title has no builder start value, so a config built without one has a null title. It is
        // the first value written to the parcel, as a null string.
        if (builder.title != null)
            title = builder.title;

        if (builder.errorImage != null)
            errorImage = builder.errorImage;

        if (builder.loadingWidth != null)
            loadingWidth = builder.loadingWidth;

        if (builder.loadingHeight != null)
            loadingHeight = builder.loadingHeight;

        // fileType has no builder start value either. writeToParcel writes a null name for it and
        // the Parcel constructor's catch restores null.
        if (builder.fileType != null)
            fileType = builder.fileType;

    }

    /**
     * Rebuilds a config by reading fields in exactly the order writeToParcel wrote them. Each read
     * advances the parcel position, so adding, dropping or moving one read without the matching
     * write shifts every later field onto the wrong bytes.
     */
    protected PickerConfig(Parcel in) {
        title = in.readString();
        // A presence byte of 0 means null was written and no int follows; any other value means an
        // int follows. For example, the builder's selectionLimit of -1 is written as byte 1 then
        // int -1, and this branch reads back -1.
        if (in.readByte() == 0) {
            selectionLimit = null;
        } else {
            selectionLimit = in.readInt();
        }
        if (in.readByte() == 0) {
            maxVideoDuration = null;
        } else {
            maxVideoDuration = in.readInt();
        }
        // Tri-state Boolean: byte 0 is null, 1 is true, and any other value, 2 as written, is
        // false. For example, showHidden false is written as 2 and read back as false, because 2
        // is non-zero but not 1.
        byte tmpShowFolderBackButton = in.readByte();
        showFolderBackButton = tmpShowFolderBackButton == 0 ? null : tmpShowFolderBackButton == 1;
        byte tmpShowGooglePhotos = in.readByte();
        showGooglePhotos = tmpShowGooglePhotos == 0 ? null : tmpShowGooglePhotos == 1;
        if (in.readByte() == 0) {
            googleButtonTextColor = null;
        } else {
            googleButtonTextColor = in.readInt();
        }
        // Read as a plain string, so a null googleButtonBackground comes back as null without a
        // presence byte.
        googleButtonBackground = in.readString();
        byte tmpOpenGooglePhotos = in.readByte();
        openGooglePhotos = tmpOpenGooglePhotos == 0 ? null : tmpOpenGooglePhotos == 1;
        if (in.readByte() == 0) {
            spanCount = null;
        } else {
            spanCount = in.readInt();
        }
        if (in.readByte() == 0) {
            thumbWidth = null;
        } else {
            thumbWidth = in.readInt();
        }
        if (in.readByte() == 0) {
            previewWidth = null;
        } else {
            previewWidth = in.readInt();
        }
        if (in.readByte() == 0) {
            previewHeight = null;
        } else {
            previewHeight = in.readInt();
        }
        if (in.readByte() == 0) {
            gridSpacing = null;
        } else {
            gridSpacing = in.readInt();
        }
        // createStringArray returns null when a null array was written, and a new array otherwise.
        // So the rebuilt config no longer shares the builder's fileExtensions array.
        fileExtensions = in.createStringArray();
        byte tmpShowTimestamp = in.readByte();
        showTimestamp = tmpShowTimestamp == 0 ? null : tmpShowTimestamp == 1;
        if (in.readByte() == 0) {
            minImageSize = null;
        } else {
            minImageSize = in.readInt();
        }
        if (in.readByte() == 0) {
            maxImageSize = null;
        } else {
            maxImageSize = in.readInt();
        }
        if (in.readByte() == 0) {
            backgroundResource = null;
        } else {
            backgroundResource = in.readInt();
        }
        if (in.readByte() == 0) {
            headerColor = null;
        } else {
            headerColor = in.readInt();
        }
        if (in.readByte() == 0) {
            videoQuality = null;
        } else {
            videoQuality = in.readInt();
        }
        if (in.readByte() == 0) {
            dialogTextColor = null;
        } else {
            dialogTextColor = in.readInt();
        }
        if (in.readByte() == 0) {
            maxFileSize = null;
        } else {
            maxFileSize = in.readInt();
        }
        // The builder's empty-string headerFont survives the round trip as an empty string,
        // distinct from null.
        headerFont = in.readString();
        byte tmpShowHidden = in.readByte();
        showHidden = tmpShowHidden == 0 ? null : tmpShowHidden == 1;
        byte tmpAllowVideo = in.readByte();
        allowVideo = tmpAllowVideo == 0 ? null : tmpAllowVideo == 1;
        if (in.readByte() == 0) {
            selectionColor = null;
        } else {
            selectionColor = in.readInt();
        }
        backIcon = in.readString();
        doneIcon = in.readString();
        cancelText = in.readString();
        if (in.readByte() == 0) {
            iconWidth = null;
        } else {
            iconWidth = in.readInt();
        }
        if (in.readByte() == 0) {
            iconHeight = null;
        } else {
            iconHeight = in.readInt();
        }
        if (in.readByte() == 0) {
            iconPadding = null;
        } else {
            iconPadding = in.readInt();
        }
        byte tmpShowGrid = in.readByte();
        showGrid = tmpShowGrid == 0 ? null : tmpShowGrid == 1;
        emptyText = in.readString();
        byte tmpAlwaysShowCheckbox = in.readByte();
        alwaysShowCheckbox = tmpAlwaysShowCheckbox == 0 ? null : tmpAlwaysShowCheckbox == 1;
        byte tmpShowFooter = in.readByte();
        showFooter = tmpShowFooter == 0 ? null : tmpShowFooter == 1;
        if (in.readByte() == 0) {
            iconSize = null;
        } else {
            iconSize = in.readInt();
        }
        if (in.readByte() == 0) {
            iconColor = null;
        } else {
            iconColor = in.readInt();
        }
        if (in.readByte() == 0) {
            titleMaxLines = null;
        } else {
            titleMaxLines = in.readInt();
        }

        // mediaColumnCount is read before folderColumnCount to mirror the write order, even though the
        // builder and getters list them the other way round.
        if (in.readByte() == 0) {
            mediaColumnCount = null;
        } else {
            mediaColumnCount = in.readInt();
        }

        if (in.readByte() == 0) {
            folderColumnCount = null;
        } else {
            folderColumnCount = in.readInt();
        }

        // Read with readFloat to match the writeFloat in writeToParcel; its presence byte works
        // the same way as for the Integers.
        if (in.readByte() == 0) {
            aspectRatio = null;
        } else {
            aspectRatio = in.readFloat();
        }

        if (in.readByte() == 0) {
            titleTextSize = null;
        } else {
            titleTextSize = in.readInt();
        }

        if (in.readByte() == 0) {
            titlePadding = null;
        } else {
            titlePadding = in.readInt();
        }

        if (in.readByte() == 0) {
            hintColor = null;
        } else {
            hintColor = in.readInt();
        }

        if (in.readByte() == 0) {
            dividerColor = null;
        } else {
            dividerColor = in.readInt();
        }

        if (in.readByte() == 0) {
            strokeWidth = null;
        } else {
            strokeWidth = in.readInt();
        }

        if (in.readByte() == 0) {
            badgeColor = null;
        } else {
            badgeColor = in.readInt();
        }

        // Comes back as null when setTextFont was never called, since textFont has no builder
        // start value.
        textFont = in.readString();

        byte tmpShowPreview = in.readByte();
        showPreview = tmpShowPreview == 0 ? null : tmpShowPreview == 1;


        if (in.readByte() == 0) {
            disabledTint = null;
        } else {
            disabledTint = in.readInt();
        }

        if (in.readByte() == 0) {
            placeholderColor = null;
        } else {
            placeholderColor = in.readInt();
        }

        if (in.readByte() == 0) {
            sortOrder = null;
        } else {
            sortOrder = in.readInt();
        }

        if (in.readByte() == 0) {
            thumbnailSize = null;
        } else {
            thumbnailSize = in.readInt();
        }

        if (in.readByte() == 0) {
            thumbnailPadding = null;
        } else {
            thumbnailPadding = in.readInt();
        }

        // dateFormat and loadingImage are adjacent strings. Swapping these two reads would
        // exchange their values without any error, because both have the same type.
        dateFormat = in.readString();
        loadingImage = in.readString();

        if (in.readByte() == 0) {
            rowCount = null;
        } else {
            rowCount = in.readInt();
        }

        if (in.readByte() == 0) {
            rowSpacing = null;
        } else {
            rowSpacing = in.readInt();
        }

        errorImage = in.readString();

        if (in.readByte() == 0) {
            loadingWidth = null;
        } else {
            loadingWidth = in.readInt();
        }

        if (in.readByte() == 0) {
            loadingHeight = null;
        } else {
            loadingHeight = in.readInt();
        }

        // These four enums are restored with valueOf on the stored constant name, with no catch
        // around them. A null or unknown name makes valueOf throw, and the whole createFromParcel
        // call fails.
        labelVisibility = PhotoPicker.SelectionLimitMode.valueOf(in.readString());
        mediaType = PhotoPicker.MediaType.valueOf(in.readString());
        displayMode = PhotoPicker.SortField.valueOf(in.readString());
        selectionMode = PickerBuilder.SelectionMode.valueOf(in.readString());
        byte tmpKeepSelected = in.readByte();
        keepSelected = tmpKeepSelected == 0 ? null : tmpKeepSelected == 1;

        try {
            checkStyle = PickerBuilder.CheckStyle.valueOf(in.readString());
        } catch (Exception e) {

        }

        scaleType = ImageView.ScaleType.valueOf(in.readString());
        byte tmpShowCheckbox = in.readByte();
        showCheckbox = tmpShowCheckbox == 0 ? null : tmpShowCheckbox == 1;
        byte tmpShowBadge = in.readByte();
        showBadge = tmpShowBadge == 0 ? null : tmpShowBadge == 1;
        // fileNamePrefix and subtitleText are also an adjacent pair of strings whose order must
        // match the writes exactly.
        fileNamePrefix = in.readString();
        subtitleText = in.readString();

        if (in.readByte() == 0) {
            cropSize = null;
        } else {
            cropSize = in.readInt();
        }

        if (in.readByte() == 0) {
            cropAspectX = null;
        } else {
            cropAspectX = in.readInt();
        }
        if (in.readByte() == 0) {
            cropAspectY = null;
        } else {
            cropAspectY = in.readInt();
        }
        if (in.readByte() == 0) {
            cropRadius = null;
        } else {
            cropRadius = in.readInt();
        }


        try {

            fileType = FileEnums.FileType.valueOf(in.readString());

        } catch (Exception e) {

        }

        // The ratio string is always consumed. If the AspectRatio String constructor throws for
        // any reason, mediaItemRatio stays null and the next read still starts at the right place.
        try {
            mediaItemRatio = new AspectRatio(in.readString());

        } catch (Exception e) {

        }

        // Same recovery as mediaItemRatio: a failed parse leaves folderItemRatio null.
        try {
            folderItemRatio = new AspectRatio(in.readString());

        } catch (Exception e) {

        }

        // The last field in the parcel. previewRatio is written as a null string when the config
        // holds none; if the AspectRatio constructor throws on what it reads, previewRatio stays
        // null.
        try {
            previewRatio = new AspectRatio(in.readString());

        } catch (Exception e) {

        }


    }

    /**
     * Parcelable requires this static CREATOR field. The framework calls createFromParcel when it
     * unparcels the config from the Intent extra.
     */
    public static final Creator<PickerConfig> CREATOR = new Creator<PickerConfig>() {
        @Override
        public PickerConfig createFromParcel(Parcel in) {
            return new PickerConfig(in);
        }

        @Override
        public PickerConfig[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the framework to fill.
            return new PickerConfig[size];
        }
    };

    /**
     * Builder's constructor is private, so outside this class this method is the way to obtain a
     * builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Sends this config to MainPickerActivity and starts it for a result. The result arrives in
     * the calling activity's onActivityResult with the same requestCode.
     */
    public void launch(Context context, int requestCode) {
        Intent intent = new Intent(context, MainPickerActivity.class);
        // Stored under the key "MediaPickerInfo", so the receiving side must read the extra with
        // that exact key. The config is flattened through writeToParcel when the Intent is
        // marshalled.
        intent.putExtra("MediaPickerInfo", this);

        // The cast requires the context to be an Activity; any other Context type makes it throw
        // ClassCastException.
        Activity activity = (Activity) context;

        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below is the parcel format. The Parcel constructor replays it read by
        // read, so a new field has to be written and read at the same position in both.
        dest.writeString(title);
        // A null Integer costs one 0 byte; a value costs byte 1 plus the int. For example, a
        // selectionLimit of 10 is written as 1 then 10, and null as a lone 0.
        if (selectionLimit == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(selectionLimit);
        }
        if (maxVideoDuration == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(maxVideoDuration);
        }
        // Booleans take one byte each, mapping null to 0, true to 1 and false to 2, so they need
        // no separate presence byte.
        dest.writeByte((byte) (showFolderBackButton == null ? 0 : showFolderBackButton ? 1 : 2));
        dest.writeByte((byte) (showGooglePhotos == null ? 0 : showGooglePhotos ? 1 : 2));
        if (googleButtonTextColor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(googleButtonTextColor);
        }
        dest.writeString(googleButtonBackground);
        dest.writeByte((byte) (openGooglePhotos == null ? 0 : openGooglePhotos ? 1 : 2));
        if (spanCount == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(spanCount);
        }
        if (thumbWidth == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(thumbWidth);
        }
        if (previewWidth == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(previewWidth);
        }
        if (previewHeight == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(previewHeight);
        }
        if (gridSpacing == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(gridSpacing);
        }
        // writeStringArray accepts a null array and marks it, so createStringArray on the reading
        // side returns null.
        dest.writeStringArray(fileExtensions);
        dest.writeByte((byte) (showTimestamp == null ? 0 : showTimestamp ? 1 : 2));
        if (minImageSize == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(minImageSize);
        }
        if (maxImageSize == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(maxImageSize);
        }
        if (backgroundResource == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(backgroundResource);
        }
        if (headerColor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(headerColor);
        }
        if (videoQuality == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(videoQuality);
        }
        if (dialogTextColor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(dialogTextColor);
        }
        if (maxFileSize == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(maxFileSize);
        }
        dest.writeString(headerFont);
        dest.writeByte((byte) (showHidden == null ? 0 : showHidden ? 1 : 2));
        dest.writeByte((byte) (allowVideo == null ? 0 : allowVideo ? 1 : 2));
        if (selectionColor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(selectionColor);
        }
        dest.writeString(backIcon);
        dest.writeString(doneIcon);
        dest.writeString(cancelText);
        if (iconWidth == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(iconWidth);
        }
        if (iconHeight == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(iconHeight);
        }
        if (iconPadding == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(iconPadding);
        }
        dest.writeByte((byte) (showGrid == null ? 0 : showGrid ? 1 : 2));
        dest.writeString(emptyText);
        dest.writeByte((byte) (alwaysShowCheckbox == null ? 0 : alwaysShowCheckbox ? 1 : 2));
        dest.writeByte((byte) (showFooter == null ? 0 : showFooter ? 1 : 2));
        if (iconSize == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(iconSize);
        }
        if (iconColor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(iconColor);
        }
        if (titleMaxLines == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(titleMaxLines);
        }

        if (mediaColumnCount == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(mediaColumnCount);
        }

        if (folderColumnCount == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(folderColumnCount);
        }

        // Written with writeFloat, the only float in the format.
        if (aspectRatio == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeFloat(aspectRatio);
        }

        if (titleTextSize == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(titleTextSize);
        }

        if (titlePadding == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(titlePadding);
        }

        if (hintColor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(hintColor);
        }

        if (dividerColor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(dividerColor);
        }

        if (strokeWidth == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(strokeWidth);
        }

        if (badgeColor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(badgeColor);
        }

        dest.writeString(textFont);

        dest.writeByte((byte) (showPreview == null ? 0 : showPreview ? 1 : 2));

        if (disabledTint == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(disabledTint);
        }

        if (placeholderColor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(placeholderColor);
        }

        if (sortOrder == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(sortOrder);
        }

        if (thumbnailSize == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(thumbnailSize);
        }

        if (thumbnailPadding == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(thumbnailPadding);
        }

        // This string pair must keep the same order as its reads, since a swap would not fail and
        // would only exchange the values.
        dest.writeString(dateFormat);
        dest.writeString(loadingImage);


        if (rowCount == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(rowCount);
        }

        if (rowSpacing == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(rowSpacing);
        }

        dest.writeString(errorImage);

        if (loadingWidth == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(loadingWidth);
        }

        if (loadingHeight == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(loadingHeight);
        }

        // name() is called directly on these four fields, so each must be non-null when the config
        // is parceled. The builder's DO_NOT_SHOW, IMAGE, DISPLAY_NAME and MULTIPLE start values
        // satisfy this unless setMediaType or setSelectionMode was given null.
        dest.writeString(labelVisibility.name());
        dest.writeString(mediaType.name());
        dest.writeString(displayMode.name());
        dest.writeString(selectionMode.name());
        dest.writeByte((byte) (keepSelected == null ? 0 : keepSelected ? 1 : 2));
        dest.writeString(checkStyle == null ? null : checkStyle.name()); // Could be null
        // Also dereferenced with name(), so a config whose scaleType is null throws
        // NullPointerException here.
        dest.writeString(scaleType.name());
        dest.writeByte((byte) (showCheckbox == null ? 0 : showCheckbox ? 1 : 2));
        dest.writeByte((byte) (showBadge == null ? 0 : showBadge ? 1 : 2));
        dest.writeString(fileNamePrefix);
        dest.writeString(subtitleText);


        // The four crop values follow the two strings in the order cropSize, cropAspectX,
        // cropAspectY, cropRadius, matching the reader.
        if (cropSize == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(cropSize);
        }

        if (cropAspectX == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(cropAspectX);
        }
        if (cropAspectY == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(cropAspectY);
        }
        if (cropRadius == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(cropRadius);
        }

        dest.writeString(fileType == null ? null : fileType.name()); // Could be null
        // The reader passes this toString() text to the AspectRatio String constructor, so both
        // must agree on the text format.
        dest.writeString(mediaItemRatio == null ? null : mediaItemRatio.toString()); // Could be null
        dest.writeString(folderItemRatio == null ? null : folderItemRatio.toString()); // Could be null
        dest.writeString(previewRatio == null ? null : previewRatio.toString()); // Could be null

    }


    /**
     * The builder starts sortOrder as null and build() copies only non-null values, so callers
     * should expect null here.
     */
    public Integer getSortOrder() {
        return sortOrder;
    }

    public PhotoPicker.SelectionLimitMode getLabelVisibility() {
        return labelVisibility;
    }

    public PhotoPicker.MediaType getMediaType() {
        return mediaType;
    }

    public PhotoPicker.SortField getDisplayMode() {
        return displayMode;
    }

    /**
     * Starts at -1 from the builder. It is null only for a config read from a parcel whose
     * presence byte for it was 0.
     */
    public Integer getSelectionLimit() {
        return selectionLimit;
    }

    public Integer getMaxVideoDuration() {
        return maxVideoDuration;
    }

    /**
     * Non-null for a builder-made config, because the builder starts it at true and its setter
     * takes a primitive boolean.
     */
    public Boolean getShowFolderBackButton() {
        return showFolderBackButton;
    }

    public Boolean getShowGooglePhotos() {
        return showGooglePhotos;
    }

    public Integer getGoogleButtonTextColor() {
        return googleButtonTextColor;
    }

    public String getGoogleButtonBackground() {
        return googleButtonBackground;
    }

    public Boolean getOpenGooglePhotos() {
        return openGooglePhotos;
    }

    public Integer getSpanCount() {
        return spanCount;
    }

    public Integer getThumbWidth() {
        return thumbWidth;
    }

    public Integer getPreviewWidth() {
        return previewWidth;
    }

    public Integer getPreviewHeight() {
        return previewHeight;
    }

    public Integer getGridSpacing() {
        return gridSpacing;
    }

    /**
     * Returns the field itself, not a copy. A caller's change to the array shows up in this config
     * and, for a config built directly from a builder, in that builder's array.
     */
    public String[] getFileExtensions() {
        return fileExtensions;
    }

    public Boolean getShowTimestamp() {
        return showTimestamp;
    }

    public Integer getMinImageSize() {
        return minImageSize;
    }

    public Integer getMaxImageSize() {
        return maxImageSize;
    }

    public Integer getBackgroundResource() {
        return backgroundResource;
    }

    public Integer getHeaderColor() {
        return headerColor;
    }

    public Integer getVideoQuality() {
        return videoQuality;
    }

    public Integer getDialogTextColor() {
        return dialogTextColor;
    }

    public Integer getMaxFileSize() {
        return maxFileSize;
    }

    public String getHeaderFont() {
        return headerFont;
    }

    public Boolean getShowHidden() {
        return showHidden;
    }

    public Boolean getAllowVideo() {
        return allowVideo;
    }

    public Integer getSelectionColor() {
        return selectionColor;
    }

    public String getBackIcon() {
        return backIcon;
    }

    public String getDoneIcon() {
        return doneIcon;
    }

    public String getCancelText() {
        return cancelText;
    }

    public Integer getIconWidth() {
        return iconWidth;
    }

    public Integer getIconHeight() {
        return iconHeight;
    }

    public Integer getIconPadding() {
        return iconPadding;
    }

    public Boolean getShowGrid() {
        return showGrid;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public Boolean getAlwaysShowCheckbox() {
        return alwaysShowCheckbox;
    }

    public Boolean getShowFooter() {
        return showFooter;
    }

    /**
     * Starts at MULTIPLE and is set together with keepSelected by setSelectionMode.
     */
    public PickerBuilder.SelectionMode getSelectionMode() {
        return selectionMode;
    }

    public Boolean getKeepSelected() {
        return keepSelected;
    }

    public Integer getIconSize() {
        return iconSize;
    }

    public Integer getIconColor() {
        return iconColor;
    }

    public Integer getTitleMaxLines() {
        return titleMaxLines;
    }

    /**
     * Starts at 2; setFolderGrid replaces it.
     */
    public Integer getFolderColumnCount() {
        return folderColumnCount;
    }

    /**
     * Starts at 3; setMediaGrid replaces it.
     */
    public Integer getMediaColumnCount() {
        return mediaColumnCount;
    }

    /**
     * Null if setMediaGrid was given a null ratio, or if rebuilding the ratio from the parcel
     * threw.
     */
    public AspectRatio getMediaItemRatio() {
        return mediaItemRatio;
    }

    /**
     * Null under the same conditions as the media ratio, through setFolderGrid.
     */
    public AspectRatio getFolderItemRatio() {
        return folderItemRatio;
    }

    public PickerBuilder.CheckStyle getCheckStyle() {
        return checkStyle;
    }

    /**
     * Returned boxed and null when never set, so callers need a null check before unboxing.
     */
    public Float getAspectRatio() {
        return aspectRatio;
    }

    public AspectRatio getPreviewRatio() {
        return previewRatio;
    }

    public Integer getTitleTextSize() {
        return titleTextSize;
    }

    public Integer getTitlePadding() {
        return titlePadding;
    }

    public Integer getHintColor() {
        return hintColor;
    }

    public Integer getDividerColor() {
        return dividerColor;
    }

    public Integer getStrokeWidth() {
        return strokeWidth;
    }

    public Integer getBadgeColor() {
        return badgeColor;
    }

    public String getTextFont() {
        return textFont;
    }

    public Boolean getShowPreview() {
        return showPreview;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public Boolean getShowCheckbox() {
        return showCheckbox;
    }

    public Boolean getShowBadge() {
        return showBadge;
    }

    public String getFileNamePrefix() {
        return fileNamePrefix;
    }

    public String getSubtitleText() {
        return subtitleText;
    }

    /**
     * loadingWidth and loadingHeight start at -1 and change only through setLoadingImage, together
     * with loadingImage.
     */
    public Integer getLoadingWidth() {
        return loadingWidth;
    }

    public Integer getLoadingHeight() {
        return loadingHeight;
    }

    public Integer getCropSize() {
        return cropSize;
    }

    public Integer getCropAspectX() {
        return cropAspectX;
    }

    public Integer getCropAspectY() {
        return cropAspectY;
    }

    public Integer getCropRadius() {
        return cropRadius;
    }

    public Integer getDisabledTint() {
        return disabledTint;
    }

    public Integer getPlaceholderColor() {
        return placeholderColor;
    }

    public Integer getThumbnailSize() {
        return thumbnailSize;
    }

    public Integer getThumbnailPadding() {
        return thumbnailPadding;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getLoadingImage() {
        return loadingImage;
    }

    public Integer getRowCount() {
        return rowCount;
    }

    public Integer getRowSpacing() {
        return rowSpacing;
    }

    public String getTitle() {
        return title;
    }

    public String getErrorImage() {
        return errorImage;
    }

    /**
     * Null by default, and also null when the parcel carried a missing or unknown name for it.
     */
    public FileEnums.FileType getFileType() {
        return fileType;
    }

    /**
     * Mutable collector for a config's values. Fields start at the values written here, setters
     * overwrite them and return this same builder for chaining, and fields with no initializer
     * start as null.
     */
    public static final class Builder {

        /**
         * Start values for the three PhotoPicker enums. None of the setters below touch
         * labelVisibility or displayMode, so those two keep these values.
         */
        private PhotoPicker.SelectionLimitMode labelVisibility = PhotoPicker.SelectionLimitMode.DO_NOT_SHOW;
        private PhotoPicker.MediaType mediaType = PhotoPicker.MediaType.IMAGE;
        private PhotoPicker.SortField displayMode = PhotoPicker.SortField.DISPLAY_NAME;
        /**
         * build() copies these -1 start values, so a config built with defaults carries -1 for
         * these fields, not null.
         */
        private Integer selectionLimit = -1;
        private Integer maxVideoDuration = -1;
        private Boolean showFolderBackButton = true;
        private Boolean showGooglePhotos = false;
        private Integer googleButtonTextColor = Color.YELLOW;
        /**
         * No default: stays null unless setGooglePhotosButton supplies one, and is parceled as a null
         * string.
         */
        private String googleButtonBackground;
        private Boolean openGooglePhotos = false;
        private Integer spanCount = -1;
        private Integer thumbWidth = -1;
        private Integer previewWidth = Color.BLACK;
        private Integer previewHeight = Color.BLACK;
        private Integer gridSpacing = Color.BLACK;
        /**
         * No initializer, so the array is null until setFileExtensions; a null array is parceled
         * as null.
         */
        private String[] fileExtensions;
        private Boolean showTimestamp = false;
        private Integer minImageSize = -1;
        /**
         * maxImageSize, backgroundResource and videoQuality start as null and are parceled as a
         * lone 0 presence byte.
         */
        private Integer maxImageSize;
        private Integer backgroundResource;
        private Integer headerColor = Color.BLACK;
        private Integer videoQuality;
        private Integer dialogTextColor = -1;
        private Integer maxFileSize = -1;
        private String headerFont = "";
        private Boolean showHidden = false;
        private Boolean allowVideo = false;
        private Integer selectionColor = 20;
        private String backIcon = "ic_back";
        private String doneIcon = "ic_done";
        private String cancelText = "menu";
        private Integer iconWidth = 26;
        private Integer iconHeight = 26;
        private Integer iconPadding = 10;
        private Boolean showGrid = false;
        private String emptyText = "";
        private Boolean alwaysShowCheckbox = false;
        private Boolean showFooter = false;
        private PickerBuilder.SelectionMode selectionMode = PickerBuilder.SelectionMode.MULTIPLE;
        private Boolean keepSelected = false;
        private Integer iconSize;
        private Integer iconColor;
        private Integer titleMaxLines = 0x00000003;
        private Integer folderColumnCount = 0x00000002;
        private Integer mediaColumnCount = 0x00000003;
        /**
         * Each Builder creates its own 1.0 by 1.0 ratio objects, so two builders never share them,
         * but configs built from the same builder do.
         */
        private AspectRatio mediaItemRatio = new AspectRatio(1.0F, 1.0F);
        private AspectRatio folderItemRatio = new AspectRatio(1.0F, 1.0F);
        private PickerBuilder.CheckStyle checkStyle;
        private Float aspectRatio;
        private AspectRatio previewRatio;
        private Integer titleTextSize = 12;
        private Integer titlePadding = 0x00000001;
        private Integer strokeWidth = 0x00000002;
        private Integer badgeColor = 0x00000002;
        private Boolean showPreview = false;
        private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
        private Boolean showCheckbox = false;
        private Boolean showBadge = false;
        private String fileNamePrefix = "check";
        private String subtitleText = "uncheck";
        private Integer cropSize = 20;
        private Integer cropAspectX = 20;
        private Integer cropAspectY = 0x00000005;
        private Integer cropRadius = 0x00000031;
        private Integer disabledTint = 0x00000003;
        private Integer placeholderColor = 0x00000002;
        private String loadingImage = "loading";
        /**
         * No initializer, so the title stays null unless it is given a value, and writeString
         * sends it as a null string.
         */
        private String title;
        private String errorImage = "img_error";
        private Integer loadingWidth = -1;
        private Integer loadingHeight = -1;
        private FileEnums.FileType fileType;
        private Integer sortOrder;
        private String textFont;
        private String dateFormat;
        private Integer thumbnailSize;
        private Integer thumbnailPadding;
        private Integer rowCount;
        private Integer rowSpacing;
        private Integer hintColor;
        private Integer dividerColor;

        /**
         * Private, so code outside PickerConfig gets builders through PickerConfig.builder().
         */
        private Builder() {
        }

        /**
         * A null argument is stored as is. build() then leaves the config's mediaType null, and
         * writeToParcel calls name() on it.
         */
        public Builder setMediaType(PhotoPicker.MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        /**
         * The primitive parameter is autoboxed, so this setter cannot make the field null.
         */
        public Builder setShowFolderBackButton(boolean showFolderBackButton) {
            this.showFolderBackButton = showFolderBackButton;
            return this;
        }

        /**
         * The only route by which backgroundResource gets a non-null value.
         */
        public Builder setBackgroundResource(int backgroundResource) {
            this.backgroundResource = backgroundResource;
            return this;
        }

        public Builder setHeaderColor(int headerColor) {
            this.headerColor = headerColor;
            return this;
        }

        public Builder setDialogTextColor(int dialogTextColor) {
            this.dialogTextColor = dialogTextColor;
            return this;
        }

        /**
         * A null font name is kept as null. The default, before any call, is an empty string.
         */
        public Builder setHeaderFont(String headerFont) {
            this.headerFont = headerFont;
            return this;
        }


        public Builder setTitleMaxLines(int titleMaxLines) {
            this.titleMaxLines = titleMaxLines;
            return this;
        }


        public Builder setTitleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        public Builder setTitlePadding(int titlePadding) {
            this.titlePadding = titlePadding;
            return this;
        }

        public Builder setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }


        /**
         * As with setMediaType, a null here carries through build() and reaches name() in
         * writeToParcel.
         */
        public Builder setScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }


        public Builder setDisabledTint(int disabledTint) {
            this.disabledTint = disabledTint;
            return this;
        }

        public Builder setPlaceholderColor(int placeholderColor) {
            this.placeholderColor = placeholderColor;
            return this;
        }


        /**
         * A null name is kept and round-trips through the parcel as a null string.
         */
        public Builder setErrorImage(String errorImage) {
            this.errorImage = errorImage;
            return this;
        }


        /**
         * Stores the caller's array itself, so later edits by the caller reach this builder and
         * any config built from it.
         */
        public Builder setFileExtensions(String[] fileExtensions) {
            this.fileExtensions = fileExtensions;
            return this;
        }


        public Builder setAlwaysShowCheckbox(boolean alwaysShowCheckbox) {
            this.alwaysShowCheckbox = alwaysShowCheckbox;
            return this;
        }

        /**
         * textFont has no default, so it is null unless set here.
         */
        public Builder setTextFont(String textFont) {
            this.textFont = textFont;
            return this;
        }


        // Grouped setters

        /**
         * Sets the Google Photos button options.
         *
         * @param showGooglePhotos Whether the Google Photos button is shown.
         * @param openGooglePhotos Whether a tap on it opens Google Photos.
         * @param googleButtonTextColor The button's text colour.
         * @param googleButtonBackground Drawable name of the button's background.
         */
        public Builder setGooglePhotosButton(boolean showGooglePhotos, boolean openGooglePhotos, int googleButtonTextColor, String googleButtonBackground) {
            // Overwrites all four values at once, including googleButtonBackground, which becomes null if null
            // is passed.
            this.showGooglePhotos = showGooglePhotos;
            this.openGooglePhotos = openGooglePhotos;
            this.googleButtonTextColor = googleButtonTextColor;
            this.googleButtonBackground = googleButtonBackground;
            return this;
        }

        /**
         * Sets the header icons.
         *
         * @param backIcon Drawable name of the back icon.
         * @param doneIcon Drawable name of the done icon.
         * @param iconWidth Icon width in dp.
         * @param iconHeight Icon height in dp.
         * @param iconPadding Icon padding in dp.
         */
        public Builder setHeaderIcons(String backIcon, String doneIcon
                , int iconWidth, int iconHeight, int iconPadding) {
            // Replaces the start values "ic_back", "ic_done", 26, 26 and 10 in one call; this is
            // the only setter for these five fields.
            this.backIcon = backIcon;
            this.doneIcon = doneIcon;
            this.iconWidth = iconWidth;
            this.iconHeight = iconHeight;
            this.iconPadding = iconPadding;
            return this;
        }

        /**
         * Sets the selection mode and the keep-selected flag.
         *
         * @param selectionMode The selection mode.
         * @param keepSelected Whether a tap on a selected item leaves it selected.
         */
        public Builder setSelectionMode(PickerBuilder.SelectionMode selectionMode, boolean keepSelected) {
            // A null selectionMode is stored as given and would reach name() in writeToParcel.
            // keepSelected is autoboxed and cannot become null here.
            this.selectionMode = selectionMode;
            this.keepSelected = keepSelected;
            return this;
        }


        /**
         * Sets the media grid's column count and item aspect ratio.
         *
         * @param mediaColumnCount Column count of the media grid.
         * @param mediaItemRatio Aspect ratio of a media item.
         */
        public Builder setMediaGrid(int mediaColumnCount, @Nullable AspectRatio mediaItemRatio) {

            // A null mediaItemRatio is allowed. It replaces the 1.0/1.0 default and is parceled as a
            // null string.
            this.mediaColumnCount = mediaColumnCount;
            this.mediaItemRatio = mediaItemRatio;
            return this;
        }

        /**
         * Sets the folder grid's column count and item aspect ratio.
         *
         * @param folderColumnCount Column count of the folder grid.
         * @param folderItemRatio Aspect ratio of a folder item.
         */
        public Builder setFolderGrid(int folderColumnCount, @Nullable AspectRatio folderItemRatio) {
            // A null folderItemRatio replaces the 1.0 by 1.0 start value and is parceled as a null
            // string. The rebuilt config's folderItemRatio is then null if the AspectRatio String
            // constructor throws on it.
            this.folderColumnCount = folderColumnCount;
            this.folderItemRatio = folderItemRatio;
            return this;
        }


        /**
         * Sets the loading image name together with its width and height, replacing their -1
         * defaults.
         */
        public Builder setLoadingImage(String loadingImage, int loadingWidth, int loadingHeight) {
            this.loadingImage = loadingImage;
            this.loadingWidth = loadingWidth;
            this.loadingHeight = loadingHeight;
            return this;
        }



        /**
         * Each call creates a new config from the current builder state. The builder can be
         * changed and built again, but a shared fileExtensions array stays shared.
         */
        public PickerConfig build() {
            // Passes this builder to the public PickerConfig constructor, which reads its fields
            // directly, so building again after more setter calls gives a config with the updated
            // values.
            return new PickerConfig(this);
        }

    }
}
