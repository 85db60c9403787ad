/*
 * Grid adapter whose cell is the inflated layout itself, cast to ImageView, sized as a square of
 * columnWidth pixels and loaded from the item's image URL by ImageTask. The layout must have an
 * ImageView as its root, or the cast throws.
 */
package com.evdarix.discodangdut.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evdarix.discodangdut.models.Item_RecentWallpaper;

import java.util.List;

public class Adapter_RecentWallpaper extends ArrayAdapter<Item_RecentWallpaper> {
    private final Activity activity;
    private final int layout;
    private final int columnWidth;

    public Adapter_RecentWallpaper(Activity activity, int layout, List<Item_RecentWallpaper> wallpapers, int columnWidth) {
        super(activity, layout, wallpapers);
        this.activity = activity;
        this.layout = layout;
        this.columnWidth = columnWidth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) (convertView != null ? convertView : activity.getLayoutInflater().inflate(layout, parent, false));
        // Width and height both take columnWidth, so every cell is square.
        image.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
        ImageTask.load(image, getItem(position).getImageurl());
        return image;
    }
}
