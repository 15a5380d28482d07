/*
 * Supplies one PiercingFragment page per category for a ViewPager, with ten localized titles. The
 * constructor creates every fragment with its key in the "categoryName" argument and keeps it in a
 * list. getItem returns from that list, so the pager reuses those instances. The page count comes
 * from the titles array, which must stay aligned in length and order with categoryNames.
 */
package app.gallery;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torrolin.tattoomyphoto.R;

import java.util.ArrayList;

import tattoo.PiercingFragment;

public class TattooCategoryPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private Context context;
    /**
     * Ten keys that match the ten title strings. The trailing comma adds no element.
     */
    String[] categoryNames = {"Ball","Barbells","Circular","Ear","Flesh","Labret","Navel","Nose","Scaffold","Tongue", };
    ArrayList<Fragment> fragments;

    public TattooCategoryPagerAdapter(Context context, FragmentManager manager) {
        super(manager);
        this.context = context;
        String[] strings = new String[10];
        strings[0] = context.getResources().getString(R.string.cateName1);
        strings[1] = context.getResources().getString(R.string.cateName2);
        strings[2] = context.getResources().getString(R.string.cateName3);
        strings[3] = context.getResources().getString(R.string.cateName4);
        strings[4] = context.getResources().getString(R.string.cateName5);
        strings[5] = context.getResources().getString(R.string.cateName6);
        strings[6] = context.getResources().getString(R.string.cateName7);
        strings[7] = context.getResources().getString(R.string.cateName8);
        strings[8] = context.getResources().getString(R.string.cateName9);
        strings[9] = context.getResources().getString(R.string.cateName10);
        titles = strings;
        fragments = new ArrayList<>();

        for (int i = 0; i < categoryNames.length; i++) {
            String category = categoryNames[i];
            Fragment fragment = new PiercingFragment();
            Bundle bundle = new Bundle();
            bundle.putString("categoryName", category);
            fragment.setArguments(bundle);
            // Appending in order makes each list index equal its page index.
            fragments.add(i, fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The constructor fills all ten slots, so in-range positions return the cached fragment.
        // Other positions make get throw, and the exception is printed before the fallback runs.
        try {
            Fragment cached = fragments.get(position);
            if (cached != null) {
                return cached;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String category = categoryNames[position];
        Fragment fragment = new PiercingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryName", category);
        bundle.putString("positionIs", position + "");
        fragment.setArguments(bundle);
        // The fallback inserts rather than replaces. It also passes the page index as the
        // "positionIs" string.
        fragments.add(position, fragment);
        return fragment;
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
