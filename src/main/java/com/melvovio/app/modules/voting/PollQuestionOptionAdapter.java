/*
 * Shows the options of one poll question and lets the user pick one by tapping a row. The selected
 * state is stored on the Option objects themselves, and each row's check icon is drawn from that
 * flag on every bind. A tap clears the option remembered in previousOption and toggles the tapped
 * one. It then reports the chosen id to the callback, or null when the option is deselected.
 * Finally it calls notifyDataSetChanged so every row is redrawn from the flags.
 */
package com.melvovio.app.modules.voting;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.UI;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This is adapter class used for showing option in a questions
 */

public class PollQuestionOptionAdapter extends RecyclerView.Adapter<PollQuestionOptionAdapter.PollQuestionOptionViewHolder> {

    /**
     * The caller's list is kept as it is, not copied, so the selection flags set here are seen by
     * anyone else holding these Option objects.
     */
    private List<Option> optionArrayList = new ArrayList<>();
    /**
     * This is the last option selected by a tap. A tap on a different option clears this one's
     * flag, so a tap never leaves both the earlier and the new choice selected.
     */
    private Option previousOption;
    private Context mContext;
    private CallbackSelectedOptionInf mCallbackSelectedOptionInf;

    public PollQuestionOptionAdapter(List<Option> optionArrayList, Context context, FragmentActivity activity,
                                     CallbackSelectedOptionInf callbackSelectedOptionInf) {
        this.optionArrayList = optionArrayList;
        this.mContext = context;
        this.mCallbackSelectedOptionInf = callbackSelectedOptionInf;
    }


    @Override
    public PollQuestionOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.poll_question_item, parent, false);
        return new PollQuestionOptionViewHolder(v);
    }

    /**
     * Bind data with the recycleview item here
     */
    @Override
    public void onBindViewHolder(PollQuestionOptionViewHolder holder, int position) {
        Option option = optionArrayList.get(position);
        // The row view carries its holder so the click listener, set in the holder constructor,
        // can get it back from v.getTag().
        holder.view.setTag(holder);
        // The check icon follows only the option's selected flag, so every rebind redraws it from
        // the model. A checked option uses the navbarColor tint and an unchecked one uses
        // dark_grey.
        if (option.ismSelected()) {
            holder.mImageViewCheckBox.setImageDrawable(UI.getColorOverlay(mContext, R.drawable.voting_option_check, LO.getLo("navbarColor")));
        } else {
            holder.mImageViewCheckBox.setImageDrawable(UI.getColorOverlay(mContext, R.drawable.voting_option_uncheck, ContextCompat.getColor(mContext, R.color.dark_grey)));
        }
        //bind option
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
        holder.mImageViewCheckBox.setTag(option);
    }

    @Override
    public int getItemCount() {
        return optionArrayList.size();
    }


    public class PollQuestionOptionViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageViewCheckBox, mImageViewOption;
        private TextView mTextViewQuestionOption;
        private View view;

        public PollQuestionOptionViewHolder(final View itemView) {
            super(itemView);
            view = itemView;
            mImageViewCheckBox = (ImageView) itemView.findViewById(R.id.image_view_checkbox);
            mTextViewQuestionOption = (TextView) itemView.findViewById(R.id.text_view_option);
            mImageViewOption = (ImageView) itemView.findViewById(R.id.image_view_option);
            // Each new row starts unchecked in grey, and onBindViewHolder then replaces this with
            // the bound option's state.
            mImageViewCheckBox.setImageDrawable(UI.getColorOverlay(mContext, R.drawable.voting_option_uncheck, ContextCompat.getColor(mContext, R.color.grey)));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PollQuestionOptionViewHolder pollQuestionOptionViewHolder = (PollQuestionOptionViewHolder) v.getTag();
                    // The position is read at click time, because the row may now hold a different
                    // option than when the listener was created.
                    Option option = optionArrayList.get(getAdapterPosition());
                    // Example: tap A, then B. Here A's flag is cleared; below, B is selected, the
                    // callback receives B's id and previousOption becomes B.
                    if (previousOption != null && previousOption != option)
                        previousOption.setmSelected(false);
                    // Tapping the option that is already selected deselects it and reports null,
                    // so the caller knows no answer is chosen. previousOption keeps pointing at
                    // that option.
                    if (option.ismSelected()) {
                        pollQuestionOptionViewHolder.mImageViewCheckBox.setImageDrawable(UI.getColorOverlay(mContext, R.drawable.voting_option_uncheck, ContextCompat.getColor(mContext, R.color.grey)));
                        option.setmSelected(false);
                        mCallbackSelectedOptionInf.updateSelectedOption(null);
                    } else {
                        pollQuestionOptionViewHolder.mImageViewCheckBox.setImageDrawable(UI.getColorOverlay(mContext, R.drawable.voting_option_check, LO.getLo("navbarColor")));
                        mCallbackSelectedOptionInf.updateSelectedOption(option.getId());
                        option.setmSelected(true);
                        previousOption = option;
                    }
                    // A full rebind is needed because the earlier option's row is a different
                    // view, and its icon keeps showing a check until it is rebound.
                    notifyDataSetChanged();

                }
            });
        }
    }
}
