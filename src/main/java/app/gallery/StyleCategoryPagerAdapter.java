/*
 * Supplies one TattooFragment page per tattoo style category for a ViewPager, with localized tab
 * titles. The constructor builds all sixteen fragments up front and passes each its category in
 * the "categoryName" argument. getItem then hands back those cached instances. Titles come from
 * string resources and category keys from a fixed list. Both arrays are indexed by page position,
 * so they must stay the same length and order.
 */
package app.gallery;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torrolin.tattoomyphoto.R;

import java.util.ArrayList;

import tattoo.TattooFragment;

public class StyleCategoryPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private Context context;
    /**
     * Keys passed to each fragment, where index i pairs with title i. The casing is kept as
     * written because the fragment receives these strings unchanged.
     */
    String[] categoryNames = {"Abstract", "Angel", "Butterfly", "Colour", "Cross", "Designing", "Dragon", "Fire", "Muscle", "Neck", "Skull", "Wings", "flower", "heart", "Glitter", "Metallic"};
    ArrayList<Fragment> fragments;

    public StyleCategoryPagerAdapter(Context context, FragmentManager manager) {
        super(manager);
        this.context = context;
        // Sized to match the sixteen category names. getCount reports this array's length.
        String[] strings = new String[16];
        strings[0] = context.getResources().getString(R.string.cat1);
        strings[1] = context.getResources().getString(R.string.cat2);
        strings[2] = context.getResources().getString(R.string.cat3);
        strings[3] = context.getResources().getString(R.string.cat4);
        strings[4] = context.getResources().getString(R.string.cat5);
        strings[5] = context.getResources().getString(R.string.cat6);
        strings[6] = context.getResources().getString(R.string.cat7);
        strings[7] = context.getResources().getString(R.string.cat8);
        strings[8] = context.getResources().getString(R.string.cat9);
        strings[9] = context.getResources().getString(R.string.cat10);
        strings[10] = context.getResources().getString(R.string.cat11);
        strings[11] = context.getResources().getString(R.string.cat12);
        strings[12] = context.getResources().getString(R.string.cat13);
        strings[13] = context.getResources().getString(R.string.cat14);
        strings[14] = context.getResources().getString(R.string.cat15);
        strings[15] = context.getResources().getString(R.string.cat16);
        titles = strings;
        fragments = new ArrayList<>();

        for (int i = 0; i < categoryNames.length; i++) {
            String category = categoryNames[i];
            Fragment fragment = new TattooFragment();
            Bundle bundle = new Bundle();
            bundle.putString("categoryName", category);
            fragment.setArguments(bundle);
            // Adding at index i to a list that already holds i entries appends, so fragment i
            // lines up with page i.
            fragments.add(i, fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The constructor fills all sixteen slots with non-null fragments, so positions 0 to 15
        // return the cached instance. An out-of-range position makes get throw
        // IndexOutOfBoundsException, which is printed before the code below runs.
        try {
            Fragment cached = fragments.get(position);
            if (cached != null) {
                return cached;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String category = categoryNames[position];
        Fragment fragment = new TattooFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryName", category);
        bundle.putString("positionIs", position + "");
        fragment.setArguments(bundle);
        // add(position, fragment) inserts and shifts later entries up by one rather than
        // replacing. This fragment also carries "positionIs" as a decimal string, which the
        // constructor's fragments lack.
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
