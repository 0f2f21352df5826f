/*
 * Shows the result of one poll question. Each row gives an option's percentage as text and as a
 * progress bar, plus the option's name or image depending on its type. The rows only display data
 * and have no click handling. The tint for the bar and the percentage text is applied once per
 * row, when its holder is created.
 */
package com.melvovio.app.modules.voting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.UI;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This is adapter class used for addin result to polls result
 */

public class PollResultOptionAdapter extends RecyclerView.Adapter<PollResultOptionAdapter.PollResultOptionViewHolder> {

    private List<Option> optionArrayList = new ArrayList<>();
    private Context mContext;

    public PollResultOptionAdapter(List<Option> optionArrayList, Context context, FragmentActivity activity) {
        this.optionArrayList = optionArrayList;
        this.mContext = context;
    }


    @Override
    public PollResultOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.poll_result_item, parent, false);
        return new PollResultOptionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PollResultOptionViewHolder holder, int position) {
        Option option = optionArrayList.get(position);
        // The text shows the server string unchanged, while the bar below gets a parsed whole
        // number.
        holder.mTextViewPercentage.setText(option.getPercentage());
        //calculate percentage for progressbar
        String mPercentageValue = option.getPercentage().replace("%", "");
        Float mFloatPercentage = 0f;
        int mIntegerPercentage = 0;
        if (mPercentageValue.contains(".")) {
            mFloatPercentage = Float.parseFloat(mPercentageValue);
        } else {
            mIntegerPercentage = Integer.parseInt(mPercentageValue);
        }
        // A float value replaces the int only when it is above zero, so a decimal value of zero or
        // less leaves the int at 0.
        if (mFloatPercentage > 0) {
            mIntegerPercentage = Math.round(mFloatPercentage);
        }
        // A result of zero or less hides the bar instead of drawing an empty one. Using the
        // examples above, "0.4%" shows its text but no bar.
        if (mIntegerPercentage > 0) {
            holder.mProgressBar.setVisibility(View.VISIBLE);
            holder.mProgressBar.setProgress(mIntegerPercentage);
        } else {
            holder.mProgressBar.setVisibility(View.GONE);
        }
        // The type check matches the question list: only "text", ignoring case, shows the name,
        // and anything else shows an image.
        if (option.getOptiontype().equalsIgnoreCase("text")) {
            holder.mTextViewQuestionOption.setVisibility(View.VISIBLE);
            holder.mImageViewOption.setVisibility(View.GONE);
            holder.mTextViewQuestionOption.setText(option.getName());
        } else {
            holder.mImageViewOption.setVisibility(View.VISIBLE);
            holder.mTextViewQuestionOption.setVisibility(View.GONE);
            if (!StringUtil.isNullOREmpty(option.getImageurl())) {
                ImageUtil.showImageWithResize(mContext, option.getImageurl(), holder.mImageViewOption);
            } else {
                holder.mImageViewOption.setImageDrawable(null);
            }

        }
    }

    @Override
    public int getItemCount() {
        return optionArrayList.size();
    }


    public class PollResultOptionViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageViewOption;
        private TextView mTextViewQuestionOption;
        private TextView mTextViewPercentage;
        private ProgressBar mProgressBar;

        public PollResultOptionViewHolder(final View itemView) {
            super(itemView);
            mTextViewQuestionOption = (TextView) itemView.findViewById(R.id.text_view_option);
            mImageViewOption = (ImageView) itemView.findViewById(R.id.image_view_option);
            mTextViewPercentage = (TextView) itemView.findViewById(R.id.text_view_percentage);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.ProgressBarPercentage);
            // Font and color are set once per holder because they are the same for every row.
            // SRC_IN repaints the progress drawable in the given color while keeping its shape.
            UI.setFont(mTextViewPercentage);
            UI.setTextColor(R.id.text_view_percentage, LO.getLo("buttonBackgroundColor"), itemView);
            mProgressBar.getProgressDrawable().setColorFilter(LO.getLo("buttonBackgroundColor"), PorterDuff.Mode.SRC_IN);
        }
    }
}
