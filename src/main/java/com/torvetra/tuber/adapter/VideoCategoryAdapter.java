/*
 * Binds JsonVideoCategory.CategoryItem entries to rows of R.layout.videocategory_item, each
 * showing a thumbnail loaded from the item's URL and the category name. getView recycles rows
 * through a ViewHolder stored in the row tag and inflates only when no recycled view is offered.
 * Images are fetched through Utils.setThumbnail with the hosting activity as context.
 */
package com.torvetra.tuber.adapter;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetra.tuber.R;
import com.torvetra.tuber.Utils;
import com.torvetra.tuber.json.JsonVideoCategory;

import java.util.List;

public class VideoCategoryAdapter extends ArrayAdapter<JsonVideoCategory.CategoryItem> {

    private ActionBarActivity mContext;
    private LayoutInflater mInflater;
    /**
     * Points only at the holder of the row currently being bound; each getView call reassigns it.
     */
    private ViewHolder holder;

    public VideoCategoryAdapter(ActionBarActivity context, List<JsonVideoCategory.CategoryItem> list) {
        super(context, 0, list);
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.videocategory_item, null);

            holder = new VideoCategoryAdapter.ViewHolder();
            // The image view has id imageIcon in the layout but is stored and read through the
            // holder's thumbnail accessors.
            holder.setThumbnail((ImageView)view.findViewById(R.id.imageIcon));
            holder.setCategoryName((TextView)view.findViewById(R.id.categoryName));
            view.setTag(holder);
        } else {
            holder = (VideoCategoryAdapter.ViewHolder)view.getTag();
        }

        final JsonVideoCategory.CategoryItem data = getItem(position);
        if (data != null) {
        	// The image comes from data.thumbnailurl; when getItem returns null, the recycled row
        	// keeps its previous image and name.
        	Utils.setThumbnail(mContext, data.thumbnailurl, holder.getThumbnail());
            holder.getCategoryName().setText(data.categoryname);
        }

        return view;
    }

    private class ViewHolder {
        private ImageView imageIcon;
        private TextView categoryName;

        public ImageView getThumbnail() {
            return imageIcon;
        }
        public void setThumbnail(ImageView imageIcon) {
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
