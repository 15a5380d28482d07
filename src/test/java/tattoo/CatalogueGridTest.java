package tattoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.tattoomyphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.gesture.GestureListener;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogueGridTest {

    /** A page host that records what the page reports. */
    public static class Host extends AppCompatActivity implements GestureListener {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(View.generateViewId());
            setContentView(root);
        }

        @Override
        public void onItemSelected(String assetName, String colorMode) {
            calls.add("free " + assetName + " " + colorMode);
        }

        @Override
        public void onLockedItemSelected(String assetName, String colorMode) {
            calls.add("locked " + assetName + " " + colorMode);
        }
    }

    private RecyclerView showPage(Host host, Fragment page, String category) {
        Bundle args = new Bundle();
        args.putString("categoryName", category);
        page.setArguments(args);
        View root = host.findViewById(android.R.id.content);
        int containerId = ((FrameLayout) root).getChildAt(0).getId();
        host.getSupportFragmentManager().beginTransaction().add(containerId, page).commitNow();
        RecyclerView grid = page.getView().findViewById(R.id.recyclerView_tattoo);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    @Test
    public void tattooPageShowsThreeColumnsAndLocksAfterTheSixthItem() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView grid = showPage(host, new TattooFragment(), "Abstract");

        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(9, grid.getAdapter().getItemCount());
        View sixth = grid.findViewHolderForAdapterPosition(5).itemView;
        View seventh = grid.findViewHolderForAdapterPosition(6).itemView;
        assertEquals(View.GONE, sixth.findViewById(R.id.img_lock).getVisibility());
        assertEquals(View.VISIBLE, seventh.findViewById(R.id.img_lock).getVisibility());

        sixth.performClick();
        seventh.performClick();
        assertEquals("free catalogue/abstract/abstract_6.png white", host.calls.get(0));
        assertEquals("locked catalogue/abstract/abstract_7.png white", host.calls.get(1));
    }

    @Test
    public void piercingPageReportsColouredItems() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView grid = showPage(host, new PiercingFragment(), "Tongue");

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(8).itemView.performClick();
        assertEquals("free catalogue/tongue/tongue_1.png colored", host.calls.get(0));
        assertEquals("locked catalogue/tongue/tongue_9.png colored", host.calls.get(1));
        assertTrue(grid.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.img_lock).isShown());
    }
}
