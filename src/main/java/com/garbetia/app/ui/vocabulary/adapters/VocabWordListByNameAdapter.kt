/*
 * Lists lessons by details.localName and details.eName and opens a lesson dialog when a row is
 * tapped. At tap time each row's click handler reads its lesson from the row's tag, logs the tap
 * through CleverTapEvents, and chooses a recreate dialog or a plain lesson dialog by the lesson's
 * status code.
 */
package com.garbetia.app.ui.vocabulary.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.clevertap.CleverTapEvents
import com.garbetia.app.ui.lesson.LessonDialog
import com.garbetia.app.ui.lesson.LessonRecreateDialog
import com.garbetia.app.ui.vocabulary.VocabularyDetailActivity

class VocabWordListByNameAdapter(
        var wordListByNameList: List<Lesson>,
        val context: Context
) : RecyclerView.Adapter<VocabWordListByNameAdapter.ListViewHolder>() {
    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        holder.bind(wordListByNameList[position], context)
    }

    override fun getItemCount(): Int {
        return wordListByNameList.size
    }

    /**
     * Every row uses the same layout, so the second argument plays no part in inflation.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ListViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.vocab_word_by_name_list_item, parent, false)
        return ListViewHolder(view)
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(wordByName: Lesson, context: Context) {
            val langSearchText: TextView = itemView.findViewById(R.id.lang_search_text)
            val searchText: TextView = itemView.findViewById(R.id.search_text)

            val mainLayout: RelativeLayout = itemView.findViewById(R.id.main_view)

            // Storing the lesson in the tag lets the listener fetch whichever lesson is bound to
            // this row at the moment of the tap.
            mainLayout.tag = wordByName

            mainLayout.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    val lesson = mainLayout.tag as Lesson
                    // The adapter's context must be a VocabularyDetailActivity, because any other
                    // context throws ClassCastException on tap.
                    val activity = context as VocabularyDetailActivity
                    CleverTapEvents.sharedInstance.tapALesson(lesson)
                    // Status codes 1 and 2 open LessonRecreateDialog and any other value opens
                    // LessonDialog; both are created with true and shown at once under the same
                    // fragment tag.
                    if (lesson.status.status == 2 || lesson.status.status == 1) {
                        LessonRecreateDialog.newInstance(lesson, true)
                                .showNow(activity.supportFragmentManager, "lessonDialog")
                    } else {
                        LessonDialog.newInstance(lesson, true)
                                .showNow(activity.supportFragmentManager, "lessonDialog")
                    }
                }

            })

            // details must be non-null for every lesson, otherwise binding throws
            // NullPointerException.
            langSearchText.text = wordByName.details!!.localName
            searchText.text = wordByName.details!!.eName
        }
    }
}
