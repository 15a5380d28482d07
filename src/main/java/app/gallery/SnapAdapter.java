/*
 * Shows a grid of snap images given as path strings, puts a lock badge on items past the free
 * range, and tracks which item was tapped last. Each path goes through
 * JniUtils.decryptResourceJNI, and Glide loads the result. The holder's click handler reports the
 * tap to the listener. It then refreshes both the previously and the newly selected rows through
 * selectedPosition, which the adapter and its holders share.
 */
package app.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrolin.tattoomyphoto.R;
import com.torrolin.tattoomyphoto.main.JniUtils;
import com.torrolin.tattoomyphoto.main.TMPApplication;
import com.torrolin.tattoomyphoto.utility.CustomSquareImageView;

public class SnapAdapter extends RecyclerView.Adapter<SnapAdapter.SnapViewHolder> {

    Activity activity;
    String[] paths;
    LayoutInflater inflater;
    private OnSnapClickListener listener;
    /**
     * Index of the last tapped item. It starts at 0, so the first tap refreshes row 0 as the old
     * selection.
     */
    int selectedPosition = 0;
    private TMPApplication appState = null;
    int margin;

    public SnapAdapter(Activity activity, String[] paths, TMPApplication appState) {
        this.activity = activity;
        this.paths = paths;
        inflater = LayoutInflater.from(activity);
        this.appState = appState;
        // R.dimen.margin5dp is resolved to pixels once and truncated to an int.
        margin = (int) activity.getResources().getDimension(R.dimen.margin5dp);
    }

    @Override
    public void onBindViewHolder(SnapViewHolder holder, final int position) {
        // only the first six items are free
        if (position > 5) {
            // From position 6 up, the lock shows when there is no app state or no active
            // subscription. For example, position 6 without a subscription is locked, while
            // position 5 never is.
            if (appState == null || !appState.hasActiveSubscription()) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }


        String path = paths[position];

        // Caching is off on disk and in memory. thumbnail(0.1f) first shows a copy at a tenth of
        // the target size while the full image loads, and no_image covers both loading and
        // failure.
        Glide.with(activity)
                .load(JniUtils.decryptResourceJNI(activity, path))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .thumbnail(0.1f)
                .fitCenter()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(holder.snapImage);
    }

    @Override
    public SnapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_snap, parent, false);
        return new SnapViewHolder(view);
    }

    public void setOnSnapClickListener(OnSnapClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return paths.length;
    }

    public interface OnSnapClickListener {
        void onSnapClicked(int position);
    }

    public class SnapViewHolder extends RecyclerView.ViewHolder {

        public CustomSquareImageView snapImage;
        public ImageView lockIcon;

        public SnapViewHolder(View itemView) {
            super(itemView);
            snapImage = itemView.findViewById(R.id.thumbnail_image);
            lockIcon = itemView.findViewById(R.id.img_lock);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The old row is refreshed before selectedPosition changes and the new row
                    // after, so both redraw. The listener runs in between, while selectedPosition
                    // still holds the previous index.
                    notifyItemChanged(selectedPosition);
                    listener.onSnapClicked(getLayoutPosition());
                    selectedPosition = getLayoutPosition();
                    notifyItemChanged(selectedPosition);
                }
            });
        }
    }
}
