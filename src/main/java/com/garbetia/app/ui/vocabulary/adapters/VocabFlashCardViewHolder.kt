/*
 * Styles one flash-card row by writing the trimmed pair of words, choosing bold highlight or
 * regular fonts and colours from the triple's Boolean, and picking a dot divider drawable by row
 * position. The adapter passes the position and the last-row flag, and every call sets each of
 * these visual properties again, so a recycled view keeps nothing from its previous word. Over the
 * first four rows the colours run pink, purple, blue and indigo, and position four and beyond fall
 * back to pink.
 */
package com.garbetia.app.ui.vocabulary.adapters

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings

class VocabFlashCardViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    /**
     * word.first goes to langWord, word.second goes to engWord and word.third selects highlight
     * styling; flag marks the last row, which gets a divider drawable without the line.
     */
    fun bind(word: Triple<String, String, Boolean>,flag: Boolean, context: Context, pos: Int) {
        // Trimming strips surrounding whitespace before display, so an all-blank entry shows as
        // empty text.
        itemView.findViewById<TextView>(R.id.langWord).text = word.first.trim()
        itemView.findViewById<TextView>(R.id.engWord).text = word.second.trim()
        if (word.third){

            // The langWord font comes from the shared TYLanguageSettings instance, while engWord
            // always uses a bundled Sofia Pro font.
            itemView.findViewById<TextView>(R.id.langWord).typeface = TYLanguageSettings.sharedInstance.langBoldFont()
            itemView.findViewById<TextView>(R.id.engWord).typeface = ResourcesCompat.getFont(context, R.font.ty_sofia_pro_bold)
            itemView.findViewById<TextView>(R.id.langWord).setTextColor(ContextCompat.getColor(context, R.color.word_form_highlight_color))
            itemView.findViewById<TextView>(R.id.engWord).setTextColor(ContextCompat.getColor(context, R.color.word_form_highlight_color))

        } else {

            // Each branch sets both fonts and both colours, so a recycled view that was
            // highlighted goes back to regular styling.
            itemView.findViewById<TextView>(R.id.langWord).typeface = TYLanguageSettings.sharedInstance.langRegularFont()
            itemView.findViewById<TextView>(R.id.engWord).typeface = ResourcesCompat.getFont(context, R.font.ty_sofia_pro_regular)
            itemView.findViewById<TextView>(R.id.langWord).setTextColor(ContextCompat.getColor(context, R.color.flash_card_lang_row))
            itemView.findViewById<TextView>(R.id.engWord).setTextColor(ContextCompat.getColor(context, R.color.inf_title))
        }
        // Position decides the colour of the divider drawable, and flag decides between its
        // with-line and without-line variants.
        when(pos){
            0 -> {

                // Only the first row hides the separate dot view and every other branch shows it
                // again, so recycled views never keep a stale visibility.
                itemView.findViewById<ImageView>(R.id.dot).visibility = View.GONE
                // In a one-word list position 0 is also the last row, which gives
                // pink_dot_without_line.
                if (flag) {
                    itemView.findViewById<ImageView>(R.id.dividerWords).setImageDrawable(
                            ContextCompat.getDrawable(
                                    context,
                                    R.drawable.pink_dot_without_line
                            )
                    )

                } else {
                    itemView.findViewById<ImageView>(R.id.dividerWords).setImageDrawable(
                            ContextCompat.getDrawable(
                                    context,
                                    R.drawable.pink_dot_with_line
                            )
                    )


                }
            }
            // From the second row on, the colours are purple at 1, blue at 2 and indigo at 3, each
            // with or without the line according to flag.
            1 -> {
                itemView.findViewById<ImageView>(R.id.dot).visibility = View.VISIBLE
                if (flag) {
                    itemView.findViewById<ImageView>(R.id.dividerWords).setImageDrawable(
                            ContextCompat.getDrawable(
                                    context,
                                    R.drawable.purple_dot_without_line
                            )
                    )

                } else {
                    itemView.findViewById<ImageView>(R.id.dividerWords).setImageDrawable(
                            ContextCompat.getDrawable(
                                    context,
                                    R.drawable.purple_dot_with_line
                            )
                    )


                }
            }
            2 -> {
                itemView.findViewById<ImageView>(R.id.dot).visibility = View.VISIBLE
                if (flag) {
                    itemView.findViewById<ImageView>(R.id.dividerWords).setImageDrawable(
                            ContextCompat.getDrawable(
                                    context,
                                    R.drawable.blue_dot_without_line
                            )
                    )

                } else {
                    itemView.findViewById<ImageView>(R.id.dividerWords).setImageDrawable(
                            ContextCompat.getDrawable(
                                    context,
                                    R.drawable.blue_dot_with_line
                            )
                    )


                }
            }

            3 -> {
                itemView.findViewById<ImageView>(R.id.dot).visibility = View.VISIBLE
                if (flag) {
                    itemView.findViewById<ImageView>(R.id.dividerWords).setImageDrawable(
                            ContextCompat.getDrawable(
                                    context,
                                    R.drawable.indigo_dot_without_line
                            )
                    )

                } else {
                    itemView.findViewById<ImageView>(R.id.dividerWords).setImageDrawable(
                            ContextCompat.getDrawable(
                                    context,
                                    R.drawable.indigo_dot_with_line
                            )
                    )


                }
            }
            else -> {
                // Positions 4 and above reuse the pink drawables, so they look like row 0 except
                // that the dot is visible; position 4 in a five-word list gets
                // pink_dot_without_line.
                itemView.findViewById<ImageView>(R.id.dot).visibility = View.VISIBLE
                if (flag) {
                    itemView.findViewById<ImageView>(R.id.dividerWords).setImageDrawable(
                            ContextCompat.getDrawable(
                                    context,
                                    R.drawable.pink_dot_without_line
                            )
                    )

                } else {
                    itemView.findViewById<ImageView>(R.id.dividerWords).setImageDrawable(
                            ContextCompat.getDrawable(
                                    context,
                                    R.drawable.pink_dot_with_line
                            )
                    )


                }
            }
        }

    }
}
