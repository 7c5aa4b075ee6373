package com.garbetia.app.utility;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.garbetia.app.R;
import com.garbetia.app.core.cache.models.Question;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

/**
 * Builds the text views of a sentence, a word or its letters, with empty views for the blanks.
 * Sizes are in dp. Every generated view is handed to the caller in display order, so positions
 * line up with the question's blank indices.
 */
public class BlanksGenerator
{
    /** Tag of a view that shows a fixed word of the question text. */
    public static final String TAG_WORD = "word";
    /** Tag of an empty view the user fills. */
    public static final String TAG_BLANK = "blank";
    /** Tag of a word swallowed by the clump blank before it; it is never shown or filled. */
    public static final String TAG_CLUMP = "clump";

    private int textSize = 8;
    private int margin = 5;
    private int padding = 5;
    private boolean addUnderScoreImage = true;
    private boolean enableBackground = true;

    public int getTextSize() { return textSize; }
    public void setTextSize(int textSize) { this.textSize = textSize; }

    public int getMargin() { return margin; }
    public void setMargin(int margin) { this.margin = margin; }

    public int getPadding() { return padding; }
    public void setPadding(int padding) { this.padding = padding; }

    public boolean getAddUnderScoreImage() { return addUnderScoreImage; }
    public void setAddUnderScoreImage(boolean addUnderScoreImage) { this.addUnderScoreImage = addUnderScoreImage; }

    /** When enabled, empty blanks get the rounded blank background. */
    public void setEnableBackground(Boolean enableBackground) { this.enableBackground = enableBackground; }

    /**
     * True for the hidden views of words that belong to a clump. The first word of a clump is a
     * normal blank.
     */
    public static boolean isClump(TextView textView)
    {
        return TAG_CLUMP.equals(textView.getTag());
    }

    /** A single centred text view with this generator's size, padding and margin. */
    public TextView generateTextView(String text, Activity activity)
    {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(dp(activity, textSize));
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(ResourcesCompat.getFont(activity, R.font.ty_sofia_pro_regular));
        int paddingPx = dp(activity, padding);
        textView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginPx = dp(activity, margin);
        params.setMargins(marginPx, 0, marginPx, 0);
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * Generates blanksCount empty blanks, one per word of the answer, in answer order.
     */
    public void generateTextViewsWords(Question question, int blanksCount, Activity activity,
                                       Function1<TextView, Unit> onBlankClicked,
                                       Function1<TextView, Unit> onTextViewGenerated)
    {
        for (int i = 0; i < blanksCount; i++)
        {
            onTextViewGenerated.invoke(generateBlank(activity, onBlankClicked));
        }
    }

    /**
     * Generates one view per word of the question text (split on single spaces). Words at the
     * blanked positions become blanks, numbered 0, 1, ... in order; a clump counts as one blank
     * at its first position, and its other words become hidden clump views. For example "I am
     * very happy" with blanked [1,2,3] and clumps [2,3] gives "I", blank 0, blank 1 and a clump.
     */
    public void generateTextViewsWordsWithQuestionText(Question question, Activity activity,
                                                       Function1<TextView, Unit> onBlankClicked,
                                                       Function4<TextView, String, Boolean, Integer, Unit> onTextViewGenerated)
    {
        List<Integer> blanks = question.blankedWordsArray();
        List<Integer> clumps = question.clumpBlanksArray();
        List<Integer> hiddenClumps = clumps.size() > 1 ? clumps.subList(1, clumps.size()) : clumps.subList(0, 0);
        String[] words = question.question(0).getQuestionText().split(" ");

        int blankIndex = 0;
        for (int index = 0; index < words.length; index++)
        {
            if (hiddenClumps.contains(index))
            {
                TextView textView = generateTextView("", activity);
                textView.setTag(TAG_CLUMP);
                onTextViewGenerated.invoke(textView, TAG_CLUMP, false, -1);
            }
            else if (blanks.contains(index))
            {
                TextView textView = generateBlank(activity, onBlankClicked);
                onTextViewGenerated.invoke(textView, TAG_BLANK, true, blankIndex);
                blankIndex++;
            }
            else
            {
                TextView textView = generateTextView(words[index], activity);
                textView.setTag(TAG_WORD);
                onTextViewGenerated.invoke(textView, TAG_WORD, false, -1);
            }
        }
    }

    /**
     * Generates one empty blank per blanked letter, in order, with that letter's position in the
     * question text.
     */
    public void generateTextViewsLetters(Question question, Activity activity,
                                         Function1<TextView, Unit> onBlankClicked,
                                         Function2<TextView, Integer, Unit> onTextViewGenerated)
    {
        for (Integer letterIndex : question.blankedLettersArray())
        {
            onTextViewGenerated.invoke(generateBlank(activity, onBlankClicked), letterIndex);
        }
    }

    private TextView generateBlank(Activity activity, final Function1<TextView, Unit> onBlankClicked)
    {
        final TextView textView = generateTextView("", activity);
        textView.setTag(TAG_BLANK);
        textView.setMinWidth(dp(activity, 40));
        if (addUnderScoreImage)
        {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.question_under_score);
        }
        if (enableBackground)
        {
            textView.setBackground(ContextCompat.getDrawable(activity, R.drawable.blanks_rounded_chat));
        }
        textView.setOnClickListener(v -> onBlankClicked.invoke(textView));
        return textView;
    }

    private static int dp(Activity activity, int sizeInDp)
    {
        return (int) (sizeInDp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
