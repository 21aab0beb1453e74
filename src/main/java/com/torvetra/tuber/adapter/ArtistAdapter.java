/*
 * Binds a list of JsonArtist.Item records to rows of R.layout.artist_item, showing each artist's
 * image, name and a 1-based rank. getView inflates a row only when no recycled view is offered. It
 * caches the row's child views in a ViewHolder stored as the row's tag and fetches that holder
 * back on reuse.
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

import com.torvetra.tuber.R;
import com.torvetra.tuber.Utils;
import com.torvetra.tuber.json.JsonArtist;

import java.util.List;

public class ArtistAdapter extends ArrayAdapter<JsonArtist.Item> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Points at the holder of whichever row getView is binding; each call reassigns it before
     * reading, so it carries nothing between rows.
     */
    private ViewHolder holder;

    public ArtistAdapter(Activity context, List<JsonArtist.Item> list) {
        // Resource id 0 is never used because getView is overridden and inflates its own layout.
        super(context, 0, list);
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.artist_item, null);

            holder = new ViewHolder();
            holder.setArtistThumbnail((ImageView)view.findViewById(R.id.artistThumbnail));
            holder.setRank((TextView)view.findViewById(R.id.textRank));
            holder.setArtistName((TextView)view.findViewById(R.id.artistName));
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        final JsonArtist.Item data = getItem(position);
        if (data != null) {
            // Uses the third entry of imimage; List.get throws IndexOutOfBoundsException if the
            // item has fewer than three images.
            Utils.setThumbnail(mContext, data.imimage.get(2).content, holder.getArtistThumbnail());
            holder.getArtistName().setText(data.imartist.content);
            // Rank is position plus one: position 0 shows 1.
            holder.getRank().setText(String.valueOf(position + 1));
        }

        return view;
    }

    private class ViewHolder {
        private ImageView artistThumbnail;
        private TextView textRank;
        private TextView artistName;

        public ImageView getArtistThumbnail() {
            return artistThumbnail;
        }
        public void setArtistThumbnail(ImageView artistThumbnail) {
            this.artistThumbnail = artistThumbnail;
        }
        public TextView getArtistName() {
            return artistName;
        }
        public void setArtistName(TextView artistName) {
            this.artistName = artistName;
        }
        public TextView getRank() {
            return textRank;
        }
        public void setRank(TextView rank) {
            this.textRank = rank;
        }
    }
}
