/*
 * Lists songs numbered from one, highlights the song at currentIndex, and on a tap asks the host
 * activity to play that song, then closes the dialog if one was given. Taps are caught in two
 * places. The adapter itself listens on each inflated row view. Each bound row also gets a
 * listener on its inner container, which moves currentIndex before playing.
 */
package app.ui;

import android.app.Dialog;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import data.Song;

import pl.zenteno.android.fitman.activities.TimerActivity;
import pl.zenteno.android.fitman.activities.TrainingPlayerActivity;
import pl.zenteno.android.fitwoman.R;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongViewHolder> implements View.OnClickListener {

  public ArrayList<Song> songs;
  public AppCompatActivity activity;
  public RecyclerView recyclerView;
  public Dialog dialog;
  /**
   * Index in songs of the row drawn in the primary colour.
   */
  public int currentIndex;

  public SongListAdapter(AppCompatActivity activity, ArrayList<Song> songs, RecyclerView recyclerView, Dialog dialog, int currentIndex) {
    this.activity = activity;
    this.songs = songs;
    this.recyclerView = recyclerView;
    this.dialog = dialog;
    this.currentIndex = currentIndex;
  }

  @Override
  public int getItemCount() {
    return songs.size();
  }

  @Override
  public void onClick(View view) {
    // This one listener is shared by all rows, so the tapped row's current position is looked up
    // from the clicked view.
    int itemPosition = recyclerView.getChildAdapterPosition(view);
    // The host is either a TrainingPlayerActivity or a TimerActivity.
    try {
      ((TrainingPlayerActivity) activity).playSongAt(itemPosition);
    } catch (Exception e) {
      ((TimerActivity) activity).playSongAt(itemPosition);
    }
    // dialog is null when the list is not shown inside a dialog.
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  @Override
  public void onBindViewHolder(SongViewHolder holder, final int position) {
    Song song = songs.get(position);
    String songTitle;
    // When the artist is the MediaStore placeholder for an unknown value, only the number and
    // title are shown, as in "3. Title". Otherwise it reads "3. Artist - Title".
    if (song.artist.equals(MediaStore.UNKNOWN_STRING)) {
      songTitle = (position + 1) + ". " + song.title;
    } else {
      songTitle = (position + 1) + ". " + song.artist + " - " + song.title;
    }

    holder.songTitle.setText(songTitle);
    if (position == currentIndex) {
      holder.songTitle.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
    } else {
      holder.songTitle.setTextColor(ContextCompat.getColor(activity, R.color.grey_dark));
    }
    holder.songContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Set before rebinding, so the tapped row turns to the primary colour and the previous one
        // to grey.
        currentIndex = position;
        notifyDataSetChanged();

        try {
          ((TrainingPlayerActivity) activity).playSongAt(position);
        } catch (Exception e) {
          ((TimerActivity) activity).playSongAt(position);
        }
        if (dialog != null) {
          dialog.dismiss();
        }
      }
    });
  }

  @Override
  public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflating from the parent's context keeps the row styled by the list it sits in.
    View cv = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_playlist, parent, false);
    cv.setOnClickListener(this);
    return new SongViewHolder(cv);
  }

  public class SongViewHolder extends RecyclerView.ViewHolder {

    public TextView songTitle;
    public TextView songArtist;
    public LinearLayout songContainer;

    public SongViewHolder(View view) {
      super(view);
      songTitle = view.findViewById(R.id.tv_song_title);
      songArtist = view.findViewById(R.id.tv_song_artist);
      songContainer = view.findViewById(R.id.ll_song);
    }
  }
}
