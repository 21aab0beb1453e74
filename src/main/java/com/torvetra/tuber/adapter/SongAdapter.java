/*
 * Binds JsonSong.Item chart entries to rows of R.layout.song_item, showing thumbnail, song name,
 * artist, category label and a 1-based rank. getView inflates a row only when no recycled view is
 * offered, caches the five child views in a ViewHolder held as the row's tag, and reuses it
 * afterwards. Rank is derived from list position rather than from the data, so reordering the list
 * renumbers the rows.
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
import com.torvetra.tuber.json.JsonSong;

import java.util.List;

public class SongAdapter extends ArrayAdapter<JsonSong.Item> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Reassigned on each getView call before use, so it only refers to the row being bound.
     */
    private ViewHolder holder;

    public SongAdapter(Activity context, List<JsonSong.Item> list) {
        // Resource id 0 goes unused because getView inflates song_item itself.
        super(context, 0, list);
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.song_item, null);

            holder = new ViewHolder();
            holder.setSongThumbnail((ImageView)view.findViewById(R.id.songThumbnail));
            holder.setRank((TextView)view.findViewById(R.id.textRank));
            holder.setSongName((TextView)view.findViewById(R.id.songName));
            holder.setArtistName((TextView)view.findViewById(R.id.artistName));
            holder.setCategoryName((TextView)view.findViewById(R.id.categoryName));
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        final JsonSong.Item data = getItem(position);
        // getItem returns null for a null list element; such a row skips binding and keeps
        // whatever the recycled view showed.
        if (data != null) {
            // Takes the third element of imimage; an item with fewer than three images makes
            // List.get throw IndexOutOfBoundsException.
            Utils.setThumbnail(mContext, data.imimage.get(2).content, holder.getSongThumbnail());
            holder.getSongName().setText(data.imname);
            // Reads data.imartist.content and data.category.label, so both nested objects must be
            // non-null or the bind throws NullPointerException.
            holder.getArtistName().setText(data.imartist.content);
            holder.getCategoryName().setText(data.category.label);
            // Position 0 shows rank 1, position 9 shows rank 10.
            holder.getRank().setText(String.valueOf(position + 1));
        }

        return view;
    }

    private class ViewHolder {
        private ImageView songThumbnail;
        private TextView textRank;
        private TextView songName;
        private TextView artistName;
        private TextView categoryName;

        public ImageView getSongThumbnail() {
            return songThumbnail;
        }
        public void setSongThumbnail(ImageView songThumbnail) {
            this.songThumbnail = songThumbnail;
        }
        public TextView getSongName() {
            return songName;
        }
        public void setSongName(TextView songName) {
            this.songName = songName;
        }
        public TextView getArtistName() {
            return artistName;
        }
        public void setArtistName(TextView artistName) {
            this.artistName = artistName;
        }
        public TextView getCategoryName() {
            return categoryName;
        }
        public void setCategoryName(TextView categoryName) {
            this.categoryName = categoryName;
        }
        public TextView getRank() {
            return textRank;
        }
        public void setRank(TextView rank) {
            this.textRank = rank;
        }
    }
}
