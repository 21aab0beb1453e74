/*
 * Renders DataPlayList rows from R.layout.playlist_item with an icon, name, localized song count
 * and, in edit mode, delete and sort handles. getView recycles rows through a ViewHolder stored in
 * the row tag, so each visibility and listener it touches is set on both branches to clear what a
 * previous row left behind. Tapping delete opens a DeleteDialogFragment for that playlist, and
 * confirming it calls back into the hosting YoutubeActivity to reload the playlist tab.
 */
package com.torvetra.tuber.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetra.tuber.Consts;
import com.torvetra.tuber.R;
import com.torvetra.tuber.activity.YoutubeActivity;
import com.torvetra.tuber.db.DataPlayList;
import com.torvetra.tuber.dialog.DeleteDialogFragment;
import com.torvetra.tuber.view.SortableListView;

import java.util.List;

public class PlayListAdapter extends ArrayAdapter<DataPlayList> {

    private ActionBarActivity mContext;
    private LayoutInflater mInflater;
    private ViewHolder holder;
    /**
     * Only read in getView, so rows already on screen keep their old handles until the list binds
     * them again, for example after notifyDataSetChanged.
     */
    private boolean editable = false;
    private SortableListView listView;

    /**
     * Shared by every delete dialog this adapter opens; the cast requires the adapter's context to
     * be a YoutubeActivity, otherwise the OK click throws ClassCastException.
     */
    private final DeleteDialogFragment.OkClickListener okListener = new DeleteDialogFragment.OkClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int arg1) {
            ((YoutubeActivity) mContext).reload(YoutubeActivity.TAB_POS_PLAYLIST);
        }
    };

    public PlayListAdapter(ActionBarActivity context, List<DataPlayList> list) {
        super(context, 0, list);
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public PlayListAdapter(ActionBarActivity context, List<DataPlayList> list, SortableListView listView) {
        super(context, 0, list);
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listView = listView;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.playlist_item, null);

            holder = new ViewHolder();
            holder.setImageIcon((ImageView)view.findViewById(R.id.imageIcon));
            holder.setImageDelete((ImageView)view.findViewById(R.id.imageDelete));
            holder.setImageSort((ImageView)view.findViewById(R.id.imageSort));
            holder.setListName((TextView)view.findViewById(R.id.listName));
            holder.setMovieNum((TextView)view.findViewById(R.id.movieNum));
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        final DataPlayList data = getItem(position);
        if (data != null) {
            // The icon is chosen by listId rather than position, so a playlist keeps the same icon
            // when rows move; with 5 icons, listId 7 takes index 2.
            holder.getImageIcon().setImageResource(Consts.SONG2_ICONS[(data.listId) % Consts.SONG2_ICONS.length]);
            holder.getListName().setText(data.name);

            // Reset to visible first because a recycled row may have been hidden by an earlier row
            // whose id was -1.
            holder.getMovieNum().setVisibility(View.VISIBLE);
            String movieNumStr = "";
            // Picks the string by count: 0 and 1 use fixed strings, and any other count, such as
            // 12, is formatted into item_song_other.
            if (data.movieNum == 0) {
                movieNumStr = mContext.getString(R.string.item_song_zero);
            } else if (data.movieNum == 1) {
                movieNumStr = mContext.getString(R.string.item_song_one);
            } else {
                movieNumStr = mContext.getString(R.string.item_song_other, data.movieNum);
            }
            holder.getMovieNum().setText(movieNumStr);
            // Rows with id -1 show no count at all.
            if (data.id == -1) {
                holder.getMovieNum().setVisibility(View.GONE);
            }

            if (editable) {
                holder.getImageDelete().setVisibility(View.VISIBLE);
                holder.getImageDelete().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures this row's data at bind time, and rebinding
                        // replaces it, so a recycled row deletes the item it currently shows.
                        DeleteDialogFragment dialog = DeleteDialogFragment.getInstance(data);
                        dialog.setOkListener(okListener);
                        dialog.show(mContext.getSupportFragmentManager(), "");
                    }
                });
            } else {
                holder.getImageDelete().setVisibility(View.GONE);
                // Clearing the listener stops a recycled row from keeping the delete action of an
                // earlier editable pass.
                holder.getImageDelete().setOnClickListener(null);
            }

            if (editable) {
                holder.getImageSort().setVisibility(View.VISIBLE);
            } else {
                holder.getImageSort().setVisibility(View.GONE);
            }
        }
        return view;
    }

    private class ViewHolder {
        private ImageView imageIcon;
        private ImageView imageDelete;
        private ImageView imageSort;
        private TextView listName;
        private TextView movieNum;

        public ImageView getImageIcon() {
            return imageIcon;
        }
        public void setImageIcon(ImageView imageIcon) {
            this.imageIcon = imageIcon;
        }
        public ImageView getImageDelete() {
            return imageDelete;
        }
        public void setImageDelete(ImageView imageDelete) {
            this.imageDelete = imageDelete;
        }
        public ImageView getImageSort() {
            return imageSort;
        }
        public void setImageSort(ImageView imageSort) {
            this.imageSort = imageSort;
        }
        public TextView getListName() {
            return listName;
        }
        public void setListName(TextView listName) {
            this.listName = listName;
        }
        public TextView getMovieNum() {
            return movieNum;
        }
        public void setMovieNum(TextView movieNum) {
            this.movieNum = movieNum;
        }
    }
}
