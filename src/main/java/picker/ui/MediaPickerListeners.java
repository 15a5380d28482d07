/*
 * Builds and runs one picker list panel from a PickerBuilder.Options. With a provider, the
 * constructor hands display to the provider's panel; otherwise it creates a RecyclerView with a
 * grid or linear layout manager and an adapter. The items list holds the state, and every mutator
 * changes it and then calls changed(), which refreshes the RecyclerView when one exists. Taps in
 * the built-in list go through tap(), which applies the selection rules and then dispatch(),
 * calling the index listener before the item listener. A provider's panel reports taps through
 * onItemChanged instead. Holder.bind draws each row from the options and the item's current state.
 */
package picker.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.DateFormat;
import java.util.ArrayList;

import picker.common.FileEnums;
import picker.common.PickerListener;
import picker.model.MediaItem;

/**
 * One list panel of the picker: a scrolling grid or list of MediaItems with thumbnail, title and
 * check icon. A tap flips the item's selected state, then tells the listeners its index.
 */
public class MediaPickerListeners implements PickerListener.Callbacks {

    /**
     * Told the index of each tapped item, before any SelectionIndexListener.
     */
    public interface IndexListener {
        void onItemClick(int index);
    }

    /**
     * Told the index of a long-pressed row; with no such listener the long press is left
     * unhandled.
     */
    public interface ActionListener {
        void onAction(int index);
    }

    /**
     * Told an index after that item's selected state changed, whether by a tap, by a provider
     * panel or by removeUri.
     */
    public interface SelectionIndexListener {
        void onSelectIndex(int index);
    }

    /**
     * Told the old index and the item after a badge tap has taken it out of the list.
     */
    public interface MediaItemListener {
        void onItemRemoved(int index, MediaItem item);
    }

    /**
     * bind passes the row index of the thumbnail that failed to load.
     */
    public interface ErrorListener {
        void onError(int errorId);
    }

    private final PickerBuilder.Options options;
    /**
     * getItems returns this same list, so a caller that edits it directly must get a refresh
     * through one of the mutators here.
     */
    private final ArrayList<MediaItem> items = new ArrayList<>();
    /**
     * Set only when a provider is given; exactly one of panel and list is non-null.
     */
    private final FileEnums panel;
    private final RecyclerView list;
    /**
     * Loaded once if fontAsset is non-empty; null leaves each title with its default typeface.
     */
    private final Typeface typeface;

    MediaPickerListeners(PickerBuilder.Options options) {
        this.options = options;
        Context context = options.context;
        typeface = options.fontAsset == null || options.fontAsset.isEmpty() ? null
                : Typeface.createFromAsset(context.getAssets(), options.fontAsset);
        // With a provider no RecyclerView is made, so changed() does nothing. Rows come from the
        // provider's panel, which gets this object as its callbacks.
        if (options.provider != null) {
            panel = options.provider.createPanel(this);
            list = null;
            return;
        }
        panel = null;
        list = new RecyclerView(context);
        // A null orientation means a grid filling its parent. VERTICAL or HORIZONTAL means a
        // single-line list whose height wraps its content.
        boolean grid = options.orientation == null;
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                grid ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        // Math.max keeps the span count at least 1, since GridLayoutManager rejects lower values;
        // for example, setGrid(0, r) gives one column.
        list.setLayoutManager(grid ? new GridLayoutManager(context, Math.max(1, options.columns))
                : new LinearLayoutManager(context, options.orientation == PickerBuilder.CheckStyle.HORIZONTAL
                ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false));
        // Each item gets half the spacing on every side, so neighbours end up spacing apart.
        // Spacing 10 gives 5 px per side, 10 px between items and 5 px at the edges. Integer
        // division drops an odd pixel: spacing 7 gives 3 px per side.
        final int half = options.spacing / 2;
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(half, half, half, half);
            }
        });
        list.setAdapter(new ItemAdapter());
    }

    public View getView() {
        return panel != null ? panel.getView() : list;
    }

    public MediaItem getItem(int index) {
        return items.get(index);
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    /**
     * newItems is copied in rather than kept; a provider's panel only receives addItem calls for
     * the new items.
     */
    public void setItems(ArrayList<MediaItem> newItems) {
        items.clear();
        items.addAll(newItems);
        if (panel != null) {
            for (MediaItem item : newItems) {
                panel.addItem(item);
            }
        }
        changed();
    }

    public void addItem(MediaItem item) {
        items.add(item);
        if (panel != null) {
            panel.addItem(item);
        }
        changed();
    }

    /**
     * Only the local list is emptied; a provider's panel gets no call.
     */
    public void clear() {
        items.clear();
        changed();
    }

    /** Unselects the item at index. */
    public void setSelected(int index) {
        // No listener is told, and an index outside the list throws IndexOutOfBoundsException.
        items.get(index).setSelected(false);
        changed();
    }

    /**
     * Sets the state directly, without tap's rules or any listener, so selecting here does not
     * clear other items in single mode.
     */
    public void setChecked(int index, boolean checked) {
        items.get(index).setSelected(checked);
        changed();
    }

    public void clearSelection() {
        for (MediaItem item : items) {
            item.setSelected(false);
        }
        changed();
    }

    @Nullable
    public MediaItem findByUri(Uri uri) {
        int index = indexOf(uri);
        return index < 0 ? null : items.get(index);
    }

    public boolean containsUri(Uri uri) {
        return indexOf(uri) >= 0;
    }

    /** Takes the item with this Uri out of the list. */
    public void removeSelectedUri(Uri uri) {
        // Removes the first item with an equal Uri whatever its selected state, and calls no
        // listener.
        int index = indexOf(uri);
        if (index >= 0) {
            items.remove(index);
            changed();
        }
    }

    /** Unselects the item with this Uri as a tap would, and tells the item listener. */
    public void removeUri(Uri uri) {
        int index = indexOf(uri);
        // Does nothing if no item has this Uri or it is already unselected, so repeated calls tell
        // the listener only once.
        if (index >= 0 && items.get(index).isSelected()) {
            items.get(index).setSelected(false);
            changed();
            if (options.itemListener != null) {
                // Only the item listener is told here, not the index listener that dispatch also
                // calls.
                options.itemListener.onSelectIndex(index);
            }
        }
    }

    /** A provider's panel reports a tap on its item at index. */
    @Override
    public void onItemChanged(int index, boolean checked) {
        // The panel's checked value is taken as is, skipping tap's disabled, keepSelected and
        // single-selection rules. No changed() is needed, because with a provider the list is
        // null.
        items.get(index).setSelected(checked);
        dispatch(index);
    }

    private int indexOf(Uri uri) {
        // A linear scan that returns the first match; a null uri matches nothing and yields -1.
        for (int i = 0; i < items.size(); i++) {
            if (uri != null && uri.equals(items.get(i).getUri())) {
                return i;
            }
        }
        return -1;
    }

    private void changed() {
        if (list != null && list.getAdapter() != null) {
            // Redraws every row, not just the changed one, so rows unselected by single selection
            // also lose their checks and colours.
            list.getAdapter().notifyDataSetChanged();
        }
    }

    private void tap(int index) {
        MediaItem item = items.get(index);
        if (item.isDisabled()) {
            return;
        }
        // A tap flips the state unless keepSelected is on, which turns every tap into a select.
        // For example, false becomes true and true becomes false, but with keepSelected true stays
        // true.
        boolean selected = !item.isSelected() || options.keepSelected;
        // In SINGLE mode without multiSelect, selecting first clears every item, the tapped one
        // included, before it is set again below. Unselecting never touches other items.
        if (selected && options.selectionMode == PickerBuilder.SelectionMode.SINGLE && !options.multiSelect) {
            for (MediaItem other : items) {
                other.setSelected(false);
            }
        }
        item.setSelected(selected);
        // The list is refreshed before the listeners run, so they see the item's new state.
        changed();
        dispatch(index);
    }

    private void dispatch(int index) {
        if (options.indexListener != null) {
            options.indexListener.onItemClick(index);
        }
        if (options.itemListener != null) {
            options.itemListener.onSelectIndex(index);
        }
    }

    /**
     * Converts dp to px with the screen density and rounds; for example, 20 dp at density 2.0
     * gives 40 px.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                options.context.getResources().getDisplayMetrics()));
    }

    private int size(int value) {
        // Keeps the MATCH_PARENT (-1) and WRAP_CONTENT (-2) markers unchanged and converts any
        // other value from dp.
        return value == ViewGroup.LayoutParams.MATCH_PARENT || value == ViewGroup.LayoutParams.WRAP_CONTENT ? value : dp(value);
    }

    private int drawable(String name) {
        // Looks up a drawable by resource name in the app's package. A null or empty name, or a
        // name with no drawable, gives 0.
        return name == null || name.isEmpty() ? 0 : options.context.getResources().getIdentifier(name, "drawable", options.context.getPackageName());
    }

    /** Thumbnail whose other side follows the ratio: height from width, or width from height in a row. */
    private final class Thumbnail extends ImageView {
        Thumbnail(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Grids use gridRatio and lists use listRatio; with no ratio the thumbnail is square.
            AspectRatio ratio = options.orientation == null ? options.gridRatio : options.listRatio;
            // r is height over width, so a 4:3 ratio gives 0.75.
            float r = ratio == null ? 1f : ratio.height / ratio.width;
            if (options.orientation == PickerBuilder.CheckStyle.HORIZONTAL) {
                // In a horizontal row the height is fixed at 72 dp and the width follows. At
                // density 2 that is 144 px, and with r 0.75 the width is 192 px.
                int h = dp(72);
                setMeasuredDimension(Math.round(h / r), h);
            } else {
                // Otherwise the width comes from the parent and the height follows, ignoring the
                // spec's mode; a 300 px width with r 0.75 gives a 225 px height.
                int w = MeasureSpec.getSize(widthMeasureSpec);
                setMeasuredDimension(w, Math.round(w * r));
            }
        }
    }

    private final class Holder extends RecyclerView.ViewHolder {
        final Thumbnail thumbnail;
        final TextView title;
        final ImageView check;
        final ImageView badge;
        final ImageView overlay;

        Holder(RelativeLayout root) {
            super(root);
            Context context = root.getContext();
            thumbnail = new Thumbnail(context);
            // A generated id lets the title's layout rules refer to the thumbnail.
            thumbnail.setId(View.generateViewId());
            title = new TextView(context);
            check = new ImageView(context);
            badge = new ImageView(context);
            overlay = new ImageView(context);
            root.addView(thumbnail, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Child order sets drawing order, from the thumbnail at the bottom to the title,
            // overlay, check and badge on top.
            root.addView(title);
            root.addView(overlay);
            root.addView(check);
            root.addView(badge);
            root.setOnClickListener(v -> {
                // getAdapterPosition returns NO_POSITION while the row is being removed or re-laid
                // out, and such taps are dropped.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    tap(getAdapterPosition());
                }
            });
            root.setOnLongClickListener(v -> {
                // Returning false leaves the long press unconsumed when there is no action
                // listener or no valid position.
                if (options.actionListener == null || getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return false;
                }
                options.actionListener.onAction(getAdapterPosition());
                return true;
            });
            badge.setOnClickListener(v -> {
                int index = getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                // With a removal listener, the badge deletes the item before telling the listener
                // its old index. Without one, the badge acts as a tap on the row.
                if (options.removedListener != null) {
                    MediaItem removed = items.remove(index);
                    changed();
                    options.removedListener.onItemRemoved(index, removed);
                } else {
                    tap(index);
                }
            });
        }

        /**
         * index is captured by the Glide listener below, so a failed load reports the position the
         * row had when it was bound.
         */
        void bind(final int index, MediaItem item) {
            boolean selected = item.isSelected();
            RelativeLayout root = (RelativeLayout) itemView;
            // Horizontal rows wrap their width to the thumbnail; grids and vertical lists fill the
            // cell or list width.
            root.setLayoutParams(new RecyclerView.LayoutParams(
                    options.orientation == PickerBuilder.CheckStyle.HORIZONTAL ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // A new frame is made on each bind so colours follow the current state; a null colour
            // becomes 0, which is fully transparent.
            GradientDrawable frame = new GradientDrawable();
            Integer fill = selected ? options.selectedBackgroundColor : options.backgroundColor;
            frame.setColor(fill == null ? 0 : fill);
            Integer stroke = selected ? options.selectedStrokeColor : options.strokeColor;
            // The border is drawn only when this state has a colour and the width is above 0.
            if (stroke != null && options.strokeWidth > 0) {
                frame.setStroke(dp(options.strokeWidth), stroke);
            }
            frame.setCornerRadius(dp(options.cornerRadius));
            root.setBackground(frame);
            root.setAlpha(item.isDisabled() ? 0.4f : 1f);

            if (item.getUri() != null) {
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setScaleType(options.scaleType);
                thumbnail.setBackgroundColor(options.thumbnailColor == null ? 0 : options.thumbnailColor);
                // allowZoom shrinks a selected thumbnail to 85%. Unselected ones are set back to
                // full size because holders are reused.
                thumbnail.setScaleX(options.allowZoom && selected ? 0.85f : 1f);
                thumbnail.setScaleY(options.allowZoom && selected ? 0.85f : 1f);
                if (item.isDisabled() && options.disabledTint != null) {
                    thumbnail.setColorFilter(options.disabledTint);
                } else {
                    // The filter must be cleared because a reused holder may still carry the tint
                    // from a disabled item.
                    thumbnail.clearColorFilter();
                }
                // Glide ties the request to the thumbnail view, so a new into() on a reused holder
                // replaces its earlier load.
                RequestBuilder<Drawable> request = Glide.with(thumbnail).load(item.getUri());
                // The name is looked up once for the test and again for use; a name with no
                // drawable adds no placeholder.
                if (drawable(options.loadingImage) != 0) {
                    request = request.placeholder(drawable(options.loadingImage));
                }
                if (drawable(options.errorImage) != 0) {
                    request = request.error(drawable(options.errorImage));
                }
                // The decoded size is fixed only when both sides are above 0; the -1 defaults
                // leave Glide sizing from the view.
                if (options.loadingWidth > 0 && options.loadingHeight > 0) {
                    request = request.override(options.loadingWidth, options.loadingHeight);
                }
                request.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (options.errorListener != null) {
                            options.errorListener.onError(index);
                        }
                        // Returning false lets Glide go on to show the error drawable, if one was
                        // set.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(thumbnail);
            } else {
                // Rows without a Uri cancel any load left from an earlier bind and hide the
                // thumbnail, so only the title shows.
                Glide.with(thumbnail).clear(thumbnail);
                thumbnail.setVisibility(View.GONE);
            }
            // The animation restarts on every bind: on the thumbnail when the target is THUMBNAIL,
            // otherwise on the whole row.
            if (options.loadingAnimation != null) {
                (options.animationTarget == FileEnums.FileType.THUMBNAIL ? thumbnail : root).startAnimation(options.loadingAnimation);
            }

            String text = item.getTitle();
            if (options.showDate && item.getDate() != null) {
                // The date goes on its own line after the title, or stands alone with no title, in
                // the default locale's date style.
                text = (text == null ? "" : text + "\n") + DateFormat.getDateInstance().format(item.getDate());
            }
            // A null text, meaning no title and no shown date, hides the title view.
            title.setVisibility(text == null ? View.GONE : View.VISIBLE);
            title.setText(text);
            // selectedTextColor applies only to selected rows and titleColor to the rest; with
            // neither, the view keeps the colour it already had.
            Integer color = selected && options.selectedTextColor != null ? options.selectedTextColor : options.titleColor;
            if (color != null) {
                title.setTextColor(color);
            }
            // textSize is in sp, while the padding goes through dp().
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.textSize);
            title.setPadding(dp(options.textPadding), dp(options.textPadding), dp(options.textPadding), dp(options.textPadding));
            title.setMaxLines(options.maxLines);
            if (options.lineSpacing != null) {
                // lineSpacing multiplies the line height and adds no extra spacing.
                title.setLineSpacing(0f, options.lineSpacing);
            }
            if (typeface != null) {
                title.setTypeface(typeface);
            }
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (item.getUri() != null) {
                // ALIGN_BOTTOM puts the title's bottom edge on the thumbnail's, over the picture,
                // while BELOW stacks it underneath. Without a Uri, neither rule applies.
                titleParams.addRule(options.titleOverThumbnail ? RelativeLayout.ALIGN_BOTTOM : RelativeLayout.BELOW, thumbnail.getId());
            }
            title.setLayoutParams(titleParams);

            // A selected item always shows its check; showCheckbox also shows the empty one.
            check.setVisibility(selected || options.showCheckbox ? View.VISIBLE : View.GONE);
            // The checked and unchecked icons can have different sizes, both given in dp.
            int checkSize = dp(selected ? options.checkedSize : options.uncheckedSize);
            RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(checkSize, checkSize);
            checkParams.setMargins(dp(options.checkMargin), dp(options.checkMargin), dp(options.checkMargin), dp(options.checkMargin));
            check.setLayoutParams(checkParams);
            check.setPadding(dp(options.checkPadding), dp(options.checkPadding), dp(options.checkPadding), dp(options.checkPadding));
            check.setImageResource(drawable(selected ? options.checkedIcon : options.uncheckedIcon));
            // Selected icons use selectedIconColor, else iconTint; unselected ones use
            // uncheckedIconTint.
            Integer tint = selected ? (options.selectedIconColor != null ? options.selectedIconColor : options.iconTint) : options.uncheckedIconTint;
            if (tint != null) {
                check.setColorFilter(tint);
            }

            // Badge and overlay are panel-wide settings, so each bind only shows or hides them and
            // lays them out again.
            badge.setVisibility(options.badge == null ? View.GONE : View.VISIBLE);
            if (options.badge != null) {
                // size() keeps -1 and -2 as MATCH_PARENT and WRAP_CONTENT and converts other
                // values from dp.
                RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(size(options.badgeWidth), size(options.badgeHeight));
                badgeParams.addRule(options.badgeRule);
                badge.setLayoutParams(badgeParams);
                badge.setPadding(dp(options.badgePadding), dp(options.badgePadding), dp(options.badgePadding), dp(options.badgePadding));
                badge.setImageBitmap(options.badge);
                badge.setColorFilter(options.badgeColor);
            }

            overlay.setVisibility(options.overlay == null ? View.GONE : View.VISIBLE);
            if (options.overlay != null) {
                RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(size(options.overlayWidth), size(options.overlayHeight));
                overlayParams.addRule(options.overlayRule);
                overlay.setLayoutParams(overlayParams);
                overlay.setImageBitmap(options.overlay);
                overlay.setAlpha(options.overlayAlpha);
                // An overlayColor of 0 means no tint; setThumbnailOverlay always passes 0.
                if (options.overlayColor != 0) {
                    overlay.setColorFilter(options.overlayColor);
                }
            }
        }
    }

    private final class ItemAdapter extends RecyclerView.Adapter<Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row starts as a bare RelativeLayout that the Holder fills with its child views.
            return new Holder(new RelativeLayout(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // The adapter position is used as the item index, so items and the adapter must be
            // kept in step through changed().
            holder.bind(position, items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
