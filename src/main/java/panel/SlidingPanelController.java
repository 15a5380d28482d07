package panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.torrolin.tattoomyphoto.R;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

import app.gallery.TattooListAdapter;

/**
 * The layer panel: lists the stickers of the sticker container, topmost first, and restacks them
 * when a row is dragged to another place.
 */
public class SlidingPanelController extends Fragment {

    private FrameLayout stickerContainer;
    private FrameLayout panelContainer;
    private Button toggleButton;
    private TattooListAdapter.ItemSelectListener selectListener;
    private TattooListAdapter adapter;
    private DragListView listView;

    public void setItemSelectListener(TattooListAdapter.ItemSelectListener listener) {
        selectListener = listener;
        if (adapter != null) adapter.setSelectListener(listener);
    }

    public void attach(FrameLayout stickerContainer, FrameLayout panelContainer, Button toggleButton) {
        this.stickerContainer = stickerContainer;
        this.panelContainer = panelContainer;
        this.toggleButton = toggleButton;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layer_panel, container, false);
        listView = view.findViewById(R.id.layer_list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setCanDragHorizontally(false);
        adapter = new TattooListAdapter(getActivity(), new ArrayList<Pair<Long, View>>(), R.layout.item_layer, R.id.img_drag, false);
        adapter.setSelectListener(selectListener);
        listView.setAdapter(adapter, true);
        listView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                if (fromPosition != toPosition) restack();
            }
        });
        refreshLayers(true);
        return view;
    }

    /** Shows the panel with a fresh list, or hides it and shows the toggle button again. */
    public void setExpanded(boolean expanded) {
        if (expanded) {
            refreshLayers(true);
        } else {
            if (panelContainer != null) panelContainer.setVisibility(View.GONE);
            if (toggleButton != null) toggleButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * rebuild reads the stickers again from the container; otherwise the rows are only redrawn
     * (after a lock change).
     */
    public void refreshLayers(boolean rebuild) {
        if (adapter == null) return;
        if (rebuild && stickerContainer != null) {
            ArrayList<Pair<Long, View>> items = new ArrayList<>();
            for (int i = stickerContainer.getChildCount() - 1; i >= 0; i--) {
                View sticker = stickerContainer.getChildAt(i);
                items.add(new Pair<>((long) sticker.getId(), sticker));
            }
            adapter.setItemList(items);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /** Brings the stickers to the front from the last row up, so the first row ends on top. */
    private void restack() {
        List<Pair<Long, View>> items = adapter.getItemList();
        for (int i = items.size() - 1; i >= 0; i--) {
            items.get(i).second.bringToFront();
        }
        stickerContainer.requestLayout();
        stickerContainer.invalidate();
    }
}
