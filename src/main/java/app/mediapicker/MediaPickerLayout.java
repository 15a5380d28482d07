/*
 * Turns this RelativeLayout into the media picker screen by inflating the picker layout into
 * itself, then lets a presenter restyle and rearrange it through the MediaPickerView calls. No
 * child view is cached in a field: each setter, show/hide or add method looks up its target by id
 * with findViewById at call time. That works only because the inflation in initLayout has already
 * attached every child. Back and Google clicks go to the presenter through a weak reference and
 * are dropped once it has been collected. The menu button toggles the selected panel locally.
 * Construction fails with a RuntimeException for a null context, a null presenter or a true
 * bottom-navigation flag.
 */
package app.mediapicker;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import picker.config.PickerIds;
import picker.config.PickerLayouts;

@SuppressWarnings({"unused", "WeakerAccess"})
public class MediaPickerLayout extends RelativeLayout implements MediaPickerView {
    // Held weakly, so this view does not keep the context alive. It is read right after being set,
    // while the constructor's parameter still holds a strong reference.
    private WeakReference<Context> contextRef;
    // Held weakly so the view does not keep the presenter alive. Every callback checks for null
    // before use.
    private WeakReference<MediaPickerPresenter> presenterRef;

    // Both null checks run after super(context), because Java requires the superclass call to come
    // first. A null argument throws before its reference is stored.
    public MediaPickerLayout(Context context, MediaPickerPresenter presenter, boolean isBottomNavigationOpen) {
        super(context);
        if (context == null) {
            throw new RuntimeException("Context Cannot be null");
        }
        contextRef = new WeakReference<>(context);

        if (presenter == null) {
            throw new RuntimeException("MediaPickerPresenterInterface Cannot be null");
        }
        presenterRef = new WeakReference<>(presenter);

        // The context cannot have been collected here, since the constructor's own parameter still
        // references it.
        initLayout(contextRef.get(), isBottomNavigationOpen);
    }

    /*
     * Only the layout without bottom navigation is supported.
     * */

    public void initLayout(Context context, boolean isBottomNavigationOpen) {
        // The inflater comes from the stored weak reference, not from the context argument.
        LayoutInflater inflater = (LayoutInflater) contextRef.get()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The check runs before inflation, so a true flag leaves the layout with no children and
        // the constructor throws.
        if (isBottomNavigationOpen)
            throw new RuntimeException("Bottom Navigation Media Picker is not properly implemented yet. Use bottomNavigation false instead.");
        // Passing this with attachToRoot true adds the inflated tree as children of this layout.
        // Every later findViewById lookup in the class depends on that.
        inflater.inflate(PickerLayouts.mediaPicker, this, true);

        // initialize back button
        ImageView back = findViewById(PickerIds.backButton);
        // Forwards back clicks to the presenter.
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the presenter has been garbage collected, the click does nothing.
                if (presenterRef.get() != null) {
                    presenterRef.get().onBackClicked();
                }
            }
        });

        // menu button toggles the selected panel
        ImageView menu = findViewById(PickerIds.menuButton);
        menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is hidden only when it is VISIBLE. Both INVISIBLE and GONE fall to the
                // else branch and become VISIBLE. So a panel first made INVISIBLE by other code
                // needs two taps to end up GONE.
                if (((LinearLayout) findViewById(PickerIds.selectedPanel)).getVisibility() == View.VISIBLE)
                    ((LinearLayout) findViewById(PickerIds.selectedPanel)).setVisibility(GONE);
                else ((LinearLayout) findViewById(PickerIds.selectedPanel)).setVisibility(VISIBLE);
            }
        });

        // initialize Google button
        RelativeLayout googleText = findViewById(PickerIds.googleButton);
        // The whole googleButton container is clickable, not just its text, and clicks go to the
        // presenter only while it is still reachable.
        googleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenterRef.get() != null) {
                    presenterRef.get().onGoogleClicked();
                }
            }
        });
    }

    // The color filter applies to both the menu and back icons together, and no separate per-icon
    // tint is provided.
    @Override
    public void tintIcons(int color) {
        ((ImageView) findViewById(PickerIds.menuButton)).setColorFilter(color);
        ((ImageView) findViewById(PickerIds.backButton)).setColorFilter(color);
    }

    @Override
    public void setTitleTextFont(Typeface tf) {
        ((TextView) findViewById(PickerIds.titleText)).setTypeface(tf);

    }

    @Override
    public void setHeaderTextColor(int color) {
        ((TextView) findViewById(PickerIds.headerText)).setTextColor(color);

    }

    @Override
    public void setHeaderTextAllCaps(boolean allCaps) {
        ((TextView) findViewById(PickerIds.headerText)).setAllCaps(allCaps);

    }

    // The color also goes to numberText. If setSelectedPanelNumberTextColor is called afterwards,
    // it overrides the number alone, so the last call wins.
    @Override
    public void setSelectedHeaderTextColor(int color) {
        ((TextView) findViewById(PickerIds.selectedHeaderText)).setTextColor(color);
        ((TextView) findViewById(PickerIds.numberText)).setTextColor(color);

    }

    @Override
    public void setHeaderBackgroundResource(int resid) {
        ((RelativeLayout) findViewById(PickerIds.header)).setBackgroundResource(resid);

    }

    @Override
    public void setFooterBackgroundColor(int color) {
        ((LinearLayout) findViewById(PickerIds.footer)).setBackgroundColor(color);

    }

    // The Integer is auto-unboxed for setTextColor(int), so passing null throws
    // NullPointerException.
    @Override
    public void setTitleTextColor(Integer color) {
        ((TextView) findViewById(PickerIds.titleText)).setTextColor(color);


    }

    @Override
    public void setGoogleButtonText(String text) {
        ((TextView) findViewById(PickerIds.googleButtonText)).setText(text);

    }

    // This overrides View.setBackgroundResource but applies the background to the rootLayout
    // child, not to this RelativeLayout itself.
    @Override
    public void setBackgroundResource(int resid) {
        ((RelativeLayout) findViewById(PickerIds.rootLayout)).setBackgroundResource(resid);

    }

    // The typeface is applied to googleButtonText as well as selectedHeaderText.
    @Override
    public void setSelectedHeaderTextFont(Typeface tf) {
        ((TextView) findViewById(PickerIds.selectedHeaderText)).setTypeface(tf);
        ((TextView) findViewById(PickerIds.googleButtonText)).setTypeface(tf);

    }

    @Override
    public void setHeaderTextFont(Typeface tf) {
        ((TextView) findViewById(PickerIds.headerText)).setTypeface(tf);
    }

    @Override
    public void setSelectedPanelNumberTextColor(int color) {
        ((TextView) findViewById(PickerIds.numberText)).setTextColor(color);
    }

    @Override
    public void setGoogleButtonTextColor(int color) {
        ((TextView) findViewById(PickerIds.googleButtonText)).setTextColor(color);
    }

    @Override
    public void setNumberTextFont(Typeface tf) {
        ((TextView) findViewById(PickerIds.numberText)).setTypeface(tf);

    }

    @Override
    public void setGoogleButtonBgDrawable(int resid) {
        ((RelativeLayout) findViewById(PickerIds.googleButton)).setBackgroundResource(resid);

    }

    // Width and height are written straight into the existing layout params in pixels. The padding
    // argument becomes an equal margin on all four sides, not view padding. For example, (icon,
    // 48, 48, 8) gives a 48x48 view with 8px margins, and the change applies at the next layout
    // pass.
    @Override
    public void setBackIcon(int id, int width, int height, int padding) {
        ((ImageView) findViewById(PickerIds.backButton)).getLayoutParams().width = width;
        ((ImageView) findViewById(PickerIds.backButton)).getLayoutParams().height = height;

        ((ImageView) findViewById(PickerIds.backButton)).setImageResource(id);
        ((MarginLayoutParams) ((ImageView) findViewById(PickerIds.backButton)).getLayoutParams()).setMargins(padding, padding, padding, padding);

    }

    // This targets the selectedBackground container, which is separate from the selectedPanel that
    // the menu toggles.
    @Override
    public void setSelectedBackgroundColor(int color) {
        ((LinearLayout) findViewById(PickerIds.selectedBackground)).setBackgroundColor(color);

    }

    @Override
    public void setHeaderBackgroundColor(int color) {
        ((RelativeLayout) findViewById(PickerIds.header)).setBackgroundColor(color);

    }

    @Override
    public void setFooterBackgroundDrawable(Drawable drawable) {
        ((LinearLayout) findViewById(PickerIds.footer)).setBackground(drawable);
    }

    // Like setBackgroundResource, this colors the rootLayout child rather than this view.
    @Override
    public void setBackgroundColor(int color) {
        ((RelativeLayout) findViewById(PickerIds.rootLayout)).setBackgroundColor(color);

    }

    // This method is not in MediaPickerView. The argument is passed to addRule, so it must be a
    // RelativeLayout rule constant such as CENTER_IN_PARENT, not a Gravity value. Rules add up
    // across calls: ALIGN_PARENT_LEFT followed by ALIGN_PARENT_RIGHT leaves both set.
    public void setSelectedHeaderTextGravity(int gravity) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((TextView) findViewById(PickerIds.selectedHeaderText)).getLayoutParams();
        // addRule(int) turns the rule on with value TRUE. Setting the params back afterwards makes
        // the change take effect.
        lp.addRule(gravity);

        ((TextView) findViewById(PickerIds.selectedHeaderText)).setLayoutParams(lp);

    }

    // The size is read as density-independent pixels, so 16 renders as 16dp whatever the screen
    // density.
    @Override
    public void setHeaderTextSize(int size) {
        ((TextView) findViewById(PickerIds.headerText)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);

    }

    @Override
    public void setMenuIcon(int id, int width, int height, int padding) {
        ((ImageView) findViewById(PickerIds.menuButton)).getLayoutParams().width = width;
        ((ImageView) findViewById(PickerIds.menuButton)).getLayoutParams().height = height;

        ((ImageView) findViewById(PickerIds.menuButton)).setImageResource(id);
        ((MarginLayoutParams) ((ImageView) findViewById(PickerIds.menuButton)).getLayoutParams()).setMargins(padding, padding, padding, padding);

    }

    @Override
    public void hideTitle() {
        ((TextView) findViewById(PickerIds.titleText)).setVisibility(GONE);

    }

    // The text is replaced but its visibility is left alone; showNumberText and hideNumberText
    // control that.
    @Override
    public void setNumberText(String numberText) {
        ((TextView) findViewById(PickerIds.numberText)).setText(numberText);

    }

    @Override
    public void setHeaderText(String headerText) {
        ((TextView) findViewById(PickerIds.headerText)).setText(headerText);

    }

    @Override
    public void hideProgress() {
        ((ProgressBar) findViewById(PickerIds.progressBar)).setVisibility(GONE);

    }

    // The view is added after any existing children. The carousel has clearCarouselViews, but the
    // preview panel has no clear method in this class.
    @Override
    public void addPreviewView(View previewView) {
        ((LinearLayout) findViewById(PickerIds.previewPanel)).addView(previewView);
    }

    @Override
    public void showTitle() {
        ((TextView) findViewById(PickerIds.titleText)).setVisibility(VISIBLE);

    }

    @Override
    public void hideBottomPanel() {
        ((LinearLayout) findViewById(PickerIds.bottomPanel)).setVisibility(GONE);

    }

    @Override
    public void showProgress() {
        ((ProgressBar) findViewById(PickerIds.progressBar)).setVisibility(VISIBLE);

    }

    // The view is appended to the bottom panel regardless of whether that panel is currently
    // visible.
    @Override
    public void addBottomPanelView(View newPaneView) {
        ((LinearLayout) findViewById(PickerIds.bottomPanel)).addView(newPaneView);
    }

    @Override
    public void showBottomPanel() {
        ((LinearLayout) findViewById(PickerIds.bottomPanel)).setVisibility(VISIBLE);
    }

    @Override
    public void showGoogleButton() {
        ((RelativeLayout) findViewById(PickerIds.googleButton)).setVisibility(VISIBLE);

    }

    @Override
    public void hideBackButton() {
        ((ImageView) findViewById(PickerIds.backButton)).setVisibility(GONE);

    }

    @Override
    public void hideSelectedBackground() {
        ((LinearLayout) findViewById(PickerIds.selectedBackground)).setVisibility(GONE);
    }

    @Override
    public void hideSelectedPanel() {
        ((LinearLayout) findViewById(PickerIds.selectedPanel)).setVisibility(GONE);
    }

    @Override
    public void showNumberText() {
        ((TextView) findViewById(PickerIds.numberText)).setVisibility(VISIBLE);

    }

    @Override
    public void hideCarousel() {
        ((LinearLayout) findViewById(PickerIds.carousel)).setVisibility(GONE);

    }

    @Override
    public void showBackButton() {
        ((ImageView) findViewById(PickerIds.backButton)).setVisibility(VISIBLE);

    }

    @Override
    public void hidePreviewPanel() {
        ((LinearLayout) findViewById(PickerIds.previewPanel)).setVisibility(GONE);
    }

    @Override
    public void showCarousel() {
        ((LinearLayout) findViewById(PickerIds.carousel)).setVisibility(VISIBLE);

    }

    // The view is appended to the same selected panel whose visibility the menu button toggles.
    @Override
    public void addSelectedPanelView(View newPaneView) {
        ((LinearLayout) findViewById(PickerIds.selectedPanel)).addView(newPaneView);
    }

    @Override
    public void showDoneButtonContainer() {
        ((RelativeLayout) findViewById(PickerIds.doneButtonContainer)).setVisibility(VISIBLE);

    }

    @Override
    public void hideNumberText() {
        ((TextView) findViewById(PickerIds.numberText)).setVisibility(GONE);

    }

    // Thumbnails are added in call order, so call clearCarouselViews first to rebuild the carousel
    // instead of appending to it.
    @Override
    public void addCarouselView(View thumbnail) {
        ((LinearLayout) findViewById(PickerIds.carousel)).addView(thumbnail);
    }

    @Override
    public void showPreviewPanel() {
        ((LinearLayout) findViewById(PickerIds.previewPanel)).setVisibility(VISIBLE);
    }

    // Only the carousel's children are removed; the views added to the other panels stay.
    @Override
    public void clearCarouselViews() {
        ((LinearLayout) findViewById(PickerIds.carousel)).removeAllViews();
    }

    @Override
    public void hideDoneButtonContainer() {
        ((RelativeLayout) findViewById(PickerIds.doneButtonContainer)).setVisibility(GONE);

    }

    // Each call adds another child to the container, so calling it twice leaves two done buttons.
    // Showing or hiding the container affects all of them.
    @Override
    public void setUpSelectedItemDoneButton(View doneButton) {
        ((RelativeLayout) findViewById(PickerIds.doneButtonContainer)).addView(doneButton);
    }
}
