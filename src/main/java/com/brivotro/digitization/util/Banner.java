/*
 * A ViewPager that loads each page's picture with Glide from a list of addresses and moves on one
 * page per delay, wrapping from the last page to the first. setImageList replaces both the
 * pictures and the adapter. setDelayTime starts or restarts the timer, and nothing pages on its
 * own until it is called.
 */
package com.brivotro.digitization.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a list of pictures, moving on by itself after the delay time.
 */
public class Banner extends ViewPager {
    private final List<String> images = new ArrayList<>();
    /**
     * Milliseconds between pages; it is read on every tick, so a change applies from the next
     * tick.
     */
    private int delayTime;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!images.isEmpty()) {
                // E.g. with 3 pictures, page 2 goes to (2 + 1) % 3 = 0.
                setCurrentItem((getCurrentItem() + 1) % images.size());
            }
            // Re-posts even when there are no pictures, so paging begins once a list arrives.
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageList(List<String> list) {
        images.clear();
        // Copied into the view's own list, so later changes to the caller's list are not seen.
        images.addAll(list);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The ImageView is its own page key, which isViewFromObject compares by identity.
                ImageView image = new ImageView(getContext());
                Glide.with(getContext()).load(images.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        // Removing any pending tick first keeps a second call from running two loops at once.
        removeCallbacks(next);
        postDelayed(next, delayTime);
    }

    public void setPosition(int position) {
        setCurrentItem(position);
    }
}
