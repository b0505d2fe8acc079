/*
 * Shows a list whose first row is a header and whose remaining rows are question and answer pairs,
 * with at most one answer open at a time. Adapter positions are the list index plus one because
 * position 0 is the header, and getItemViewType, getItemCount and onBindViewHolder all rely on
 * that shift. The open row is held in expandedPosition. Tapping a question stores its position and
 * rebinds every row, which hides all other answers. Tapping the header text opens a chooser for
 * sending an email.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.data.FaqItem;

import pl.zenteno.android.fitwoman.R;

public class FaqAdapter extends RecyclerView.Adapter {

  public ArrayList<FaqItem> faqItems;
  public Context context;
  /**
   * Adapter position of the row whose answer is shown. It starts at 1, so the first question is
   * open when the list first appears.
   */
  public int expandedPosition;

  public FaqAdapter(Context context, ArrayList<FaqItem> faqItems) {
    this.context = context;
    this.faqItems = faqItems;
    expandedPosition = 1;
  }

  @Override
  public int getItemViewType(int position) {
    // Type 0 is the header and type 1 a question row, and onCreateViewHolder picks the layout by
    // these same values.
    if (position == 0) {
      return 0;
    }
    return 1;
  }

  @Override
  public int getItemCount() {
    // The extra row is the header, so an empty list still shows it.
    return faqItems.size() + 1;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof FaqViewHolder) {
      // Shifted by one to skip the header, so position 1 reads faqItems index 0.
      FaqItem faqItem = faqItems.get(position - 1);
      if (expandedPosition == position) {
        setVisible(((FaqViewHolder) holder).answerText, true);
      } else {
        setVisible(((FaqViewHolder) holder).answerText, false);
      }
      ((FaqViewHolder)holder).questionText.setText(faqItem.getQuestion());
      ((FaqViewHolder)holder).answerText.setText(faqItem.getAnswer());
      ((FaqViewHolder)holder).questionContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // getAdapterPosition gives the row's current position even if the holder was bound
          // earlier. Rebinding the whole list then closes the answer that was open before.
          expandedPosition = holder.getAdapterPosition();
          notifyDataSetChanged();
        }
      });
    } else {
      ((SectionViewHolder) holder).sectionText.setText(Html.fromHtml(context.getString(R.string.faq_title)));
      ((SectionViewHolder) holder).sectionText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
          Intent intent = new Intent(Intent.ACTION_SENDTO,
              Uri.fromParts("mailto", "contact@app.example", null));
          context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email_title)));
        }
      });
    }
  }

  public final void setVisible(TextView answerText, boolean visible) {
    if (visible) {
      answerText.setVisibility(View.VISIBLE);
    } else {
      // GONE rather than INVISIBLE, so a closed answer takes no space and its row collapses.
      answerText.setVisibility(View.GONE);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v;
    if (viewType == 1) {
      v = LayoutInflater.from(context).inflate(R.layout.list_item_faq, parent, false);
      return new FaqViewHolder(v);
    } else {
      v = LayoutInflater.from(context).inflate(R.layout.section, parent, false);
      return new SectionViewHolder(v);
    }
  }

  public class FaqViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout questionContainer;
    public TextView questionText;
    public TextView answerText;

    public FaqViewHolder(View itemView) {
      super(itemView);
      questionContainer = itemView.findViewById(R.id.rl_top);
      questionText = itemView.findViewById(R.id.tv_question);
      answerText = itemView.findViewById(R.id.tv_answer);
    }
  }

  public class SectionViewHolder extends RecyclerView.ViewHolder {

    public TextView sectionText;

    public SectionViewHolder(View view) {
      super(view);
      sectionText = view.findViewById(R.id.section_text);
      // Reads the outer adapter's context, which is why this holder is an inner class rather than
      // a static one.
      sectionText.setTextColor(ContextCompat.getColor(context, R.color.black));
    }
  }
}
