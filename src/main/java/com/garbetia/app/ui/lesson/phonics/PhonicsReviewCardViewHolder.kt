/*
 * Fills one row of the phonics review word list from cached card data. bindSound and bind follow
 * the same path: they put the card's words into the engWord text, one per line, through
 * getStringFromArray, and set the fonts. They then choose the dot and divider images from the
 * row's position and whether it is the last row. bindSound shows the sound's letters as text and
 * hides the picture. bind hides the language text, shows the picture and plays the card's sound
 * when the picture is tapped. bindSilentLetter turns a word into HTML so that one letter is
 * colored.
 */
package com.garbetia.app.ui.lesson.phonics

import android.content.Context
import android.net.Uri
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.LetterCardWords
import com.garbetia.app.core.cache.models.SoundCardWords
import com.garbetia.app.utility.audio.TYAudioPlayer

/**
 * Nothing is cached between calls: each bind looks its views up again with findViewById, and a
 * recycled row keeps whatever the previous bind set until it is overwritten.
 */
class PhonicsReviewCardViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * char must hold exactly one character, because single() throws on an empty or longer string.
     * Example: string "knee" with char "k" gives the k wrapped in a font tag, followed by plain
     * "nee".
     */
    fun bindSilentLetter(string: String, context: Context, position: Int, char: String) {
        var updatedStr = ""
        var i = 0;
        var isRedTextAdded = false

        // Only the first occurrence of the letter is highlighted in red
        while (i < string.length) {
            // The match is exact and case-sensitive, so a capital K in the word does not match a
            // char of "k".
            if (string[i] == char.single()) {
                if (!isRedTextAdded) {
                    updatedStr += "<font color='#EE0000'>" + string[i] + "</font>"
                    isRedTextAdded = true
                } else {
                    // Later matches are appended plain: for "little" with "t", only the first t is
                    // colored.
                    updatedStr += string[i]
                }
            } else {
                updatedStr += string[i]
            }
            i++
        }

        val silentLetter = itemView.findViewById<TextView>(R.id.silentLetterName)
        // The word is inserted without escaping, so it should hold plain letters; a < or & in it
        // would be parsed as markup by Html.fromHtml.
        silentLetter.text = Html.fromHtml(updatedStr)
    }

    fun bindSound(
        soundWord: SoundCardWords,
        isLast: Boolean,
        context: Context,
        position: Int
    ) {
        itemView.findViewById<TextView>(R.id.langWord).text = (soundWord.letters)
        itemView.findViewById<ImageView>(R.id.imgPhonics).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.engWord).text = getStringFromArray(soundWord.words)
        itemView.findViewById<TextView>(R.id.langWord).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        itemView.findViewById<TextView>(R.id.engWord).typeface =
            ResourcesCompat.getFont(context, R.font.ty_sofia_pro_regular)
        // Only rows after the first show the dot. The divider choice is the same in both branches:
        // the last row gets the image without a line, so the connecting line stops at the final
        // word.
        if (position != 0) {
            itemView.findViewById<ImageView>(R.id.dot).visibility = View.VISIBLE
            if (isLast) {
                itemView.findViewById<ImageView>(R.id.dividerWords)
                    .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pink_dot_without_line))
            } else {
                itemView.findViewById<ImageView>(R.id.dividerWords)
                    .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pink_dot_with_line))
            }
        } else {
            itemView.findViewById<ImageView>(R.id.dot).visibility = View.GONE
            if (isLast) {
                itemView.findViewById<ImageView>(R.id.dividerWords)
                    .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pink_dot_without_line))
            } else {
                itemView.findViewById<ImageView>(R.id.dividerWords)
                    .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pink_dot_with_line))
            }
        }
    }

    fun bind(
        letterWord: LetterCardWords,
        isLast: Boolean,
        context: FragmentActivity,
        position: Int
    ) {
        // INVISIBLE rather than GONE keeps the text's space in the layout while the picture takes
        // its place.
        itemView.findViewById<TextView>(R.id.langWord).visibility = (View.INVISIBLE)
        itemView.findViewById<ImageView>(R.id.imgPhonics).visibility = (View.VISIBLE)
        itemView.findViewById<TextView>(R.id.engWord).text =
            getStringFromArray(letterWord.words)
        itemView.findViewById<TextView>(R.id.langWord).typeface =
            TYLanguageSettings.sharedInstance.langRegularFont()
        itemView.findViewById<TextView>(R.id.engWord).typeface =
            ResourcesCompat.getFont(context, R.font.ty_sofia_pro_regular)

        // Each tap builds a one-item list from the card's sound string and passes it to a new
        // TYAudioPlayer with empty callbacks. The player is not stored, so every tap creates its
        // own player.
        itemView.findViewById<ImageView>(R.id.imgPhonics).setOnClickListener {
            val audioList: ArrayList<Uri> = ArrayList()
            audioList.add(Uri.parse(letterWord.sound))
            TYAudioPlayer(audioList, context, {}, {})
        }

        // Same rule as in bindSound: position only toggles the dot, and isLast only picks the
        // divider image.
        if (position != 0) {
            itemView.findViewById<ImageView>(R.id.dot).visibility = View.VISIBLE
            if (isLast) {
                itemView.findViewById<ImageView>(R.id.dividerWords)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.pink_dot_without_line
                        )
                    )
            } else {
                itemView.findViewById<ImageView>(R.id.dividerWords)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.pink_dot_with_line
                        )
                    )
            }
        } else {
            itemView.findViewById<ImageView>(R.id.dot).visibility = View.GONE
            if (isLast) {
                itemView.findViewById<ImageView>(R.id.dividerWords)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.pink_dot_without_line
                        )
                    )
            } else {
                itemView.findViewById<ImageView>(R.id.dividerWords)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.pink_dot_with_line
                        )
                    )
            }
        }
    }

    /**
     * Puts a newline between items but none after the last. Example: [cat, hat, mat] gives
     * "cat\nhat\nmat", and an empty list gives an empty string.
     */
    private fun getStringFromArray(wordList: ArrayList<String>): String {
        var words = ""
        for ((index, eWords) in wordList.withIndex()) {
            if (index < wordList.size - 1)
                words += eWords + ("\n")
            else
                words += eWords
        }
        return words
    }
}
