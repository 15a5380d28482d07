// Stand-in for com.astuetz.PagerSlidingTabStrip, whose served build takes the old support library's
// ViewPager: a scrolling row of page titles for an androidx ViewPager; a tap on a title shows its
// page and the current page's title is marked.
package com.astuetz;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabs;
    private ViewPager pager;
    private Typeface typeface;
    private int typefaceStyle;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        tabs.removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        // A pager without an adapter fails here with NullPointerException; the library throws
        // IllegalStateException before this point.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTabs();
                View tab = tabs.getChildAt(position);
                if (tab != null) smoothScrollTo(tab.getLeft(), 0);
            }
        });
        markTabs();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        markTabs();
    }

    private void markTabs() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            boolean current = pager != null && pager.getCurrentItem() == i;
            tab.setTypeface(typeface, typefaceStyle);
            // The current tab is marked by white text on dark grey; the library draws an indicator
            // line under it instead.
            tab.setTextColor(current ? Color.WHITE : Color.LTGRAY);
            tab.setBackgroundColor(current ? Color.DKGRAY : Color.TRANSPARENT);
        }
    }
}
