/*
 * Shows colour strings as square swatches in a RecyclerView and frames the one whose string equals
 * the selected value. Each cell is a FrameLayout whose padding leaves a ring around an inner View:
 * the inner View gets the colour, and the outer layout's own background draws the ring, either the
 * selected colour resource or transparent. A tap and setSelectedColor share one path: store the
 * string, then rebind every row, which also clears the old frame.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.tattoomyphoto.R;

/**
 * Row of colour swatches from colour strings such as "#ff0000". The swatch whose string was
 * last selected (by setSelectedColor or a tap) is framed; "-1" selects none.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.SwatchHolder> {

    private final Context context;
    private final String[] colors;
    /**
     * Compared with equals, so a selection must be spelled exactly as in the array; "#FF0000"
     * would not frame a swatch listed as "#ff0000".
     */
    private String selectedColor = "-1";

    public ColorAdapter(Context context, String[] colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setSelectedColor(String color) {
        selectedColor = color;
        notifyDataSetChanged();
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.textlib_item_size);
        int frame = context.getResources().getDimensionPixelSize(R.dimen.margin3dp);
        FrameLayout item = new FrameLayout(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(frame, frame, frame, frame);
        item.setLayoutParams(params);
        // The padding equals the margin, so the visible ring around the swatch is that many pixels
        // wide.
        item.setPadding(frame, frame, frame, frame);
        View swatch = new View(context);
        item.addView(swatch, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new SwatchHolder(item, swatch);
    }

    @Override
    public void onBindViewHolder(final SwatchHolder holder, int position) {
        final String color = colors[position];
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so every
        // entry in colors must be a valid colour.
        holder.swatch.setBackgroundColor(Color.parseColor(color));
        holder.itemView.setBackgroundColor(color.equals(selectedColor)
                ? ContextCompat.getColor(context, R.color.textlib_selected) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedColor(color);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    static class SwatchHolder extends RecyclerView.ViewHolder {
        final View swatch;

        SwatchHolder(View itemView, View swatch) {
            super(itemView);
            this.swatch = swatch;
        }
    }
}
