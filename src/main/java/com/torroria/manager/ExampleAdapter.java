/*
 * The adapter reads from the caller's list of Record and reuses convertView, binding each cell's
 * length, played state and tap. It holds one MediaPlayer at a time. A tap releases the previous
 * player, prepares the new one asynchronously and starts it once ready. It then marks the record
 * played and redraws, so that cell shows as selected.
 */
package com.torroria.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torroria.R;

import java.io.IOException;
import java.util.List;

/** The recordings of a homework, one cell each with its length; a tap plays it. */
public class ExampleAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Record> records;
    private MediaPlayer player;

    public ExampleAdapter(Context context, List<Record> records) {
        this.inflater = LayoutInflater.from(context);
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Record getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_record, parent, false);
        }
        Record record = records.get(position);
        TextView length = convertView.findViewById(R.id.record_second);
        // The length is followed by a double-quote sign, so 12 is shown as 12".
        length.setText(record.getSecond() + "\"");
        // The selected state lets the cell layout style played recordings differently.
        length.setSelected(record.isPlayed());
        // The listener is set on every bind because a reused cell may now show a different record.
        convertView.setOnClickListener(v -> play(record));
        return convertView;
    }

    private void play(Record record) {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(record.getPath());
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(mp -> {
                mp.release();
                // The field is cleared only if this player is still the current one; a newer tap
                // may already have replaced it.
                if (player == mp) {
                    player = null;
                }
            });
            player.prepareAsync();
            // The record is marked played as soon as preparation starts, not when playback ends.
            record.setPlayed(true);
            notifyDataSetChanged();
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            player = null;
        }
    }
}
