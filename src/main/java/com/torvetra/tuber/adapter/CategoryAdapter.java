/*
 * Binds JsonCategory.Item records to rows of R.layout.category_item, each showing an icon and the
 * item's title. getView reuses recycled rows through a ViewHolder kept in the row's tag, creating
 * one only when a new row is inflated. Icons come from a fixed array in Consts rather than from
 * the data, so they cycle by row position.
 */
package com.torvetra.tuber.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetra.tuber.Consts;
import com.torvetra.tuber.R;
import com.torvetra.tuber.json.JsonCategory;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<JsonCategory.Item> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Refreshed on every getView call; it only points at the row currently being bound.
     */
    private ViewHolder holder;

    public CategoryAdapter(Activity context, List<JsonCategory.Item> list) {
        super(context, 0, list);
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.category_item, null);

            holder = new CategoryAdapter.ViewHolder();
            holder.setImageIcon((ImageView)view.findViewById(R.id.imageIcon));
            holder.setCategoryName((TextView)view.findViewById(R.id.categoryName));
            view.setTag(holder);
        } else {
            holder = (CategoryAdapter.ViewHolder)view.getTag();
        }

        final JsonCategory.Item data = getItem(position);
        if (data != null) {
            // The icon index wraps by position: if SONG1_ICONS held 4 entries, position 5 would
            // use index 1; an empty array would make the modulo throw ArithmeticException.
            holder.getImageIcon().setImageResource(Consts.SONG1_ICONS[(position) % Consts.SONG1_ICONS.length]);
            holder.getCategoryName().setText(data.title);
        }

        return view;
    }

    private class ViewHolder {
        private ImageView imageIcon;
        private TextView categoryName;

        public ImageView getImageIcon() {
            return imageIcon;
        }
        public void setImageIcon(ImageView imageIcon) {
            this.imageIcon = imageIcon;
        }
        public TextView getCategoryName() {
            return categoryName;
        }
        public void setCategoryName(TextView categoryName) {
            this.categoryName = categoryName;
        }
    }
}
