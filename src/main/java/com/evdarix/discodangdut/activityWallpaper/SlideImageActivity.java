/*
 * Full-screen pager that shows the image URLs passed under IMAGE_ARRAY, one ImageView per page.
 * The screen title is the matching entry of IMAGE_CATNAME. Both arrays are read at the same index,
 * so the category array must be at least as long as the image array. The pager opens at
 * POSITION_ID, or at 0 when that extra is absent.
 */
package com.evdarix.discodangdut.activityWallpaper;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdarix.discodangdut.R;
import com.evdarix.discodangdut.adapter.ImageTask;

public class SlideImageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_image);
        setSupportActionBar(findViewById(R.id.toolbar));
        final String[] images = getIntent().getStringArrayExtra("IMAGE_ARRAY");
        final String[] categories = getIntent().getStringArrayExtra("IMAGE_CATNAME");
        ViewPager pager = findViewById(R.id.viewpager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count comes from the image array alone.
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView returned by instantiateItem, so an
                // identity check matches a page to its view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(SlideImageActivity.this);
                // ImageTask fetches the image off the main thread, so the page stays blank until
                // it loads.
                ImageTask.load(image, images[position]);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes a page the pager drops; the pager calls instantiateItem again when the
                // user scrolls back to it.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTitle(categories[position]);
            }
        });
        int position = getIntent().getIntExtra("POSITION_ID", 0);
        pager.setCurrentItem(position);
        // setCurrentItem(0) on a new pager is already the current page and fires no page-selected
        // callback, so the title is also set here.
        setTitle(categories[position]);
    }
}
