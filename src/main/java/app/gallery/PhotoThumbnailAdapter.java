/*
 * Binds a list of image Uris to thumbnail cells in a RecyclerView and forwards taps and long
 * presses to one listener. onCreateViewHolder inflates a cell, and the holder constructor attaches
 * the click handlers once. onBindViewHolder only loads the image. Each handler looks up the Uri in
 * the shared list by the holder's current layout position, so the listener must be set before the
 * user can tap a cell.
 */
package app.gallery;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torrolin.tattoomyphoto.R;

import java.util.List;

public class PhotoThumbnailAdapter extends RecyclerView.Adapter<PhotoThumbnailAdapter.ThumbnailViewHolder> {

    private List<Uri> uris;
    private OnThumbnailClickListener listener;
    public Context context;

    public PhotoThumbnailAdapter(Context c, List<Uri> uris) {
        context = c;
        this.uris = uris;
    }

    @Override
    public void onBindViewHolder(@NonNull final ThumbnailViewHolder holder, final int position) {
        // Glide loads the Uri with disk and memory caching both turned off, so every bind reads
        // the source again. The placeholder shows while the image loads, and the error drawable
        // shows if the load fails.
        Glide.with(context)
                .load(uris.get(position))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .centerCrop()
                .placeholder(R.drawable.img_placeholder)
                .error(R.drawable.img_error)
                .into(holder.thumbnail);
    }

    @NonNull
    @Override
    public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View view = layoutInflater.inflate(R.layout.picker_default_thumbnail, parent, false);
        return new ThumbnailViewHolder(view);
    }

    public void setListener(OnThumbnailClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor. Changes to that list are seen only
        // after a notify call.
        return uris.size();
    }

    public interface OnThumbnailClickListener {
        void onThumbnailLongClicked(int position, Uri uri);

        void onThumbnailClicked(int position, Uri uri);
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;

        public ThumbnailViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.thumbnail_image);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition gives the row's current position, which serves both as the
                    // reported index and as the key to fetch the Uri.
                    listener.onThumbnailClicked(getLayoutPosition(), uris.get(getLayoutPosition()));
                }
            });

            thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onThumbnailLongClicked(getLayoutPosition(), uris.get(getLayoutPosition()));
                    // Returning true consumes the long press, so the plain click handler does not
                    // also fire.
                    return true;
                }
            });
        }
    }
}
