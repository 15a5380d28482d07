/*
 * Supplies a RecyclerView with square thumbnails of drawable resources. onCreateViewHolder builds
 * each cell in code as a plain ImageView, sized and spaced from dimension resources, and
 * onBindViewHolder puts the drawable for that position into it. The id array is kept as the
 * reference passed in, and its length is the item count.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.tattoomyphoto.R;

/** Row of background pattern thumbnails, one per drawable id. */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.PatternHolder> {

    private final Context context;
    private final int[] drawableIds;

    public BackgroundAdapter(Context context, int[] drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    @Override
    public PatternHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each cell is a square of this side with the same margin on all four sides; CENTER_CROP
        // then fills the square and crops whatever of a non-square pattern overflows it.
        int size = context.getResources().getDimensionPixelSize(R.dimen.textlib_item_size);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.margin3dp);
        ImageView image = new ImageView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PatternHolder(image);
    }

    @Override
    public void onBindViewHolder(PatternHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(drawableIds[position]);
    }

    @Override
    public int getItemCount() {
        return drawableIds.length;
    }

    static class PatternHolder extends RecyclerView.ViewHolder {
        PatternHolder(View itemView) {
            super(itemView);
        }
    }
}
