/*
 * Backs a grid or list with one TextView per font asset path, each showing the same sample string
 * drawn in that font. Typefaces are loaded from assets only when a cell first needs them and kept
 * in an array parallel to the paths, so scrolling back does not reload them. setSelectedPosition
 * stores an index and refreshes the views, and getView colours the cell at that index differently.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torrolin.tattoomyphoto.R;

/**
 * Grid of the fonts named by their asset paths: each cell shows a sample in its own font, and the
 * selected one is marked.
 */
public class FontAdapter extends BaseAdapter {

    private final Context context;
    private final String[] fonts;
    /**
     * Parallel to fonts; a null slot means that font has not been loaded yet.
     */
    private final Typeface[] typefaces;
    private int selectedPosition = -1;

    public FontAdapter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
        this.typefaces = new Typeface[fonts.length];
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell;
        // A recycled cell already carries its size, gravity and sample text, so only the typeface
        // and colours are set again below.
        if (convertView instanceof TextView) {
            cell = (TextView) convertView;
        } else {
            cell = new TextView(context);
            int height = context.getResources().getDimensionPixelSize(R.dimen.textlib_item_size);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(20);
            cell.setText(R.string.textlib_font_sample);
        }
        if (typefaces[position] == null) {
            try {
                typefaces[position] = Typeface.createFromAsset(context.getAssets(), fonts[position]);
            } catch (RuntimeException e) {
                typefaces[position] = Typeface.DEFAULT;
            }
        }
        cell.setTypeface(typefaces[position]);
        boolean selected = position == selectedPosition;
        cell.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.textlib_selected : R.color.textlib_item_bg));
        cell.setTextColor(ContextCompat.getColor(context, selected ? R.color.textlib_selected_text : R.color.textlib_item_text));
        return cell;
    }
}
