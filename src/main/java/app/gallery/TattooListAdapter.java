/*
 * Backs a draggable layer list in which each item pairs a stable id with a view. Each row shows a
 * snapshot thumbnail of that view plus lock and selection icons. For StickerView items,
 * onBindViewHolder renders the sticker's second child, a MeshEditView, into a bitmap, crops it by
 * the image matrix scale and copies its Y rotation. The lock icon toggles the sticker's touch
 * state and asks the hosting TattooActivity's panel controller to refresh the layers. The
 * selection icon reports the item to an optional listener.
 */
package app.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.torrolin.tattoomyphoto.R;
import com.torrolin.tattoomyphoto.main.TattooActivity;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

import app.sticker.MeshEditView;
import app.sticker.StickerView;

public class TattooListAdapter extends DragItemAdapter<Pair<Long, View>, TattooListAdapter.TattooViewHolder> {

    private int layoutId;
    private int handleId;
    private boolean dragOnLongPress;
    private ItemSelectListener selectListener;
    Activity activity;

    /**
     * layoutId is the row layout, grabHandleId the drag handle view, and dragOnLongPress sets
     * whether a long press starts a drag. All three are used when holders are built.
     */
    public TattooListAdapter(Activity activity, ArrayList<Pair<Long, View>> dragItemList, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        this.layoutId = layoutId;
        handleId = grabHandleId;
        this.activity = activity;
        this.dragOnLongPress = dragOnLongPress;
        setItemList(dragItemList);
    }

    @Override
    public void onBindViewHolder(final TattooViewHolder holder, int position) {
        // The base call runs first so the drag library binds its own row state.
        super.onBindViewHolder(holder, position);
        final View itemView = mItemList.get(position).second;
        try {
            if (itemView instanceof StickerView) {
                // Child index 1 is taken as the editable image and cast to MeshEditView below. A
                // view of another type there throws ClassCastException, which the catch below
                // handles.
                View subEditView = ((StickerView) itemView).getChildAt(1);
                // The bitmap matches the child's laid-out size. A zero width or height makes
                // createBitmap throw, which is caught and leaves the thumbnail unchanged.
                Bitmap bmp = Bitmap.createBitmap(
                        subEditView.getWidth(),
                        subEditView.getHeight(),
                        Bitmap.Config.ARGB_8888
                );
                Canvas canvas = new Canvas(bmp);
                subEditView.draw(canvas);

                // crop the rendered view down to the area covered by the scaled image
                final float[] f = new float[9];
                ((MeshEditView) subEditView).getImageMatrix().getValues(f);
                final float sX = f[Matrix.MSCALE_X];
                final float sY = f[Matrix.MSCALE_Y];
                final int origW = bmp.getWidth();
                final int origH = bmp.getHeight();
                // For example, a 400x300 view with scale 0.5 on both axes gives a 200x150 crop
                // starting at (100, 75). A scale above 1 asks for more than the bitmap holds, and
                // the resulting exception is caught.
                final int actW = Math.round(origW * sX);
                final int actH = Math.round(origH * sY);
                Bitmap actualImg = Bitmap.createBitmap(bmp, (bmp.getWidth() - actW) / 2, (bmp.getHeight() - actH) / 2, actW, actH);
                holder.thumbnail.setImageBitmap(actualImg);
                holder.thumbnail.setRotationY(subEditView.getRotationY());
                holder.thumbnail.setTag(mItemList.get(position));
                holder.thumbnail.setAlpha(1f);
            }


        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // This catch is separate because OutOfMemoryError is an Error, not an Exception. Two
            // full-size bitmaps per bind can exhaust memory.
            e.printStackTrace();
        }

        if (itemView instanceof StickerView) {
            // The icon shows the current state: unlocked while touch is enabled, locked otherwise.
            if (((StickerView) itemView).touchEnabled) {
                holder.lockIcon.setImageResource(R.drawable.ic_unlock);
            } else {
                holder.lockIcon.setImageResource(R.drawable.ic_lock);
            }
        }
        holder.lockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only stickers change their lock state. refreshLayers(false) runs afterwards on
                // every click, and its cast requires the adapter's activity to be a
                // TattooActivity.
                if (itemView instanceof StickerView) {
                    // touchEnabled takes setLockState's return value, so the sticker decides the
                    // resulting state, while the icon shows the requested state.
                    if (((StickerView) itemView).touchEnabled) {
                        ((StickerView) itemView).touchEnabled = ((StickerView) itemView).setLockState(false);
                        holder.lockIcon.setImageResource(R.drawable.ic_lock);
                    } else {
                        ((StickerView) itemView).touchEnabled = ((StickerView) itemView).setLockState(true);
                        holder.lockIcon.setImageResource(R.drawable.ic_unlock);
                    }
                }

                ((TattooActivity) activity).panelController.refreshLayers(false);
            }
        });
    }

    @Override
    public TattooViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new TattooViewHolder(view);
    }

    @Override
    public long getUniqueItemId(int position) {
        // The pair's first value is the id the drag library uses to track items, so ids must be
        // unique across the list.
        return mItemList.get(position).first;
    }

    class TattooViewHolder extends DragItemAdapter.ViewHolder {
        TextView title;
        ImageView selectionIcon;
        ImageView thumbnail;
        ImageView lockIcon;

        TattooViewHolder(View itemView) {
            // The handle id and long-press flag go to the drag library's holder, which wires up
            // the dragging.
            super(itemView, handleId, dragOnLongPress);
            title = itemView.findViewById(R.id.text);
            thumbnail = itemView.findViewById(R.id.image1);
            lockIcon = itemView.findViewById(R.id.img_lock);
            selectionIcon = itemView.findViewById(R.id.img_selection);
            selectionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectListener != null) {
                        // The item is fetched by the row's layout position at click time.
                        selectListener.onItemSelected(mItemList.get(getLayoutPosition()));
                    }
                }
            });
        }

        /**
         * Empty, so a plain tap on a row does nothing.
         */
        @Override
        public void onItemClicked(View view) {
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true reports the long click as handled.
            return true;
        }
    }

    public void setSelectListener(ItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface ItemSelectListener {
        void onItemSelected(Pair<Long, View> item);
    }
}
