/*
 * Supplies the rows of a playlist picker. Row 0 is a fixed all-songs entry, and rows 1 onward map
 * to playlistNames shifted by one. Each row is a radio button, checked only at selectedIndex,
 * which uses the same shifted numbering, so index 0 selects all songs.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import app.common.FitLog;

import java.util.ArrayList;

import pl.zenteno.android.fitwoman.R;

public class PlaylistAdapter extends BaseAdapter {

  public static final String TAG = FitLog.buildTag("PlaylistAdapter");
  public final int typeAllSongs = 0;
  public final int typeSong = 1;
  public Context context;
  public ArrayList<String> playlistNames;
  public int selectedIndex;

  public PlaylistAdapter(Context context, ArrayList<String> playlistNames, int selectedIndex) {
    this.context = context;
    this.playlistNames = playlistNames;
    this.selectedIndex = selectedIndex;
  }

  @Override
  public int getItemViewType(int position) {
    if (position == 0) {
      return typeAllSongs;
    }
    return typeSong;
  }

  @Override
  public int getCount() {
    // The extra row is the all-songs entry.
    return playlistNames.size() + 1;
  }

  @Override
  public Object getItem(int i) {
    return null;
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
    // Refreshes every row so the old one is unchecked and the new one checked.
    notifyDataSetChanged();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int type = getItemViewType(position);
    // Each call inflates a fresh row. The checked state is then set explicitly for both cases, so
    // no stale state carries over.
    View root = View.inflate(context, R.layout.play_list_item, null);
    RadioButton playlistName = root.findViewById(R.id.rb_playlist_name);
    if (type == typeAllSongs) {
      playlistName.setText(context.getString(R.string.all_songs));
    } else {
      playlistName.setText(playlistNames.get(position - 1));
    }
    // Compares against the adapter position, so selectedIndex 2 checks the row showing
    // playlistNames index 1.
    if (position == selectedIndex) {
      playlistName.setChecked(true);
    } else {
      playlistName.setChecked(false);
    }

    return root;
  }
}
