// Stand-in for the image slider library's SliderLayout: a support-v4 ViewPager that pages the
// views of the slides added to it, with an optional page indicator.
package com.daimajia.slider.library;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.Indicators.PagerIndicator;

import java.util.ArrayList;
import java.util.List;

import unnamed.GridItemBase;

/**
 * Pages change here only by swiping or setCurrentItem. The library's SliderLayout also cycles
 * through its slides on a timer by default.
 */
public class SliderLayout extends ViewPager {

    private final List<View> slideViews = new ArrayList<View>();
    private PagerIndicator indicator;

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return slideViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = slideViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setCustomIndicator(PagerIndicator indicator) {
        this.indicator = indicator;
        indicator.setViewPager(this);
    }

    public void addSlider(GridItemBase slide) {
        slideViews.add(slide.createView());
        getAdapter().notifyDataSetChanged();
        if (indicator != null) {
            indicator.requestLayout();
        }
    }
}
