/*
 * Wraps another RecyclerView adapter and inserts section header rows into its list, for a grid in
 * which each header spans a full row. Positions in the combined list are mapped back to the
 * wrapped adapter by subtracting the number of headers at or before them. View types are shifted
 * up by one so that 0 is free for headers. Until setSections runs, the list shows the wrapped
 * items with no headers. Data changes in the wrapped adapter reach this adapter through the
 * observer's onChanged, which also updates hasItems.
 */
package app.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.data.ExerciseSection;

/**
 * Wrap a {@link RecyclerView.Adapter} to add section headers.
 */
public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public final Context context;

  public int headerLayoutRes;

  public int headerTextId;

  public RecyclerView.Adapter wrappedAdapter;

  /**
   * Becomes false once the wrapped adapter reports no items, and then the headers are hidden too
   * and the combined list is empty.
   */
  public boolean hasItems = true;
  /**
   * Keys are positions in this combined list, and each value is the section whose header sits there.
   * setSections fills them in ascending order.
   */
  public SparseArray<ExerciseSection> sectionHeaders = new SparseArray<>();
  public RecyclerView recyclerView;

  public SectionedAdapter(Context context, int layoutRes, int textviewId, RecyclerView recyclerView,
                          RecyclerView.Adapter baseAdapter) {
    headerLayoutRes = layoutRes;
    headerTextId = textviewId;
    wrappedAdapter = baseAdapter;
    this.context = context;
    this.recyclerView = recyclerView;
    wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        hasItems = wrappedAdapter.getItemCount() > 0;
        notifyDataSetChanged();
      }
    });

    // The RecyclerView must already have a GridLayoutManager, because it is cast here and given a
    // span lookup.
    GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // Headers take every span, so each one starts its own full-width row, while items take one
        // span.
        return isSectionPosition(position) ? layoutManager.getSpanCount() : 1;
      }
    });
  }

  public static class HeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    public HeaderViewHolder(View itemView, int headerTextId) {
      super(itemView);
      titleView = itemView.findViewById(headerTextId);
    }
  }

  @Override
  public int getItemCount() {
    return hasItems ? wrappedAdapter.getItemCount() + sectionHeaders.size() : 0;
  }

  @Override
  public long getItemId(int position) {
    // Header ids count down from Integer.MAX_VALUE by header index, so the second header gets
    // MAX_VALUE - 1. This keeps them at the top of the int range, away from small item ids.
    return isSectionPosition(position) ? (Integer.MAX_VALUE - sectionHeaders.indexOfKey(position)) :
        wrappedAdapter.getItemId(toAdapterPosition(position));
  }

  @Override
  public int getItemViewType(int position) {
    // Item types move up by one, so wrapped type 0 becomes 1, and onCreateViewHolder subtracts the
    // one again.
    return isSectionPosition(position) ? 0 :
        (wrappedAdapter.getItemViewType(toAdapterPosition(position)) + 1);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (isSectionPosition(position)) {
      ((HeaderViewHolder) holder).titleView.setText(
          sectionHeaders.get(position).getTitle());
    } else {
      wrappedAdapter.onBindViewHolder(holder, toAdapterPosition(position));
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewTypeId) {
    RecyclerView.ViewHolder holder;

    if (viewTypeId == 0) {
      View view = LayoutInflater.from(context).inflate(headerLayoutRes, parent, false);
      holder = new HeaderViewHolder(view, headerTextId);
    } else {
      holder = wrappedAdapter.onCreateViewHolder(parent, viewTypeId - 1);
    }

    return holder;
  }

  public boolean isSectionPosition(int position) {
    return sectionHeaders.get(position) != null;
  }

  /**
   * For an item, counts the headers at or before the position and subtracts them. With headers at
   * 0 and 4, position 5 has two headers before it and maps to 3. A header position gives
   * NO_POSITION.
   */
  public int toAdapterPosition(int sectionIndex) {
    if (isSectionPosition(sectionIndex)) {
      return RecyclerView.NO_POSITION;
    } else {
      int offset = 0;
      for (int i = 0; i < sectionHeaders.size(); i++) {
        // Headers are walked in ascending key order, so the first header past the position ends
        // the loop.
        if (sectionHeaders.valueAt(i).sectionedPosition <= sectionIndex) {
          --offset;
        } else {
          break;
        }
      }
      return sectionIndex + offset;
    }
  }

  public void setSections(ArrayList<ExerciseSection> sections) {
    sectionHeaders.clear();

    // Sorting by firstPosition lets each offset below count exactly the headers that come earlier.
    Collections.sort(sections, new Comparator<ExerciseSection>() {
      @Override
      public int compare(ExerciseSection o1, ExerciseSection o2) {
        return (o1.firstPosition == o2.firstPosition)
            ? 0
            : ((o1.firstPosition < o2.firstPosition) ? -1 : 1);
      }
    });

    int offset = 0; // offset positions for the headers we're adding
    for (ExerciseSection section : sections) {
      // This writes into the caller's sections. For example, sections starting at 0 and 3 get
      // sectioned positions 0 and 4, because one header precedes the second section.
      section.sectionedPosition = (section.firstPosition + offset);
      sectionHeaders.append(section.sectionedPosition, section);
      ++offset;
    }
    notifyDataSetChanged();
  }
}
