/*
 * Lets a presenter drive the picker screen without touching views. It has styling setters for
 * colors, fonts, sizes and icons, paired show and hide calls for each region, and add methods that
 * append views the caller builds. MediaPickerLayout implements it by looking up each child by id
 * whenever a method is called.
 */
package app.mediapicker;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

@SuppressWarnings({"unused", "WeakerAccess"})
public interface MediaPickerView {

    void tintIcons(int color);

    void setTitleTextFont(Typeface tf);

    void setHeaderTextColor(int color);

    void setHeaderTextAllCaps(boolean allCaps);

    void setSelectedHeaderTextColor(int color);

    void setHeaderBackgroundResource(int resid);

    void setFooterBackgroundColor(int color);

    // Boxed Integer, unlike the other color setters; MediaPickerLayout unboxes it, so null throws.
    void setTitleTextColor(Integer color);

    void setGoogleButtonText(String string);

    void setBackgroundResource(int resid);

    void setSelectedHeaderTextFont(Typeface tf);

    void setHeaderTextFont(Typeface tf);

    void setSelectedPanelNumberTextColor(int color);

    void setGoogleButtonTextColor(int color);

    void setNumberTextFont(Typeface tf);

    void setGoogleButtonBgDrawable(int resid);

    // In MediaPickerLayout, width and height are in pixels and the padding becomes a uniform
    // margin around the icon.
    void setBackIcon(int resId, int width, int height, int padding);

    void setSelectedBackgroundColor(int color);

    void setHeaderBackgroundColor(int color);

    void setFooterBackgroundDrawable(Drawable drawable);

    void setBackgroundColor(int color);

    // MediaPickerLayout reads the size as dp.
    void setHeaderTextSize(int size);

    // Follows the same size and margin handling as setBackIcon.
    void setMenuIcon(int resID, int width, int height, int padding);

    void hideTitle();

    void setNumberText(String text);

    void setHeaderText(String title);

    void hideProgress();

    void addPreviewView(View previewView);

    void showTitle();

    void hideBottomPanel();

    void showProgress();

    void addBottomPanelView(View newPaneView);

    void showBottomPanel();

    void showGoogleButton();

    void hideBackButton();

    void hideSelectedBackground();

    void hideSelectedPanel();

    void showNumberText();

    void hideCarousel();

    void showBackButton();

    void hidePreviewPanel();

    void showCarousel();

    void addSelectedPanelView(View newPaneView);

    void showDoneButtonContainer();

    void hideNumberText();

    void addCarouselView(View thumbnail);

    void showPreviewPanel();

    // Removes the carousel's children only; the other panels have no clear call here.
    void clearCarouselViews();

    void hideDoneButtonContainer();

    void setUpSelectedItemDoneButton(View doneButton);
}
