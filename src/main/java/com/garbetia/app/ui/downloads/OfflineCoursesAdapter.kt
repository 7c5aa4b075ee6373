/*
 * Shows cached lessons as numbered rows, each with the lesson name, completion colouring and an
 * icon that appears only when the lesson's videoCacheStatus returns true. The adapter hands the
 * same two callbacks to every holder it binds. Tapping a name calls clickListener with that row's
 * lesson, and tapping the icon calls deleteVideosListener. The item count and each bind read
 * lessonList directly, so both reflect whatever list the var currently holds.
 */
package com.garbetia.app.ui.downloads

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Lesson

class OfflineCoursesAdapter(
    var lessonList: ArrayList<Lesson>,
    val context: Context,
    val clickListener: (Lesson) -> Unit,
    val deleteVideosListener: (Lesson) -> Unit
) : RecyclerView.Adapter<OfflineCoursesAdapter.ComponentsViewHolder>() {

    override fun getItemCount(): Int {
        return lessonList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComponentsViewHolder {
        return ComponentsViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_offline_course_components, parent, false))
    }

    override fun onBindViewHolder(holder: ComponentsViewHolder, position: Int) {
        // The position is passed through so that the row number follows list order.
        holder.bind(position, lessonList[position], context,clickListener, deleteVideosListener)
    }

    class ComponentsViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(
            position: Int,
            lesson: Lesson,
            context: Context,
            clickListener: (Lesson) -> Unit,
            deleteVideosListener: (Lesson) -> Unit
        ){

            // Numbering is one-based, so position 0 shows "1." and position 4 shows "5.".
            itemView.findViewById<TextView>(R.id.courseComponentSequence).text="${position+1}."
            itemView.findViewById<TextView>(R.id.courseComponentName).text="${lesson.localName}"

            // Completed lessons show their after-completion name and a highlight colour
            if(lesson.status.status==2){
                // The name is replaced only when the after-completion text is non-empty; otherwise
                // the localName set above stays.
                lesson.localAfterCompletionName?.let { afterCompletion ->
                    if(afterCompletion.toString().length>0){itemView.findViewById<TextView>(R.id.courseComponentName).text=afterCompletion}
                }
                itemView.findViewById<TextView>(R.id.courseComponentSequence).setTextColor(ContextCompat.getColor(context,R.color.side_menu_upper))
                itemView.findViewById<TextView>(R.id.courseComponentName)?.setTextColor(ContextCompat.getColor(context,R.color.side_menu_upper))
            }else{
                // Rows that are not completed are reset to black, because a recycled holder may
                // still carry the highlight from a completed lesson.
                itemView.findViewById<TextView>(R.id.courseComponentSequence)?.setTextColor(ContextCompat.getColor(context,R.color.black))
                itemView.findViewById<TextView>(R.id.courseComponentName)?.setTextColor(ContextCompat.getColor(context,R.color.black))
            }

            lesson.videoCacheStatus()
            // When the status is false the icon is set to GONE, so it takes no space and cannot
            // receive the delete tap.
            if(lesson.videoCacheStatus()){
                itemView.findViewById<ImageView>(R.id.imgLockIcon).visibility=View.VISIBLE
            }else
                itemView.findViewById<ImageView>(R.id.imgLockIcon).visibility=View.GONE

            // Listeners are reassigned on every bind so that a recycled row reports the lesson it
            // now shows, not an earlier one.
            itemView.findViewById<TextView>(R.id.courseComponentName)
                .setOnClickListener{ clickListener(lesson) }
            itemView.findViewById<ImageView>(R.id.imgLockIcon)
                .setOnClickListener{ deleteVideosListener(lesson) }
        }
    }
}
