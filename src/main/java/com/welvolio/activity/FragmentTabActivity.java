/*
 * intent() packs a title, tab labels and fragment classes into extras; onCreate reads them back,
 * builds a pager adapter that creates each fragment by reflection, and adds one equal-width label
 * per entry that jumps the pager to its index. Both page changes and startup go through select,
 * which marks only the matching label as selected. Labels and pages pair by index: label i opens
 * page i.
 */
package com.welvolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welvolio.R;

/**
 * A hub tab made of fragments: the title, one page per fragment and, for two or more, a row of
 * labels that switches them. The pager hands on the visibility hint the lazy lists load on.
 */
public class FragmentTabActivity extends BaseFragmentActivity {
    private ViewPager viewPager;
    private ViewGroup tabs;

    /**
     * A Class<?>[] is Serializable, so the pages travel through the Serializable putExtra overload
     * and come back with getSerializableExtra.
     */
    public static Intent intent(Context context, String title, String[] labels, Class<?>... pages) {
        return new Intent(context, FragmentTabActivity.class).putExtra("title", title)
                .putExtra("labels", labels).putExtra("pages", pages);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_tab);
        setTitleMessage(getIntent().getStringExtra("title"));
        // The cast assumes the extras came from intent(); a plain intent without them leaves pages
        // null and the adapter fails.
        final Class<?>[] pages = (Class<?>[]) getIntent().getSerializableExtra("pages");
        String[] labels = getIntent().getStringArrayExtra("labels");
        viewPager = (ViewPager) findViewById(R.id.vp_pages);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                try {
                    // Each page class needs a public no-argument constructor; any reflection
                    // failure is rethrown unchecked, so a bad class crashes when that page is
                    // first created.
                    return (Fragment) pages[position].getConstructor().newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public int getCount() {
                // The page count comes only from pages, independent of how many labels there are.
                return pages.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        tabs = (ViewGroup) findViewById(R.id.ll_page_tabs);
        // With a single label the row is hidden, so a one-page tab shows just its fragment.
        tabs.setVisibility(labels.length > 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < labels.length; i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(labels[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColorStateList(R.drawable.sv_tab_text));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // Zero width with weight 1 shares the row equally, e.g. three labels get a third each.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // The pager does not call onPageSelected for its first page, so the first label is marked
        // here.
        select(0);
    }

    private void select(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == position);
        }
    }
}
