/*
 * Renders DataMovie entries into R.layout.youtube_item rows showing thumbnail, duration, channel,
 * title, like percentage and play count, with optional delete and sort handles. getView recycles
 * rows via a ViewHolder kept in the row tag and formats the numbers through YoutubeController's
 * static helpers. The delete handle opens a DeleteDialogFragment tied to playlist_id and the row's
 * movie, and confirming it makes the hosting YoutubeActivity reload the playlist tab. The
 * deletable and sortable flags are independent of each other and are read only when a row is
 * bound.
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

import com.torvetra.tuber.DataMovie;
import com.torvetra.tuber.R;
import com.torvetra.tuber.Utils;
import com.torvetra.tuber.activity.YoutubeActivity;
import com.torvetra.tuber.dialog.DeleteDialogFragment;
import com.torvetra.tuber.fragment.YoutubeController;

import java.util.List;

public class SearchAdapter extends ArrayAdapter<DataMovie> {

    private ActionBarActivity mContext;
    private LayoutInflater mInflater;
    /**
     * Stays -1 when the two-argument constructor is used; it is passed unchanged to the delete
     * dialog together with the movie.
     */
    private int playlist_id = -1;
    private ViewHolder holder;
    /**
     * Both flags are read only in getView, so rows already on screen change only when the list
     * binds them again, for example after notifyDataSetChanged.
     */
    private boolean deletable = false;
    private boolean sortable = false;

    /**
     * The cast requires the adapter's context to be a YoutubeActivity, otherwise confirming a
     * delete throws ClassCastException.
     */
    private final DeleteDialogFragment.OkClickListener okListener = new DeleteDialogFragment.OkClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int arg1) {
            ((YoutubeActivity) mContext).reload(YoutubeActivity.TAB_POS_PLAYLIST);
        }
    };

    /**
     * The list passed in becomes the backing data; resource id 0 is unused since getView inflates
     * its own layout.
     */
    public SearchAdapter(ActionBarActivity context, List<DataMovie> list) {
        super(context, 0, list);
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SearchAdapter(ActionBarActivity context, List<DataMovie> list, int playlist_id) {
        super(context, 0, list);
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.playlist_id = playlist_id;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated only when the list hands over no recycled row; each child view is looked up
            // once here and cached in the holder.
            view = mInflater.inflate(R.layout.youtube_item, null);

            holder = new ViewHolder();
            holder.setThumbnail((ImageView)view.findViewById(R.id.thumbnail));
            holder.setImageDelete((ImageView)view.findViewById(R.id.imageDelete));
            holder.setDuration((TextView)view.findViewById(R.id.duration));
            holder.setChannel((TextView)view.findViewById(R.id.channel));
            holder.setSongTitle((TextView)view.findViewById(R.id.title));
            holder.setGoodPct((TextView)view.findViewById(R.id.goodPct));
            holder.setPlayCount((TextView)view.findViewById(R.id.playCount));
            holder.setImageSort((ImageView)view.findViewById(R.id.imageSort));
            view.setTag(holder);
        } else {
            // The tag set at inflation lets a recycled row skip the findViewById lookups.
            holder = (ViewHolder)view.getTag();
        }

        final DataMovie data = getItem(position);
        if (data != null) {
            // Loads the image from data.thumnail through Utils.setThumbnail, using the activity as
            // the context.
            Utils.setThumbnail(mContext, data.thumnail, holder.getThumbnail());
            holder.getDuration().setText(YoutubeController.convertDuration(data.duration));
            holder.getChannel().setText(data.channelName);
            holder.getSongTitle().setText(data.songTitle);
            // Like and dislike counts go to YoutubeController.calcGoodPercent, and its returned
            // text is shown as-is.
            holder.getGoodPct().setText(YoutubeController.calcGoodPercent(data.likeCount, data.dislikeCount));
            holder.getPlayCount().setText(YoutubeController.formattedCount(data.viewCount));

            if (deletable) {
                holder.getImageDelete().setVisibility(View.VISIBLE);
                // The new listener captures this row's current data and replaces any listener the
                // recycled row had, so delete targets the movie the row now shows.
                holder.getImageDelete().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeleteDialogFragment dialog = DeleteDialogFragment.getInstance(playlist_id, data);
                        dialog.setOkListener(okListener);
                        dialog.show(mContext.getSupportFragmentManager(), "");
                    }
                });
            } else {
                holder.getImageDelete().setVisibility(View.GONE);
                // Hiding alone is not enough on a recycled row; clearing the listener drops the
                // previous row's delete action.
                holder.getImageDelete().setOnClickListener(null);
            }

            // The sort handle only changes visibility here; no listener is attached to it in this
            // adapter.
            if (sortable) {
                holder.getImageSort().setVisibility(View.VISIBLE);
            } else {
                holder.getImageSort().setVisibility(View.GONE);
            }
        }
        return view;
    }

    private class ViewHolder {
        private ImageView thumbnail;
        private ImageView imageDelete;
        private TextView songTitle;
        private TextView goodPct;
        private TextView playCount;
        private TextView duration;
        private TextView channel;
        private ImageView imageSort;

        public ImageView getThumbnail() {
            return thumbnail;
        }
        public void setThumbnail(ImageView thumbnail) {
            this.thumbnail = thumbnail;
        }
        public ImageView getImageDelete() {
            return imageDelete;
        }
        public void setImageDelete(ImageView imageDelete) {
            this.imageDelete = imageDelete;
        }
        public TextView getSongTitle() {
            return songTitle;
        }
        public void setSongTitle(TextView songTitle) {
            this.songTitle = songTitle;
        }
        public TextView getGoodPct() {
            return goodPct;
        }
        public void setGoodPct(TextView goodPct) {
            this.goodPct = goodPct;
        }
        public TextView getPlayCount() {
            return playCount;
        }
        public void setPlayCount(TextView playCount) {
            this.playCount = playCount;
        }
        public TextView getDuration() {
            return duration;
        }
        public void setDuration(TextView duration) {
            this.duration = duration;
        }
        public TextView getChannel() {
            return channel;
        }
        public void setChannel(TextView channel) {
            this.channel = channel;
        }
        public ImageView getImageSort() {
            return imageSort;
        }
        public void setImageSort(ImageView imageSort) {
            this.imageSort = imageSort;
        }
    }
}
