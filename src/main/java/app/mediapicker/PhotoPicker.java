/*
 * Builds and runs a media picker. It lists the device's image or video albums, opens one album as
 * a grid, tracks the user's picks, and reports picks, limits and close requests to a selection
 * listener held by weak reference. The constructor copies the builder settings and creates the
 * layout and the folder, media, tab and optional preview panels. showFolders must then be called
 * to build the folder list and start the first load. Loading runs in AsyncTask subclasses, whose
 * onPostExecute pushes the shared item lists into the panels. Sort order is kept in default
 * SharedPreferences under two keys that both the tab bar and the load tasks read.
 */
package app.mediapicker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.media.DensityUtils;
import app.media.MediaLoader;
import picker.common.FileEnums;
import picker.common.PickerListener;
import picker.config.PickerDrawables;
import picker.config.PickerStrings;
import model.Album;
import model.MediaEntry;
import picker.model.MediaItem;
import picker.ui.AspectRatio;
import picker.ui.MediaPickerListeners;
import picker.ui.PickerBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Serves two roles: it is the presenter that the layout calls back into (back, the photos button,
 * showFolders, content view), and it is the callbacks object handed to the done button provider.
 * Only one of the folder view and the media view is active at a time, tracked by pickerState.
 */
public class PhotoPicker implements MediaPickerPresenter, PickerListener.Callbacks {

    /**
     * Request code sent with the media location permission request in the constructor; the result
     * comes back to the hosting Activity with this code, not to this class.
     */
    private static final int PERMISSION_MEDIA_LOCATION = 1905;

    /**
     * Position of the open album in folderItems, not its bucket id. It is null until an album is
     * opened, and changeSortOrder skips media reloads while it is null.
     */
    private Integer selectedFolderId;

    // --- Panel Options ---
    private PickerBuilder.Options folderBar;
    private PickerBuilder.Options mediaBar;
    private PickerBuilder.Options selectionBar;
    private PickerBuilder.Options tabBar;

    /**
     * Lists built from the PickerBuilder options. folderList comes from showFolders, mediaList is
     * rebuilt on each openMediaFolder and set to null on back, and selectionList exists only when
     * the preview panel is enabled.
     */
    private MediaPickerListeners folderList;
    private MediaPickerListeners mediaList;
    private MediaPickerListeners selectionList;
    private MediaPickerListeners tabList;

    // --- Listeners (Callbacks) ---
    private MediaPickerListeners.IndexListener folderClickListener;
    private MediaPickerListeners.IndexListener mediaClickListener;
    private MediaPickerListeners.ActionListener headerClickListener;
    private MediaPickerListeners.SelectionIndexListener mediaItemListener;
    private MediaPickerListeners.SelectionIndexListener selectionItemListener;
    private MediaPickerListeners.IndexListener selectionClickListener;
    private MediaPickerListeners.IndexListener tabListener;
    private MediaPickerListeners.MediaItemListener selectionRemovedListener;

    /**
     * Package that startGooglePhotos checks for and targets with its pick intent.
     */
    private String photosPackage = "com.google.android.apps.photos";

    // --- Data ---
    private ArrayList<Album> folderItems = new ArrayList<>();
    /**
     * Filled by FolderLoadTask and read by MediaLoadTask, which looks up the album by position, so
     * an album index only has meaning against the most recent folder load.
     */
    private ArrayList<MediaEntry> mediaEntries = new ArrayList<>();
    /**
     * View items built from the loaded entries. Each item's id and position equal its index in the
     * list, which selectionItemListener and restoreSelection rely on.
     */
    private ArrayList<MediaItem> folderViewItems = new ArrayList<>();
    private ArrayList<MediaItem> mediaViewItems = new ArrayList<>();
    /**
     * URIs picked across all albums; the header count, the done button visibility and the limit
     * check all read its size.
     */
    private ArrayList<Uri> selectedUris = new ArrayList<>();

    // --- Task Management ---
    private FolderLoadTask folderTask = null;
    private MediaLoadTask mediaTask = null;
    private FileEnums doneButton = null;
    /**
     * Decides whether back returns to the folder list or closes the picker, and which preference
     * key a tab tap updates.
     */
    private PickerState pickerState = PickerState.SHOWING_FOLDERS;
    boolean pendingUpdate = false;
    private boolean requireOriginal = false;
    /**
     * Multiplier that turns maxVideoDuration, given in seconds, into milliseconds for comparison
     * with video durations.
     */
    private int millisPerSecond = 1000;
    private int emptyTextColor = Color.BLACK;
    private int footerColor = -1;
    private String footerDrawableName = null;
    private int headerTextColor = -1;
    private int selectedBgColor = 0;
    private int selectedHeaderTextColor = Color.BLACK;
    /**
     * Set at construction and on each accepted photos-button tap, so onGoogleClicked ignores a tap
     * within one second of either.
     */
    private long lastClickTime = 0L;

    // --- Builder Logic ---
    private int maxSelectionCount;
    private MediaType mediaType;
    private SortField sortField;
    private SelectionLimitMode selectionLimit;
    /**
     * Longest pickable video in seconds, or -1 for no limit.
     */
    private int maxVideoDuration;
    private PickerBuilder.SelectionMode selectionMode;
    private boolean selectionFlag;
    private boolean showFolderHeader;
    private boolean googleEnabled;
    private boolean openGooglePhotos;
    private int googleRequestCode;
    private boolean showSelectedPanel;
    private String[] mimeTypes;
    /**
     * Both references are weak so the picker does not keep the Activity or the listener alive;
     * every listener use checks get() for null before calling it.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<MediaPickerPresenter.SelectionListener> listenerRef;
    private MediaPickerView pickerView;

    // Appearance Config
    private Integer backgroundColor;
    private Integer headerColor;
    private Integer selectedNumberColor;
    private Integer selectedTint;
    private Integer checkTint;

    // Layout/Spacing Config
    private float folderSpacing;
    private float mediaSpacing;
    private float selectionSpacing;
    private float tabSpacing;

    private Typeface numberFont;
    /**
     * Holds the sort orders under folderSortingById and mediaSortingById. 0 means newest date
     * first; any other value means name ascending.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Setup order matters: callbacks exist before the panels that receive them, pickerView exists
     * before any styling call, and the tab bar and preferences are ready before showFolders uses
     * them. The context must be an Activity, because it is cast to one for the permission request
     * and for launching the photos app.
     */
    public PhotoPicker(PhotoPickerBuilder builder) {

        // Both checks run before any field is set, so a missing context or listener fails here
        // with a RuntimeException.
        if (builder.context == null) {
            throw new RuntimeException("Context cannot be null");
        }
        if (builder.pickerListener == null) {
            throw new RuntimeException("MediaPickerListener cannot be null");
        }

        lastClickTime = SystemClock.elapsedRealtime();

        this.maxSelectionCount = builder.maxSelectionCount;
        this.mediaType = builder.mediaType;
        this.sortField = builder.sortField;
        this.selectionLimit = builder.selectionLimit;
        this.maxVideoDuration = builder.maxVideoDuration;
        this.selectionMode = builder.selectionMode;
        this.selectionFlag = builder.selectionFlag;
        this.showFolderHeader = builder.showFolderHeader;
        this.googleEnabled = builder.googleEnabled;
        this.openGooglePhotos = builder.openGooglePhotos;
        this.googleRequestCode = builder.googleRequestCode;
        this.showSelectedPanel = builder.showSelectedPanel;
        this.mimeTypes = builder.mimeTypes;

        // requireOriginal is a nullable Boolean in the builder; when it is null the field keeps
        // false.
        if (builder.requireOriginal != null) {
            this.requireOriginal = builder.requireOriginal;
        }

        this.contextRef = new WeakReference<>(builder.context);
        this.listenerRef = new WeakReference<>(builder.pickerListener);

        // Must come before initPanels, initTabBar and initSelectionPanel, which pass these
        // listener fields to PickerBuilder.create; if the listeners were created later, the panels
        // would hold nulls.
        initCallbacks();

        // Progress is shown at once, because nothing loads until showFolders starts
        // FolderLoadTask.
        pickerView = new MediaPickerLayout(builder.context, this, builder.showSearch);
        pickerView.showProgress();

        // --- Apply Appearance Builder Options ---
        backgroundColor = builder.backgroundColor;
        headerColor = builder.headerColor;
        selectedNumberColor = builder.selectedNumberColor;
        selectedTint = builder.selectedTint;
        checkTint = builder.checkTint;
        folderSpacing = builder.folderSpacing;
        mediaSpacing = builder.mediaSpacing;
        selectionSpacing = builder.selectionSpacing;
        tabSpacing = builder.tabSpacing;

        headerTextColor = builder.headerTextColor;
        selectedBgColor = builder.selectedBackgroundColor;
        selectedHeaderTextColor = builder.selectedHeaderTextColor;
        emptyTextColor = builder.emptyTextColor;
        this.footerDrawableName = builder.footerDrawableName;
        footerColor = builder.footerColor;

        pickerView.setSelectedPanelNumberTextColor(selectedNumberColor);

        // A header background resource takes precedence over the header color; the page background
        // below follows the same rule.
        if (builder.headerBackgroundResource != null) {
            pickerView.setHeaderBackgroundResource(builder.headerBackgroundResource);
        } else {
            pickerView.setHeaderBackgroundColor(headerColor);
        }

        if (builder.backgroundResource != null) {
            pickerView.setBackgroundResource(builder.backgroundResource);
        } else {
            pickerView.setBackgroundColor(backgroundColor);
        }
        pickerView.setHeaderTextColor(headerTextColor);
        pickerView.setSelectedHeaderTextColor(selectedHeaderTextColor);
        pickerView.tintIcons(headerTextColor);
        pickerView.setSelectedBackgroundColor(selectedBgColor);

        // Creates a done button only when the builder supplied a provider; without one, no done
        // button view is added.
        setupDoneButton(builder.doneButtonProvider, builder.doneIcon, builder.doneText);

        // Only multiple mode shows a count. With DO_NOT_SHOW the text is hidden; otherwise it
        // starts as "(0)" or "(0/max)", because selectedUris is still empty.
        if (selectionMode == PickerBuilder.SelectionMode.MULTIPLE) {
            if (builder.selectionLimit == SelectionLimitMode.DO_NOT_SHOW) {
                pickerView.hideNumberText();
            } else {
                updateSelectedCount(selectedUris);
                pickerView.showNumberText();
            }
        }

        // Creates only the folder and media option sets; the lists themselves are built later by
        // showFolders and openMediaFolder.
        initPanels(builder);

        if (builder.showFolderHeader) {
            pickerView.showBackButton();
        }
        // Header Text Styling
        if (builder.headerTextAllCaps != null) {
            pickerView.setHeaderTextAllCaps(builder.headerTextAllCaps);
        }
        if (builder.headerTextSize != null) {
            pickerView.setHeaderTextSize(builder.headerTextSize);
        }

        // Header Font
        if (builder.headerFont != null && !builder.headerFont.equals("")) {
            Typeface tfReg = Typeface.createFromAsset(contextRef.get().getAssets(), builder.headerFont);
            pickerView.setHeaderTextFont(tfReg);
        }

        // The drawable is looked up by name among this app's drawable resources; a null or empty
        // name falls back to footerColor, whose builder default is -1.
        String footerDrawableName = this.footerDrawableName;
        if (footerDrawableName != null && !footerDrawableName.equals("")) {
            int drawableResId = contextRef.get().getResources().getIdentifier(this.footerDrawableName, "drawable", contextRef.get().getPackageName());
            Drawable drawable = contextRef.get().getResources().getDrawable(drawableResId);
            pickerView.setFooterBackgroundDrawable(drawable);
        } else {
            pickerView.setFooterBackgroundColor(footerColor);
        }

        // Back/Menu Icons; -1 and -2 are layout size constants and are passed through unconverted
        if (builder.iconWidth.intValue() != 0 && builder.iconHeight.intValue() != 0) {
            int w, h;
            if (builder.iconWidth.intValue() != -1 && builder.iconWidth.intValue() != -2) {
                w = DensityUtils.dpToPx(contextRef.get(), builder.iconWidth);
            } else {
                w = builder.iconWidth;
            }

            if (builder.iconHeight.intValue() != -1 && builder.iconHeight.intValue() != -2) {
                h = DensityUtils.dpToPx(contextRef.get(), builder.iconHeight);
            } else {
                h = builder.iconHeight;
            }

            // Back Icon
            if (!builder.backIconName.equals("")) {
                int resId = contextRef.get().getResources().getIdentifier(builder.backIconName, "drawable", contextRef.get().getPackageName());
                if (resId != 0) {
                    pickerView.setBackIcon(resId, w, h, DensityUtils.dpToPx(contextRef.get(), builder.iconPadding));
                }
            }

            // Menu Icon
            String iconToUse = (builder.menuIconName != null && !builder.menuIconName.isEmpty()) ? builder.menuIconName : "menu";
            int resId = contextRef.get().getResources().getIdentifier(iconToUse, "drawable", contextRef.get().getPackageName());
            if (resId != 0) {
                pickerView.setMenuIcon(resId, w, h, DensityUtils.dpToPx(contextRef.get(), builder.iconPadding));
            }
        }

        // Number Font
        if (builder.numberFont != null && !builder.numberFont.equals("")) {
            this.numberFont = Typeface.createFromAsset(contextRef.get().getAssets(), builder.numberFont);
            pickerView.setNumberTextFont(this.numberFont);
        }

        // Creates selectionList. When the panel is off, selectionList stays null, and each later
        // use of it is guarded by a null check.
        if (builder.showSelectedPanel) {
            initSelectionPanel(builder);
        }

        if (builder.selectedHeaderFont != null && !builder.selectedHeaderFont.equals("")) {
            Typeface tfReg = Typeface.createFromAsset(contextRef.get().getAssets(), builder.selectedHeaderFont);
            pickerView.setSelectedHeaderTextFont(tfReg);
        }

        // A result other than 0, which is PERMISSION_GRANTED, means the permission is not held
        // yet, so it is requested from the Activity.
        if (ContextCompat.checkSelfPermission(contextRef.get(), Manifest.permission.ACCESS_MEDIA_LOCATION) != 0) {
            ActivityCompat.requestPermissions((Activity) contextRef.get(), new String[]{Manifest.permission.ACCESS_MEDIA_LOCATION}, PERMISSION_MEDIA_LOCATION);
        }

        // Builds tabList, which showFolders and the tab and back handlers use. prefs is read by
        // showFolders and by both load tasks, so both must be set before showFolders runs.
        initTabBar(builder);
        prefs = PreferenceManager.getDefaultSharedPreferences(contextRef.get().getApplicationContext());
        prefsEditor = prefs.edit();

        // Single mode shows no selected background, since a pick is handed over at once rather
        // than kept.
        if (selectionMode == PickerBuilder.SelectionMode.SINGLE) {
            pickerView.hideSelectedBackground();
        }

        // The button label joins three string resources: a prefix, a media label chosen by
        // mediaType, and a suffix in parentheses.
        if (builder.googleEnabled) {
            pickerView.showGoogleButton();
            pickerView.setGoogleButtonTextColor(builder.googleButtonTextColor);

            if (builder.googleButtonBackground != null && !builder.googleButtonBackground.isEmpty()) {
                int bgResId = contextRef.get().getResources().getIdentifier(builder.googleButtonBackground, "drawable", contextRef.get().getPackageName());
                if (bgResId > 0) {
                    pickerView.setGoogleButtonBgDrawable(bgResId);
                }
            }
            if (mediaType == MediaType.IMAGE) {
                pickerView.setGoogleButtonText(contextRef.get().getResources().getString(PickerStrings.googleButtonPrefix) + " " + contextRef.get().getResources().getString(PickerStrings.photosLabel) + " (" + contextRef.get().getResources().getString(PickerStrings.googleButtonSuffix) + ")");
            } else if (mediaType == MediaType.VIDEO) {
                pickerView.setGoogleButtonText(contextRef.get().getResources().getString(PickerStrings.googleButtonPrefix) + " " + contextRef.get().getResources().getString(PickerStrings.videosLabel) + " (" + contextRef.get().getResources().getString(PickerStrings.googleButtonSuffix) + ")");
            }
        }
    }

    /**
     * isSelected is the tapped item's state as read when the listener fires. False removes the URI
     * from selectedUris and from the preview; true adds it if absent. Each change is reported
     * through onMediaSelected with that state. The limit check may then undo an addition, and
     * updateSelectionState refreshes the header and panels.
     */
    private void toggleSelection(int index) {
        MediaItem mediaItem = mediaList.getItem(index);
        Uri selectedUri = mediaItem.getUri();
        boolean isSelected = mediaItem.isSelected();

        if (!isSelected) {
            if (selectedUris.size() > 0) {
                for (int i = 0; i < selectedUris.size(); i++) {
                    if (selectedUris.contains(selectedUri)) {
                        selectedUris.remove(selectedUri);
                        if (selectionList != null) {
                            selectionList.removeSelectedUri(selectedUri);
                        }
                        if (listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().onMediaSelected(selectedUri, isSelected);
                        }
                    }
                }
            }
        } else {
            // Duplicates are never added, so selectedUris holds each URI at most once.
            boolean alreadySelected = false;
            if (selectedUris.size() > 0) {
                for (int i = 0; i < selectedUris.size(); i++) {
                    if (selectedUris.contains(selectedUri)) {
                        alreadySelected = true;
                    }
                }
            }

            if (!alreadySelected) {
                selectedUris.add(selectedUri);

                // The preview item's id comes from View.generateViewId, so it does not match a
                // media list position; selectionItemListener maps preview taps back to the media
                // list by URI instead.
                if (selectionList != null) {
                    MediaItem selItem = new MediaItem(View.generateViewId());
                    selItem.setUri(mediaItem.getUri());
                    selectionList.addItem(selItem);
                }
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onMediaSelected(selectedUri, isSelected);
                }
            }
        }

        // Undo the selection when it goes over the allowed maximum
        if (maxSelectionCount != -1 && selectedUris.size() > maxSelectionCount) {
            // maxSelectionCount of -1 means no limit. With a limit of 3, a fourth pick makes the
            // size 4, so that URI is removed again, the list item toggled back and
            // onSelectionLimitReached reported with the tapped index.
            mediaList.setSelected(index);

            if (selectedUris.size() > 0) {
                for (int i = 0; i < selectedUris.size(); i++) {
                    if (selectedUris.contains(selectedUri)) {
                        selectedUris.remove(selectedUri);
                        if (selectionList != null) {
                            selectionList.removeSelectedUri(selectedUri);
                        }
                        if (listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().onMediaSelected(selectedUri, false);
                        }
                    }
                }
            }
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSelectionLimitReached(index);
                mediaList.clearSelection();
            }
        }

        // Runs on every path, including an undone addition, so the count and the done button match
        // selectedUris after each tap.
        updateSelectionState();
    }

    /**
     * Builds the folder-view header from titlePrefix and the images title when mediaType is IMAGE;
     * every other type gets the videos title.
     */
    private void updateTitle() {
        String headerTitle;

        if (mediaType == MediaType.IMAGE) {
            headerTitle = contextRef.get().getResources().getString(PickerStrings.titlePrefix) + " " + contextRef.get().getResources().getString(PickerStrings.imagesTitle);
        } else {
            headerTitle = contextRef.get().getResources().getString(PickerStrings.titlePrefix) + " " + contextRef.get().getResources().getString(PickerStrings.videosTitle);
        }

        pickerView.setHeaderText(headerTitle);
    }

    /**
     * Creates all listener objects handed to the panels. Each one hides the selected panel first,
     * so any tap in the picker closes it.
     */
    private void initCallbacks() {
        folderClickListener = new MediaPickerListeners.IndexListener() {
            @Override
            public void onItemClick(int index) {
                pickerView.hideSelectedPanel();

                if (pickerView != null) {
                    // Opening the album builds and attaches a new media list and starts its load;
                    // afterwards the folder is marked selected in the folder list.
                    openMediaFolder(index);
                    folderList.setSelected(index);
                }
            }
        };

        mediaClickListener = new MediaPickerListeners.IndexListener() {
            @Override
            public void onItemClick(int index) {
                pickerView.hideSelectedPanel();
            }
        };

        headerClickListener = new MediaPickerListeners.ActionListener() {
            @Override
            public void onAction(int index) {
                pickerView.hideSelectedPanel();
            }
        };

        // Single mode reacts only when the tapped item is now selected, and hands that one URI
        // straight to the listener. Multiple mode goes through toggleSelection and its limit
        // check.
        mediaItemListener = new MediaPickerListeners.SelectionIndexListener() {
            @Override
            public void onSelectIndex(int index) {
                pickerView.hideSelectedPanel();
                MediaItem item = mediaList.getItem(index);

                if (selectionMode == PickerBuilder.SelectionMode.SINGLE) {
                    if (item.isSelected()) {
                        selectSingleItem(index);
                    }
                } else {
                    toggleSelection(index);
                }
            }
        };

        // Maps taps in the preview panel back to the open album by URI. A URI from an album that
        // is not open finds no match, and the tap does nothing.
        selectionItemListener = new MediaPickerListeners.SelectionIndexListener() {
            @Override
            public void onSelectIndex(int index) {
                pickerView.hideSelectedPanel();
                if (selectionList != null) {
                    MediaItem item = selectionList.getItem(index);

                    if (mediaList != null) {
                        MediaItem selItem = mediaList.findByUri(item.getUri());
                        if (selItem != null) {
                            // The id equals the item's position, since MediaLoadTask creates each
                            // item with id i, so it can be passed where an index is expected.
                            int itemIndex = selItem.getId();

                            if (selectionMode == PickerBuilder.SelectionMode.SINGLE) {
                                if (selItem.isSelected()) {
                                    selectSingleItem(itemIndex);
                                }
                            } else {
                                toggleSelection(itemIndex);
                            }
                        }
                    }
                }
            }
        };

        selectionClickListener = new MediaPickerListeners.IndexListener() {
            @Override
            public void onItemClick(int index) {
                pickerView.hideSelectedPanel();
            }
        };

        // Tab 0 sorts by date and tab 1 by name. The tapped tab is checked before changeSortOrder
        // reloads the data.
        tabListener = new MediaPickerListeners.IndexListener() {
            @Override
            public void onItemClick(int index) {
                pickerView.hideSelectedPanel();
                clearTabSelection();
                tabList.setChecked(index, true);
                changeSortOrder(index);
            }
        };

        selectionRemovedListener = new MediaPickerListeners.MediaItemListener() {
            @Override
            public void onItemRemoved(int index, MediaItem media) {
                pickerView.hideSelectedPanel();

                // A URI in the currently shown media list is removed through mediaList, and
                // selectedUris is left alone here. Only when the folder holding it is not open is
                // it dropped from selectedUris directly, the listener told and the UI refreshed.
                boolean inMediaList = false;
                if (mediaList != null) {
                    inMediaList = mediaList.containsUri(media.getUri());
                }

                if (inMediaList) {
                    mediaList.removeUri(media.getUri());
                } else if (selectedUris.contains(media.getUri())) {
                    selectedUris.remove(media.getUri());
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onMediaSelected(media.getUri(), false);
                    }
                    updateSelectionState();
                }
            }
        };
    }

    // Helper to update UI state (Done button visibility/count)
    private void updateSelectionState() {
        updateSelectedCount(selectedUris);

        // Example: one pick shows the done button container and, with the preview enabled, the
        // preview panel; removing that pick hides both again.
        if (selectedUris.size() > 0) {
            pickerView.showDoneButtonContainer();
            if (showSelectedPanel) {
                pickerView.showPreviewPanel();
            }
        } else {
            pickerView.hideDoneButtonContainer();
            if (showSelectedPanel) {
                pickerView.hidePreviewPanel();
            }
        }
    }

    // Helper to update the selection count text on the header
    private void updateSelectedCount(ArrayList<Uri> mediaListNew) {
        // Examples with 2 picks: ONLY_SELECTED_NUMBER shows "(2)";
        // SELECTED_NUMBER_OUT_OF_MAX_ALLOWED shows "(2/5)" with a limit of 5 and "(2)" with no
        // limit. DO_NOT_SHOW sets no text.
        if (selectionLimit == SelectionLimitMode.ONLY_SELECTED_NUMBER) {
            pickerView.setNumberText("(" + mediaListNew.size() + ")");
        } else if (selectionLimit == SelectionLimitMode.SELECTED_NUMBER_OUT_OF_MAX_ALLOWED) {
            if (maxSelectionCount != -1) {
                pickerView.setNumberText("(" + mediaListNew.size() + "/" + maxSelectionCount + ")");
            } else {
                pickerView.setNumberText("(" + mediaListNew.size() + ")");
            }
        }
    }

    // Handles single selection mode logic
    private void selectSingleItem(int index) {
        // Nothing happens if the listener is gone. Otherwise the list is cleared, given the one
        // tapped URI, sent with onMediaListSelected and cleared again, so single mode keeps no
        // picks in selectedUris between taps.
        if (listenerRef != null && listenerRef.get() != null) {
            mediaList.setSelected(index);
            selectedUris.clear(); // Ensure only one selection is kept internally
            MediaItem mediaItem = mediaList.getItem(index);
            selectedUris.add(mediaItem.getUri());
            listenerRef.get().onMediaListSelected(selectedUris);
            selectedUris.clear();
        }
    }

    /**
     * Called right before setChecked with the stored sort order. The tab ids are 0 and 1, the same
     * values stored as sort preferences.
     */
    private void clearTabSelection() {
        ArrayList<MediaItem> mediaItems = tabList.getItems();
        if (mediaItems.size() > 0) {
            for (int i = 0; i < mediaItems.size(); i++) {
                tabList.setSelected(mediaItems.get(i).getId());
            }
        }
    }

    // Helper to apply builder configuration to a Panel Option set
    private void applyBuilderOptions(PickerBuilder.Options options, PhotoPickerBuilder builder, boolean isFolderBar) {
        // Applies the builder's optional settings to one panel option set; a null builder value
        // leaves that panel setting untouched. isFolderBar selects the folder grid instead of the
        // media grid and keeps the checkbox style and item decoration off the folder bar.
        if (builder.showCheckbox != null) {
            options.setShowCheckbox(builder.showCheckbox);
        }
        if (builder.allowZoom != null) {
            options.setAllowZoom(builder.allowZoom);
        }
        if (builder.selectedTextColor != null) {
            options.setSelectedTextColor(builder.selectedTextColor);
        }
        if (builder.selectedIconColor != null) {
            options.setSelectedIconColor(builder.selectedIconColor);
        }
        if (builder.maxFolderCount != null) {
            options.setMaxFolderCount(builder.maxFolderCount);
        }

        // The media bar uses mediaColumnCount and mediaAspect, and the folder bar uses
        // folderColumnCount and folderAspect; the builder defaults are 3 and 2 columns, both
        // square.
        if (!isFolderBar) {
            if (builder.mediaColumnCount != null) {
                options.setGrid(builder.mediaColumnCount, builder.mediaAspect);
            }
        } else if (builder.folderColumnCount != null) {
            options.setGrid(builder.folderColumnCount, builder.folderAspect);
        }
        if (builder.orientation != null) {
            options.setOrientation(builder.orientation, builder.orientationSpacing, builder.orientationAspect);
        }

        // The folder bar uses two more spans than the media bar
        if (builder.spanCount != null) {
            // Example: the default spanCount of 12 gives the media bar 12 and the folder bar 14.
            if (!isFolderBar) {
                options.setSpanCount(builder.spanCount);
            } else {
                options.setSpanCount(builder.spanCount.intValue() + 2);
            }
        }

        if (builder.minCount != null) {
            options.setMinCount(builder.minCount);
        }
        if (builder.numberFont != null) {
            options.setNumberFont(builder.numberFont);
        }
        if (builder.sortable != null) {
            options.setSortable(builder.sortable);
        }
        if (builder.titleTextColor != null) {
            options.setHeaderTextColor(builder.titleTextColor);
        }
        if (builder.tintColor != null) {
            options.setTintColor(builder.tintColor);
        }
        if (builder.maxLines != null) {
            options.setMaxLines(builder.maxLines);
        }

        // These three calls run without a null check; the builder gives each value a default.
        options.setTints(builder.textTint, builder.checkTint);
        options.setPadding(builder.backgroundColor, builder.backgroundColor);
        options.setTint(builder.itemTint, builder.checkTint, builder.strokeWidth);

        if (builder.imageScaleType != null) {
            options.setImageScaleType(builder.imageScaleType);
        }

        if (builder.multiSelect != null && builder.multiSelect) {
            options.enableMultiSelect();
        }

        // The custom checkbox needs the flag and both icon names, and it is never applied to the
        // folder bar.
        if (builder.checkboxEnabled != null && !isFolderBar && builder.checkedIcon != null && builder.uncheckedIcon != null) {
            options.setCheckboxStyle(builder.checkboxEnabled, builder.checkedIcon, builder.uncheckedIcon, builder.checkedSize, builder.uncheckedSize, builder.checkboxPadding, builder.checkboxMargin);
        }
        if (builder.defaultColor != null) {
            options.setDefaultColor(builder.defaultColor);
        }

        // The decoration is applied only when all six values were set through setItemDecoration,
        // and only to the media bar.
        if (builder.decorationWidth != null && builder.decorationHeight != null && builder.decorationPadding != null && builder.decorationBitmap != null && builder.decorationGravity != null && builder.decorationColor != null && !isFolderBar) {
            options.setItemDecoration(builder.decorationWidth, builder.decorationHeight, builder.decorationPadding, builder.decorationBitmap, builder.decorationGravity, builder.decorationColor);
        }
        // The animation is looked up by name among this app's "anim" resources; an unknown name
        // gives 0, and then no animation is set.
        if (builder.loadingAnimation != null && !builder.loadingAnimation.equals("") && builder.animationStyle != null) {
            int resId = contextRef.get().getResources().getIdentifier(builder.loadingAnimation, "anim", contextRef.get().getPackageName());

            if (resId != 0) {
                Animation animationToUse = AnimationUtils.loadAnimation(contextRef.get(), resId);
                if (animationToUse != null) {
                    options.setLoadingAnimation(animationToUse, builder.animationStyle);
                }
            }
        }

        if (builder.errorImageName != null) {
            options.setErrorImage(builder.errorImageName);
        }

        if (builder.loadingImageName != null && !builder.loadingImageName.equals("") && builder.loadingWidth != null && builder.loadingHeight != null) {
            options.setLoadingImage(builder.loadingImageName, builder.loadingWidth, builder.loadingHeight);
        }
        if (builder.errorListener != null) {
            options.setErrorListener(builder.errorListener);
        }

        // The builder defaults and setColors always give these three values, so this call runs for
        // every panel.
        if (builder.selectedNumberColor != null && builder.selectedTint != null && builder.checkTint != null) {
            options.setCheckboxColors(builder.selectedNumberColor, builder.selectedTint, builder.checkTint);
        }
    }

    // Initialize both folder and media panels
    private void initPanels(PhotoPickerBuilder builder) {
        // Each option set gets the listener for taps on its items; the media bar also receives its
        // item and action listeners later, in openMediaFolder.
        folderBar = PickerBuilder.create(contextRef.get(), folderClickListener);
        mediaBar = PickerBuilder.create(contextRef.get(), mediaClickListener);
        // The spacing floats are cast to int, so 5.5 becomes 5.
        mediaBar.setSpacing((int) mediaSpacing);
        folderBar.setSpacing((int) folderSpacing);
        if (builder.folderProvider != null) {
            folderBar.setProvider(builder.folderProvider);
        }
        if (builder.mediaProvider != null) {
            mediaBar.setProvider(builder.mediaProvider);
        }
        // The folder bar is configured with isFolderBar true, which adds 2 to its span count and
        // uses the folder grid settings.
        applyBuilderOptions(folderBar, builder, true);
        applyBuilderOptions(mediaBar, builder, false);
    }

    /**
     * Builds the sort tab panel inside the selected panel: two items, id 0 for date and id 1 for
     * name. The ids match the stored preference values, so tabList.setChecked with the stored
     * value checks the matching tab.
     */
    private void initTabBar(PhotoPickerBuilder builder) {
        ArrayList<MediaItem> items = new ArrayList<>();

        MediaItem tabDate = new MediaItem(0);
        tabDate.setTitle("        " + contextRef.get().getString(PickerStrings.sortByDate));

        MediaItem tabName = new MediaItem(1);
        tabName.setTitle("        " + contextRef.get().getString(PickerStrings.sortByName));

        items.add(tabDate);
        items.add(tabName);
        tabBar = PickerBuilder.create(contextRef.get(), tabListener);

        if (builder.tabProvider != null) {
            tabBar.setProvider(builder.tabProvider);
        }
        tabBar.setSpanCount(15);
        tabBar.setMinCount(16);
        if (builder.numberFont != null) {
            tabBar.setNumberFont(builder.numberFont);
        }
        if (builder.sortable != null) {
            tabBar.setSortable(builder.sortable);
        }
        if (builder.selectedNumberColor != null && builder.selectedTint != null && builder.checkTint != null) {
            tabBar.setCheckboxColors(builder.selectedNumberColor, builder.selectedTint, builder.checkTint);
        }
        tabBar.setOrientation(PickerBuilder.CheckStyle.VERTICAL, 2.0F, null);
        tabBar.setCheckboxStyle(true, "check", "uncheck", 20, 20, 5, 15);
        tabBar.setTints(selectedNumberColor, selectedNumberColor);
        tabBar.setPadding(builder.headerColor, builder.headerColor);
        tabBar.setSpacing((int) tabSpacing);

        tabBar.setShowCheckbox(false).setAllowZoom(false).setSelectionMode(PickerBuilder.SelectionMode.MULTIPLE, builder.selectionFlag);
        tabList = tabBar.build();
        tabList.setItems(items);
        View selectionLayout = tabList.getView();
        if (selectionLayout != null) {
            pickerView.addSelectedPanelView(selectionLayout);
        }
    }

    // Initialize the small selection preview panel
    private void initSelectionPanel(PhotoPickerBuilder builder) {
        // Builds the optional preview strip of picked items. It is wired with
        // selectionItemListener and selectionRemovedListener, so taps and removals there flow back
        // into the media list or selectedUris.
        selectionBar = PickerBuilder.create(contextRef.get(), selectionClickListener);

        if (builder.selectionProvider != null) {
            selectionBar.setProvider(builder.selectionProvider);
        }
        if (builder.spanCount != null) {
            selectionBar.setSpanCount(builder.spanCount);
        }
        if (builder.minCount != null) {
            selectionBar.setMinCount(builder.minCount);
        }
        if (builder.numberFont != null) {
            selectionBar.setNumberFont(builder.numberFont);
        }
        if (builder.sortable != null) {
            selectionBar.setSortable(builder.sortable);
        }
        if (builder.imageScaleType != null) {
            selectionBar.setImageScaleType(builder.imageScaleType);
        }
        if (builder.multiSelect != null && builder.multiSelect) {
            selectionBar.enableMultiSelect();
        }
        if (builder.errorImageName != null) {
            selectionBar.setErrorImage(builder.errorImageName);
        }
        if (builder.loadingImageName != null && !builder.loadingImageName.equals("") && builder.loadingWidth != null && builder.loadingHeight != null) {
            selectionBar.setLoadingImage(builder.loadingImageName, builder.loadingWidth, builder.loadingHeight);
        }
        if (builder.selectedNumberColor != null && builder.selectedTint != null && builder.checkTint != null) {
            selectionBar.setCheckboxColors(builder.selectedNumberColor, builder.selectedTint, builder.checkTint);
        }

        selectionBar.setSpacing((int) selectionSpacing);
        ArrayList<MediaItem> items = new ArrayList<>();
        // The badge bitmap is decoded once here and passed to setItemDecoration below.
        Bitmap thumbnailOverlay = BitmapFactory.decodeResource(contextRef.get().getResources(), PickerDrawables.selectionBadge);

        selectionBar.setOrientation(PickerBuilder.CheckStyle.HORIZONTAL, null, new AspectRatio(1.0F, 1.0F));

        selectionBar.setTint(checkTint, checkTint, builder.strokeWidth);
        selectionBar.setTints(selectedNumberColor, checkTint);
        selectionBar.setPadding(builder.headerColor, builder.headerColor);

        selectionBar.setDefaultColor(2).setMaxLines(2).setShowCheckbox(false).setMaxFolderCount(2).setTint(selectedNumberColor, selectedNumberColor, 0).setAllowZoom(false).setShowCheckbox(builder.showCheckbox).setSelectionRemovedListener(selectionRemovedListener).setItemListener(selectionItemListener).setSelectionMode(PickerBuilder.SelectionMode.SINGLE, builder.selectionFlag)
                .setItemDecoration(15, 15, 2, thumbnailOverlay, 11, -1);

        // For videos, the builder's decoration bitmap is also added as an overlay, but only when
        // one was set.
        if (mediaType == MediaType.VIDEO && builder.decorationBitmap != null) {
            selectionBar.setOverlay(true, builder.decorationBitmap, 20, 20, 13, -1, 1.0F);
        }

        // Starts empty; toggleSelection adds preview items, and the removal paths take them out.
        selectionList = selectionBar.build();
        selectionList.setItems(items);
        View selectionLayout = selectionList.getView();
        if (selectionLayout != null) {
            pickerView.addPreviewView(selectionLayout);
        }
    }

    /**
     * Builds a one-item panel from the provider with this picker as its callbacks; changes to its
     * item arrive in onItemChanged, which confirms the selection. Text and icon names that are
     * null or only whitespace are left unset.
     */
    private void setupDoneButton(
            FileEnums.Provider provider,
            String iconName,
            String text
    ) {
        MediaItem panelItem = new MediaItem(0);

        if (text != null && !text.trim().equals("")) {
            panelItem.setTitle(text);
        }

        if (iconName != null && !iconName.trim().equals("")) {
            panelItem.setSubtitle(iconName);
        }

        panelItem.setSelected(false);

        if (provider != null) {
            doneButton = provider.createPanel(this);
            doneButton.addItem(panelItem);
            pickerView.setUpSelectedItemDoneButton(doneButton.getView());
        }
    }

    /**
     * order is the tapped tab index. In the folder view it updates folderSortingById and reloads
     * the albums; in the media view it updates mediaSortingById and reloads the open album.
     * Example: tapping tab 1 in the folder view while 0 is stored saves 1 and reloads by name
     * ascending. Tapping the tab that is already stored does nothing.
     */
    public void changeSortOrder(int order) {
        if (pickerState == PickerState.SHOWING_FOLDERS) {
            int index = prefs.getInt("folderSortingById", 0);

            if (order != index) {
                prefsEditor.putInt("folderSortingById", order);
                // apply writes to disk later, but the in-memory value changes at once, so the task
                // started next already reads the new order.
                prefsEditor.apply();

                pickerView.showProgress();
                // Both the cached items and the list are emptied, so only the progress indicator
                // shows until the reload finishes.
                folderViewItems.clear();
                folderList.clear();
                folderTask = new FolderLoadTask();
                folderTask.execute();
            }
        } else {
            if (selectedFolderId != null) {
                int index = prefs.getInt("mediaSortingById", 0);

                if (order != index) {
                    prefsEditor.putInt("mediaSortingById", order);
                    prefsEditor.apply();
                    pickerView.showProgress();
                    mediaViewItems.clear();
                    mediaList.clear();
                    mediaTask = new MediaLoadTask();
                    mediaTask.execute(selectedFolderId);
                }
            }
        }
    }

    /**
     * index is the tapped folder's position in folderItems. A fresh media list is built from
     * mediaBar each time and attached as the carousel view, the tab bar switches to the media sort
     * order, and MediaLoadTask fills the list.
     */
    public void openMediaFolder(int index) {
        selectedFolderId = index;

        mediaBar.setActionListener(headerClickListener);
        mediaBar.setItemListener(mediaItemListener);
        mediaBar.setSelectionMode(selectionMode, selectionFlag);
        if (mediaType == MediaType.VIDEO) {
            // Video thumbnails get the video badge overlay.
            Bitmap thumbnailOverlay = BitmapFactory.decodeResource(contextRef.get().getResources(), PickerDrawables.videoBadge);
            mediaBar.setThumbnailOverlay(thumbnailOverlay, -1, -1, 13, 0.5F);
        }

        mediaList = mediaBar.build();
        pickerView.addCarouselView(mediaList.getView());
        // The state changes before the load finishes, so a back tap during loading already takes
        // the media branch and cancels the task.
        pickerState = PickerState.SHOWING_MEDIA;
        clearTabSelection();

        tabList.setChecked(prefs.getInt("mediaSortingById", 0), true);

        mediaTask = new MediaLoadTask();
        mediaTask.execute(index);
    }

    /**
     * Sends the current selectedUris list to the listener; nothing is cleared here.
     */
    public void onDoneClicked() {
        pickerView.hideSelectedPanel();

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onMediaListSelected(selectedUris);
        }
    }

    /**
     * Does nothing if the context is gone or the package is not installed. Otherwise it starts an
     * ACTION_PICK intent aimed at that package, with an image or video type and
     * EXTRA_ALLOW_MULTIPLE matching the selection mode. The result reaches the Activity's
     * onActivityResult with requestCode.
     */
    public void startGooglePhotos(int requestCode) {
        if (contextRef.get() != null) {
            PackageManager packageManager = contextRef.get().getPackageManager();
            if (isPackageInstalled(photosPackage, packageManager)) {
                Log.i("installed", "google Photo");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setPackage(photosPackage);

                if (mediaType == MediaType.IMAGE) {
                    intent.setType("image/*");
                } else {
                    intent.setType("video/*");
                }

                if (selectionMode == PickerBuilder.SelectionMode.SINGLE) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                } else {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }

                if (contextRef.get() != null) {
                    ((Activity) contextRef.get()).startActivityForResult(intent, requestCode);
                }
            }
        }
    }

    /**
     * Checks every list position whose URI appears in uris. It runs after each album load, so
     * picks made earlier, in this album or another, show as checked again; URIs from other albums
     * match nothing. The nested loops compare every item with every URI.
     */
    public void restoreSelection(ArrayList<MediaItem> items, ArrayList<Uri> uris) {
        for (int i = 0; i < items.size(); i++) {
            MediaItem mediaItem = items.get(i);
            for (int j = 0; j < uris.size(); j++) {
                if (mediaItem.getUri().equals(uris.get(j))) {
                    if (mediaList != null) {
                        mediaList.setChecked(i, true);
                    }
                }
            }
        }
    }

    /**
     * In the media view, back returns to the album list: the carousel is cleared, an unfinished
     * load is cancelled, mediaList is dropped, and the folder sort tab is checked again. In the
     * folder view, back cancels the folder load and asks the listener to close.
     */
    @Override
    public void onBackClicked() {
        pickerView.hideSelectedPanel();

        if (pickerState == PickerState.SHOWING_MEDIA) {
            updateSelectedCount(selectedUris);
            pickerView.showProgress();
            pickerView.hideCarousel();

            if (!showFolderHeader) {
                pickerView.hideBackButton();
            }

            pickerView.showBottomPanel();
            pickerView.hideProgress();
            updateTitle();
            pickerView.clearCarouselViews();

            // Together the two checks cover a task that has not started yet and one that is still
            // running; a finished task is left alone.
            if (mediaTask.getStatus() == AsyncTask.Status.PENDING) {
                mediaTask.cancel(true);
            }
            if (mediaTask.getStatus() == AsyncTask.Status.RUNNING) {
                mediaTask.cancel(true);
            }

            // With mediaList null, a MediaLoadTask that still reaches onPostExecute skips its UI
            // work, and restoreSelection checks nothing.
            mediaList = null;
            pickerState = PickerState.SHOWING_FOLDERS;
            clearTabSelection();
            tabList.setChecked(prefs.getInt("folderSortingById", 0), true);
        } else {
            // This branch relies on folderTask having been set by showFolders or changeSortOrder.
            if (folderTask.getStatus() == AsyncTask.Status.PENDING) {
                folderTask.cancel(true);
            }
            if (folderTask.getStatus() == AsyncTask.Status.RUNNING) {
                folderTask.cancel(true);
            }

            // Back in the folder view leaves the picker, and the listener hears it as
            // onCloseRequested.
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onCloseRequested();
            }
        }
    }

    @Override
    public void onGoogleClicked() {
        // Ignore repeated taps within one second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return;
        }
        // Example: after a tap accepted at 4,500 ms, a tap at 5,000 ms is dropped because 500 <
        // 1000, while one at 5,600 ms is accepted and becomes the new reference. Taps in the first
        // second after construction are dropped too.
        lastClickTime = SystemClock.elapsedRealtime();

        // With openGooglePhotos false, the button only reports onSelectionCleared to the listener;
        // otherwise it launches the photos app picker with googleRequestCode.
        if (!openGooglePhotos) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSelectionCleared();
            }
        } else {
            startGooglePhotos(googleRequestCode);
        }
    }

    /**
     * Entry point after construction: builds the folder list, attaches it to the bottom panel,
     * sets the title and the checked folder sort tab, then starts the first FolderLoadTask.
     */
    @Override
    public void showFolders() {
        folderBar.setSelectionMode(PickerBuilder.SelectionMode.SINGLE, false);
        folderBar.setShowTitle(false);
        folderList = folderBar.build();
        pickerView.addBottomPanelView(folderList.getView());

        updateTitle();
        clearTabSelection();
        tabList.setChecked(prefs.getInt("folderSortingById", 0), true);

        folderTask = new FolderLoadTask();
        folderTask.execute();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * turned into false.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The only way to get a builder, since its constructor is private; build() then runs the
     * PhotoPicker constructor.
     */
    public static PhotoPickerBuilder newBuilder(Context context, MediaPickerPresenter.SelectionListener pickerListener) {
        return new PhotoPickerBuilder(context, pickerListener);
    }

    @Override
    public View getContentView() {
        // Returns the layout created in the constructor, cast to View.
        return (View) this.pickerView;
    }

    /**
     * Any change reported by the done button panel, whatever the index or insert value, confirms
     * the selection through onDoneClicked.
     */
    @Override
    public void onItemChanged(int index, boolean insert) {
        onDoneClicked();
    }

    /**
     * Loads one album's media off the main thread. The parameter is the album's position in
     * folderItems, which supplies the bucket id, name and count. doInBackground replaces
     * mediaEntries and rebuilds mediaViewItems; onPostExecute then puts them into mediaList and
     * switches the view to the carousel.
     */
    private class MediaLoadTask extends AsyncTask<Integer, Void, Boolean> {

        /**
         * Computed in the background and set as the header after loading. It has the form name
         * followed by the count in parentheses, for example "Album (12)".
         */
        String title = "";

        @Override
        protected Boolean doInBackground(Integer... params) {
            if (contextRef.get() != null) {
                int index = params[0];

                title = folderItems.get(index).getName() + " (" + String.valueOf(folderItems.get(index).getCount()) + ")";
                int id = folderItems.get(index).getId();

                mediaEntries.clear();
                MediaLoader.SortOrder order = MediaLoader.SortOrder.NAME_ASC;

                // A stored 0 gives newest first by date; any other value gives name ascending.
                if (prefs.getInt("mediaSortingById", 0) == 0) {
                    order = MediaLoader.SortOrder.DATE_DESC;
                }

                if (mediaType == MediaType.IMAGE) {
                    mediaEntries = MediaLoader.loadImagesInBucket(contextRef.get(), id, mimeTypes, requireOriginal, order);
                } else if (mediaType == MediaType.VIDEO) {
                    mediaEntries = MediaLoader.loadVideosInBucket(contextRef.get(), id, mimeTypes, requireOriginal, order);
                }

                mediaViewItems.clear();
                if (mediaEntries.size() > 0) {
                    for (int i = 0; i < mediaEntries.size(); i++) {
                        // Id and position are both the loop index i, which later code uses to map
                        // items back to list positions.
                        MediaItem item = new MediaItem(i);
                        item.setPosition(i);
                        item.setUri(mediaEntries.get(i).getUri());
                        item.setDate(mediaEntries.get(i).getDate());
                        if (mediaType == MediaType.VIDEO && sortField == SortField.DURATION) {
                            long millis = mediaEntries.get(i).getDuration();
                            // Formats the duration as hours, minutes and seconds; for example
                            // 3,725,000 ms gives 01:02:05. Hours do not wrap, so 25 hours shows as
                            // 25.
                            item.setTitle(String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1L), TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1L)));
                        }

                        // Videos longer than the configured limit (in seconds) cannot be picked
                        if (mediaType == MediaType.VIDEO && maxVideoDuration != -1
                                && mediaEntries.get(i).getDuration() > maxVideoDuration * millisPerSecond) {
                            // Example: with a limit of 30 seconds, a 30,000 ms video stays enabled
                            // and a 30,001 ms video is disabled.
                            item.setDisabled(true);
                        }

                        mediaViewItems.add(item);
                    }
                }

                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Updates the UI only while a media list is still attached; back clears mediaList, so
            // a late result for a closed album is dropped. The success flag is not checked.
            if (mediaList != null) {
                mediaList.setItems(mediaViewItems);
                restoreSelection(mediaViewItems, selectedUris);
                pickerView.hideBottomPanel();
                pickerView.showCarousel();
                pickerView.showBackButton();
                pickerView.hideProgress();
                pickerView.setHeaderText(title);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pickerView.showProgress();
        }
    }

    /**
     * Loads the album list off the main thread in the stored folder sort order. It builds
     * folderViewItems with each album's thumbnail as the URI and "name (count)" as the title, then
     * shows them in folderList.
     */
    private class FolderLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            if (contextRef.get() != null) {
                folderItems.clear();

                MediaLoader.SortOrder order = MediaLoader.SortOrder.NAME_ASC;

                if (prefs.getInt("folderSortingById", 0) == 0) {
                    order = MediaLoader.SortOrder.DATE_DESC;
                }
                // Load albums based on media type
                if (mediaType == MediaType.IMAGE) {
                    folderItems = MediaLoader.loadImages(contextRef.get(), mimeTypes, mediaType, requireOriginal, order);
                } else if (mediaType == MediaType.VIDEO) {
                    folderItems = MediaLoader.loadVideos(contextRef.get(), mimeTypes, mediaType, requireOriginal, order);
                }

                // folderViewItems is rebuilt only when albums are found; changeSortOrder empties
                // it before each reload.
                if (folderItems.size() > 0) {
                    folderViewItems.clear();
                    for (int i = 0; i < folderItems.size(); i++) {
                        MediaItem item = new MediaItem(i);
                        item.setPosition(i);
                        item.setUri(folderItems.get(i).getThumbnail());
                        item.setTitle(folderItems.get(i).getName() + " (" + folderItems.get(i).getCount() + ")");
                        item.setDate(folderItems.get(i).getDate());
                        folderViewItems.add(item);
                    }
                }
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (folderList != null) {
                folderList.setItems(folderViewItems);
                pickerView.showBottomPanel();
                pickerView.hideProgress();
                updateTitle();

                // With no albums, the title view shows instead, in emptyTextColor, and in the
                // number font when one was set.
                if (folderViewItems.size() > 0) {
                    pickerView.hideTitle();
                } else {
                    if (numberFont != null) {
                        pickerView.setTitleTextFont(numberFont);
                    }
                    pickerView.setTitleTextColor(emptyTextColor);
                    pickerView.showTitle();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Collects every setting with defaults; fields left null count as not set and are skipped by
     * applyBuilderOptions. Each setter returns the builder so calls can be chained.
     */
    public static final class PhotoPickerBuilder {
        private final Context context;
        private final MediaPickerPresenter.SelectionListener pickerListener;
        private SelectionLimitMode selectionLimit = SelectionLimitMode.DO_NOT_SHOW;
        private MediaType mediaType = MediaType.IMAGE;
        private SortField sortField = SortField.DISPLAY_NAME;
        private int maxSelectionCount;
        private int maxVideoDuration;
        private int googleRequestCode;
        private boolean showFolderHeader;
        private boolean googleEnabled;
        private Integer googleButtonTextColor;
        private String googleButtonBackground;
        private boolean openGooglePhotos;
        private Integer backgroundResource;
        private Integer backgroundColor;
        private Integer headerColor;
        private Integer selectedNumberColor;
        private Integer itemTint;
        private Integer textTint;
        private Integer selectedTint;
        private Integer checkTint;
        private Boolean showCheckbox;
        private Boolean allowZoom;
        private PickerBuilder.SelectionMode selectionMode;
        private Boolean selectionFlag;
        private Integer selectedTextColor;
        private Integer selectedIconColor;
        private Integer maxFolderCount;
        private Integer folderColumnCount;
        private AspectRatio folderAspect;
        private Integer mediaColumnCount;
        private AspectRatio mediaAspect;
        private PickerBuilder.CheckStyle orientation;
        private Float orientationSpacing;
        private AspectRatio orientationAspect;
        private Integer spanCount;
        private Integer minCount;
        private Integer titleTextColor;
        private Integer tintColor;
        private Integer maxLines;
        private Integer strokeWidth;
        private String numberFont;
        private Boolean sortable;
        private ImageView.ScaleType imageScaleType;
        private Boolean multiSelect;
        private Boolean checkboxEnabled;
        private String checkedIcon;
        private String uncheckedIcon;
        private Integer checkedSize;
        private Integer uncheckedSize;
        private Integer checkboxPadding;
        private Integer checkboxMargin;
        private Integer defaultColor;
        private Integer columnSpan;
        private Integer decorationWidth;
        private Integer decorationHeight;
        private Integer decorationPadding;
        private Bitmap decorationBitmap;
        private Integer decorationGravity;
        private Integer decorationColor;
        private String loadingImageName;
        private String loadingAnimation;
        private String errorImageName;
        private Integer loadingWidth;
        private Integer loadingHeight;
        private FileEnums.FileType animationStyle;
        private MediaPickerListeners.ErrorListener errorListener;
        private String[] mimeTypes;
        private Boolean requireOriginal;
        private Integer headerBackgroundResource;
        private String headerFont;
        private Boolean headerTextAllCaps;
        private Boolean showSearch;
        private Integer headerTextSize;
        private String backIconName;
        private String doneIconName;
        private String menuIconName;
        private Integer iconPadding;
        private Integer iconWidth;
        private Integer iconHeight;
        private Boolean showSelectedPanel;
        private String selectedHeaderFont;
        private Integer headerTextColor;
        private Integer selectedBackgroundColor;
        private Integer selectedHeaderTextColor;
        private String doneIcon;
        private Float folderSpacing;
        private Float mediaSpacing;
        private Float selectionSpacing;
        private Float tabSpacing;
        private FileEnums.Provider folderProvider;
        private FileEnums.Provider mediaProvider;
        private FileEnums.Provider selectionProvider;
        private FileEnums.Provider tabProvider;
        private FileEnums.Provider doneButtonProvider;
        private Integer emptyTextColor;
        private String footerDrawableName;
        private int footerColor;
        private String doneText;

        private PhotoPickerBuilder(Context context, MediaPickerPresenter.SelectionListener pickerListener) {
            // -1 means no selection limit, no video length limit, and no request code set.
            maxSelectionCount = -1;
            maxVideoDuration = -1;
            googleRequestCode = -1;
            showFolderHeader = true;
            googleEnabled = false;
            googleButtonTextColor = Color.YELLOW;
            openGooglePhotos = true;
            backgroundColor = -1;
            headerColor = -1;
            selectedNumberColor = Color.BLACK;
            itemTint = Color.BLACK;
            textTint = Color.BLACK;
            selectedTint = Color.BLACK;
            checkTint = Color.BLACK;
            showCheckbox = false;
            allowZoom = false;
            selectionMode = PickerBuilder.SelectionMode.MULTIPLE;
            selectionFlag = false;
            maxFolderCount = 3;
            folderColumnCount = 2;
            folderAspect = new AspectRatio(1.0F, 1.0F);
            mediaColumnCount = 3;
            mediaAspect = new AspectRatio(1.0F, 1.0F);
            // These numeric defaults feed applyBuilderOptions, where the folder bar gets spanCount
            // plus 2.
            spanCount = 12;
            minCount = 1;
            maxLines = 2;
            strokeWidth = 2;
            sortable = false;
            imageScaleType = ImageView.ScaleType.CENTER_CROP;
            multiSelect = false;
            checkboxEnabled = false;
            checkedIcon = "check";
            uncheckedIcon = "uncheck";
            checkedSize = 20;
            uncheckedSize = 20;
            checkboxPadding = 5;
            checkboxMargin = 49;
            defaultColor = 3;
            columnSpan = 2;
            loadingImageName = "loading";
            errorImageName = "img_error";
            loadingWidth = -1;
            loadingHeight = -1;
            requireOriginal = false;
            headerFont = "";
            headerTextAllCaps = false;
            showSearch = false;
            headerTextSize = 20;
            backIconName = "ic_back";
            doneIconName = "ic_done";
            menuIconName = "menu";
            iconPadding = 10;
            // Icons default to 26 by 26, converted from dp in the PhotoPicker constructor.
            iconHeight = iconWidth = 26;
            showSelectedPanel = false;
            selectedHeaderFont = "";
            headerTextColor = -1;
            selectedBackgroundColor = 0;
            selectedHeaderTextColor = Color.BLACK;
            doneIcon = null;
            folderSpacing = 10.0F;
            mediaSpacing = 5.0F;
            selectionSpacing = 2.0F;
            tabSpacing = 0.0F;
            folderProvider = null;
            mediaProvider = null;
            selectionProvider = null;
            tabProvider = null;
            doneButtonProvider = null;
            // Takes the value assigned a few lines above, which is black.
            emptyTextColor = selectedHeaderTextColor;
            footerDrawableName = null;
            footerColor = -1;
            doneText = null;
            this.context = context;
            this.pickerListener = pickerListener;
        }

        public PhotoPickerBuilder setShowSelectedPanel(boolean show, String selectedHeaderFont) {
            this.showSelectedPanel = show;
            this.selectedHeaderFont = selectedHeaderFont;
            return this;
        }

        /**
         * itemTint and textTint are also set to selectedNumberColor, so these three share one
         * color after this call.
         */
        public PhotoPickerBuilder setColors(int backgroundColor, int headerColor, int selectedNumberColor, int selectedTint, int checkTint) {
            this.backgroundColor = backgroundColor;
            this.headerColor = headerColor;
            this.selectedNumberColor = selectedNumberColor;
            this.itemTint = selectedNumberColor;
            this.textTint = selectedNumberColor;
            this.selectedTint = selectedTint;
            this.checkTint = checkTint;
            return this;
        }

        public PhotoPickerBuilder setItemDecoration(int width, int height, int padding, Bitmap decorationBitmap, int gravity, int color) {
            this.decorationWidth = width;
            this.decorationHeight = height;
            this.decorationPadding = padding;
            this.decorationBitmap = decorationBitmap;
            this.decorationGravity = gravity;
            this.decorationColor = color;
            return this;
        }

        public PhotoPickerBuilder setLoadingAnimation(String loadingAnimation, FileEnums.FileType animationStyle) {
            this.loadingAnimation = loadingAnimation;
            this.animationStyle = animationStyle;
            return this;
        }

        public PhotoPickerBuilder setCheckboxStyle(boolean enabled, String checkedIcon, String uncheckedIcon, int checkedSize, int uncheckedSize, int padding, int margin) {
            this.checkboxEnabled = enabled;
            this.checkedIcon = checkedIcon;
            this.uncheckedIcon = uncheckedIcon;
            this.checkedSize = checkedSize;
            this.uncheckedSize = uncheckedSize;
            this.checkboxPadding = padding;
            this.checkboxMargin = margin;
            return this;
        }

        /**
         * aspect may be null and is passed on as given.
         */
        public PhotoPickerBuilder setFolderGrid(int columnCount, @Nullable AspectRatio aspect) {
            this.folderColumnCount = columnCount;
            this.folderAspect = aspect;
            return this;
        }

        /**
         * requestCode is what startGooglePhotos passes to startActivityForResult; the text color
         * and the background drawable name style the button.
         */
        public PhotoPickerBuilder setGooglePhotoSettings(boolean googleEnabled, boolean openGooglePhotos, int requestCode, int googleButtonTextColor, String googleButtonBackground) {
            this.googleEnabled = googleEnabled;
            this.googleButtonTextColor = googleButtonTextColor;
            this.googleButtonBackground = googleButtonBackground;
            this.openGooglePhotos = openGooglePhotos;
            this.googleRequestCode = requestCode;
            return this;
        }

        /**
         * A width or height of 0 skips icon setup, -1 and -2 pass through unconverted, and other
         * values are treated as dp.
         */
        public PhotoPickerBuilder setIconConfig(String backIconName, String doneIconName, int width, int height, int padding) {
            this.backIconName = backIconName;
            this.doneIconName = doneIconName;
            this.iconWidth = width;
            this.iconHeight = height;
            this.iconPadding = padding;
            return this;
        }

        /**
         * When set, applied to both the folder bar and the media bar.
         */
        public PhotoPickerBuilder setOrientation(PickerBuilder.CheckStyle orientation, @Nullable Float spacing, @Nullable AspectRatio aspect) {
            this.orientation = orientation;
            this.orientationSpacing = spacing;
            this.orientationAspect = aspect;
            return this;
        }

        public PhotoPickerBuilder setPickerLoadingImage(String loadingImageName, int width, int height) {
            this.loadingImageName = loadingImageName;
            this.loadingWidth = width;
            this.loadingHeight = height;
            return this;
        }

        public PhotoPickerBuilder setMediaGrid(int columnCount, @Nullable AspectRatio aspect) {
            this.mediaColumnCount = columnCount;
            this.mediaAspect = aspect;
            return this;
        }

        /**
         * Also decides single versus multiple handling in the listeners, and whether the selected
         * background and the count text show.
         */
        public PhotoPickerBuilder setSelectionMode(PickerBuilder.SelectionMode selectionMode, boolean selectionFlag) {
            this.selectionMode = selectionMode;
            this.selectionFlag = selectionFlag;
            return this;
        }

        public PhotoPickerBuilder setShowFolderHeader(boolean show) {
            this.showFolderHeader = show;
            return this;
        }

        /**
         * The default DO_NOT_SHOW hides the count text in multiple mode.
         */
        public PhotoPickerBuilder setSelectionLimitMode(SelectionLimitMode selectionLimitMode) {
            this.selectionLimit = selectionLimitMode;
            return this;
        }

        public PhotoPickerBuilder setSortable(boolean sortable) {
            this.sortable = sortable;
            return this;
        }

        public PhotoPickerBuilder setNumberFont(String numberFont) {
            this.numberFont = numberFont;
            return this;
        }

        public PhotoPickerBuilder setMinCount(int minCount) {
            this.minCount = minCount;
            return this;
        }

        public PhotoPickerBuilder setSpanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public PhotoPickerBuilder setSortField(SortField sortField) {
            this.sortField = sortField;
            return this;
        }

        public PhotoPickerBuilder setMediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        /**
         * Seconds; -1 disables the limit. Values are multiplied by 1000 before comparison with
         * durations in milliseconds.
         */
        public PhotoPickerBuilder setMaxVideoDuration(int seconds) {
            this.maxVideoDuration = seconds;
            return this;
        }

        public PhotoPickerBuilder setTitleTextColor(int color) {
            this.titleTextColor = color;
            return this;
        }

        public PhotoPickerBuilder setDefaultColor(int color) {
            this.defaultColor = color;
            return this;
        }

        public PhotoPickerBuilder setMaxLines(int maxLines) {
            this.maxLines = maxLines;
            return this;
        }

        public PhotoPickerBuilder setTintColor(int tintColor) {
            this.tintColor = tintColor;
            return this;
        }

        /**
         * The PhotoPicker constructor throws RuntimeException if the context or listener passed to
         * newBuilder was null.
         */
        public PhotoPicker build() {
            return new PhotoPicker(this);
        }

        public PhotoPickerBuilder setBackgroundResource(int resId) {
            this.backgroundResource = resId;
            return this;
        }

        public PhotoPickerBuilder setStrokeWidth(int width) {
            this.strokeWidth = width;
            return this;
        }

        public PhotoPickerBuilder setShowSearch(boolean showSearch) {
            this.showSearch = showSearch;
            return this;
        }

        public PhotoPickerBuilder setColumnSpan(int columnSpan) {
            this.columnSpan = columnSpan;
            return this;
        }

        public PhotoPickerBuilder setErrorImage(String errorImageName) {
            this.errorImageName = errorImageName;
            return this;
        }

        public PhotoPickerBuilder setMimeTypes(String[] mimeTypes) {
            this.mimeTypes = mimeTypes;
            return this;
        }

        public PhotoPickerBuilder enableMultiSelect() {
            this.multiSelect = Boolean.TRUE;
            return this;
        }

        public PhotoPickerBuilder setHeaderColor(int headerColor) {
            this.headerColor = headerColor;
            return this;
        }

        public PhotoPickerBuilder setHeaderBackgroundResource(int headerResId) {
            this.headerBackgroundResource = headerResId;
            return this;
        }

        public PhotoPickerBuilder setHeaderTextColor(int headerTextColor) {
            this.headerTextColor = headerTextColor;
            return this;
        }

        public PhotoPickerBuilder setMenuIcon(String menuIconName) {
            this.menuIconName = menuIconName;
            return this;
        }

        public PhotoPickerBuilder setHeaderTextAllCaps(boolean allCaps) {
            this.headerTextAllCaps = allCaps;
            return this;
        }

        public PhotoPickerBuilder setHeaderFont(String headerFont) {
            this.headerFont = headerFont;
            return this;
        }

        public PhotoPickerBuilder setHeaderTextSize(int headerTextSize) {
            this.headerTextSize = headerTextSize;
            return this;
        }

        public PhotoPickerBuilder setImageScaleType(ImageView.ScaleType scaleType) {
            this.imageScaleType = scaleType;
            return this;
        }

        public PhotoPickerBuilder setErrorListener(MediaPickerListeners.ErrorListener listener) {
            this.errorListener = listener;
            return this;
        }

        public PhotoPickerBuilder setShowCheckbox(boolean showCheckbox) {
            this.showCheckbox = showCheckbox;
            return this;
        }

        /**
         * Example: 3 allows three picks; a fourth is undone in toggleSelection and reported with
         * onSelectionLimitReached.
         */
        public PhotoPickerBuilder setMaxSelection(int maxCount) {
            this.maxSelectionCount = maxCount;
            return this;
        }

        public PhotoPickerBuilder setAllowZoom(boolean allowZoom) {
            this.allowZoom = allowZoom;
            return this;
        }

        public PhotoPickerBuilder setSelectedIconColor(int color) {
            this.selectedIconColor = color;
            return this;
        }

        public PhotoPickerBuilder setSelectedTextColor(int color) {
            this.selectedTextColor = color;
            return this;
        }

        public PhotoPickerBuilder setMaxFolderCount(int maxCount) {
            this.maxFolderCount = maxCount;
            return this;
        }

        /**
         * Passed to the MediaLoader calls for both folders and media; without this call, the
         * picker uses false.
         */
        public PhotoPickerBuilder setRequireOriginal(boolean requireOriginal) {
            this.requireOriginal = requireOriginal;
            return this;
        }
    }

    /**
     * DURATION matters only for videos, where it makes each item's title its formatted length.
     */
    public enum SortField {
        DISPLAY_NAME,
        DURATION
    }

    public enum MediaType {
        IMAGE,
        VIDEO
    }

    /**
     * Chooses the header count text: none, "(n)", or "(n/max)".
     */
    public enum SelectionLimitMode {
        DO_NOT_SHOW,
        ONLY_SELECTED_NUMBER,
        SELECTED_NUMBER_OUT_OF_MAX_ALLOWED
    }

    /**
     * SHOWING_FOLDERS at start and again after back from an album; SHOWING_MEDIA from
     * openMediaFolder on.
     */
    private enum PickerState {
        SHOWING_FOLDERS,
        SHOWING_MEDIA
    }
}
