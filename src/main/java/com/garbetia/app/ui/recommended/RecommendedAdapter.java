/*
 * Feeds a RecyclerView that draws a path of lessons: position 0 is a header row, and each later
 * position p shows the aggregate at index p-1, alternating odd and even layouts. getItemViewType
 * picks the layout from the position's parity, and onCreateViewHolder inflates it and records that
 * parity in the holder. onBindViewHolder hands the holder both its aggregate and the following
 * one. The holder's bind fills the lesson button, the optional bonus button and the two path
 * images, whose drawables depend on the unlock status of the bonus and of the next lesson. The
 * data list is held by reference and replaced as a whole by updateData.
 */
package com.garbetia.app.ui.recommended;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garbetia.app.R;
import com.garbetia.app.core.cache.models.AggregateLesson;
import com.garbetia.app.core.cache.models.Lesson;

import java.util.ArrayList;

/**
 * Activity and listener are fixed at construction; only the list can be swapped later.
 */
public class RecommendedAdapter extends RecyclerView.Adapter {

    /**
     * Activity used by every bind for fonts, colors, drawables and animations.
     */
    private Activity activity;
    /**
     * Backing list indexed by position minus one; the header row has no entry in it.
     */
    private ArrayList<AggregateLesson> dataSet;
    private int types;
    /**
     * Receives the lesson of whichever button is tapped in any row.
     */
    private LessonTableListener tableListener;

    /**
     * Row holder for one aggregate: a lesson button, an optional bonus button and two path images,
     * path1 carrying the lesson-to-bonus drawables and path2 the bonus-to-lesson ones.
     */
    public static class RecommendedViewHolder extends RecyclerView.ViewHolder{

        TextView txtLevel;
        ImageView highlight;
        TextView txtBonusLevelLabel;
        ImageView imgPath1;
        ImageView imgPath2;
        TextView txtBonusLevel;
        TextView txtLevelLabel;
        /**
         * Chooses between the odd and even drawable sets in the path helpers; set to match the
         * layout inflated for the row.
         */
        boolean isEven=true;

        public RecommendedViewHolder(@NonNull View itemView, boolean isEven) {
            super(itemView);

            txtLevel=itemView.findViewById(R.id.txt_lesson);
            highlight=itemView.findViewById(R.id.highlight);
            txtBonusLevelLabel=itemView.findViewById(R.id.txt_label_bonus);
            imgPath1=itemView.findViewById(R.id.path1);
            imgPath2=itemView.findViewById(R.id.path2);
            txtBonusLevel=itemView.findViewById(R.id.txt_bonus);
            txtLevelLabel=itemView.findViewById(R.id.txt_label_lesson);
            this.isEven=isEven;


        }

        /**
         * The four path helpers each swap one image's background between its completed and plain
         * drawable, picking the even or odd variant by isEven, so the path art matches the row's
         * layout.
         */
        void unlockBonusToLesson(Activity activity) {
            if (isEven) {
                imgPath2.setBackground(activity.getResources().getDrawable(R.drawable.completed_path_even_bonus_to_lesson));
            } else {
                imgPath2.setBackground(activity.getResources().getDrawable(R.drawable.completed_path_odd_bonus_to_lesson));
            }
        }

        void lockBonusToLesson(Activity activity) {
            if (isEven) {
                imgPath2.setBackground(activity.getResources().getDrawable(R.drawable.path_even_bonus_to_lesson));
            } else {
                imgPath2.setBackground(activity.getResources().getDrawable(R.drawable.path_odd_bonus_to_lesson));
            }
        }

        void unlockLessonToBonus(Activity activity) {
            if (isEven) {
                imgPath1.setBackground(activity.getResources().getDrawable(R.drawable.completed_path_even_lesson_to_bonus));
            } else {
                imgPath1.setBackground(activity.getResources().getDrawable(R.drawable.completed_path_odd_lesson_to_bonus));
            }
        }

        void lockLessonToBonus(Activity activity) {
            if (isEven) {
                imgPath1.setBackground(activity.getResources().getDrawable(R.drawable.path_even_lesson_to_bonus));
            } else {
                imgPath1.setBackground(activity.getResources().getDrawable(R.drawable.path_odd_lesson_to_bonus));
            }
        }

        /**
         * Despite its name, currentLevel is the next aggregate's lesson as passed by bind. path1
         * follows the bonus's unlock status, or the next lesson's when there is no bonus; path2
         * follows the next lesson's status. With no next lesson, path2 is hidden and path1 shows
         * only if a bonus exists, so the last row with a bonus shows a single segment toward it;
         * with neither, both are hidden but keep their space and their old backgrounds.
         */
        public void updatePath(Activity activity, Lesson currentLevel, Lesson currentBonus) {

            if (currentBonus != null) {
                if (currentBonus.getUnlockStatus()) {
                    unlockLessonToBonus(activity);
                } else {
                    lockLessonToBonus(activity);
                }
            } else {
                if (currentLevel != null) {
                    if (currentLevel.getUnlockStatus()) {
                        unlockLessonToBonus(activity);
                    } else {
                        lockLessonToBonus(activity);
                    }
                }
            }

            if (currentLevel != null) {
                if (currentLevel.getUnlockStatus()) {
                    unlockBonusToLesson(activity);
                } else {
                    lockBonusToLesson(activity);
                }

                imgPath2.setVisibility(View.VISIBLE);
                imgPath1.setVisibility(View.VISIBLE);

            } else {

                imgPath2.setVisibility(View.INVISIBLE);

                if (currentBonus == null) {

                    imgPath1.setVisibility(View.INVISIBLE);

                } else {
                    imgPath1.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Fills the row from currentAggregate; nextAggregate may be null and only feeds the path
         * images. Text, background, visibility and click listeners are reset on each call because
         * RecyclerView reuses holders across positions. currentLevel must be non-null, since its
         * short name is read unconditionally; the bonus may be null.
         */
        public void bind(Activity activity, AggregateLesson currentAggregate, AggregateLesson nextAggregate, LessonTableListener listener,  Boolean isUIEnabled, Boolean hideMidLabel) {

            Lesson currentLevel = currentAggregate.getLesson();
            Lesson currentBonus = currentAggregate.getBonusLesson();

            txtLevel.setTypeface(ResourcesCompat.getFont(activity, R.font.ty_sofia_pro_semi_bold));

            if(isUIEnabled){
                txtLevelLabel.setText(currentLevel.lessonDisplayName(activity));
                txtLevelLabel.setVisibility(View.VISIBLE);
            }else{
                txtLevelLabel.setVisibility(View.INVISIBLE);
            }

            if(hideMidLabel){
                txtBonusLevelLabel.setVisibility(View.INVISIBLE);
            }else{
                txtBonusLevelLabel.setVisibility(View.INVISIBLE);
            }

            // The highlight is removed on every bind, so a recycled row never keeps it.
            highlight.setVisibility(View.GONE);
            txtLevel.setText(currentLevel.shortDisplayName());

            txtLevel.setTextColor(activity.getResources().getColor(R.color.white));
            RelativeLayout.LayoutParams density =(RelativeLayout.LayoutParams) txtLevel.getLayoutParams();

            // isUIEnabled marks the current lesson with its own text color, background and fade
            // animation; onBindViewHolder always passes false, so rows from this adapter take the
            // star branch.
            if(isUIEnabled){

                txtLevel.setLayoutParams(density);
                txtLevel.setTextColor(activity.getResources().getColor(R.color.inf_title));
                txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.db_current_lesson_bg));
                txtLevel.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.alpha_lesson));
                
            } else if (currentLevel!=null && currentLevel.getStatus() != null && currentLevel.getStatus().getStars() != null) {
                // Stars are matched exactly in half steps from 0 to 3, e.g. 1.5 selects
                // recommended_15_star; a value off that grid such as 2.7, or a missing status or
                // star count, falls back to the zero-star background.
                if(currentLevel.getStatus().getStars() == 0) {
                    txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.recommended_0_star));
                }else if(currentLevel.getStatus().getStars() == 0.5) {
                    txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.recommended_05_star));
                }else if(currentLevel.getStatus().getStars() == 1) {
                    txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.recommended_1_star));
                }else if(currentLevel.getStatus().getStars() == 1.5) {
                    txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.recommended_15_star));
                }else if(currentLevel.getStatus().getStars() == 2) {
                    txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.recommended_2_star));
                }else if(currentLevel.getStatus().getStars() == 2.5) {
                    txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.recommended_25_star));
                }else if(currentLevel.getStatus().getStars() == 3) {
                    txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.recommended_3_star));
                }else{
                    txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.recommended_0_star));
                }
            }else{
                txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.recommended_0_star));
            }

            // The listener captures this bind's aggregate and replaces any listener from an
            // earlier position, so a tap reports the lesson currently shown.
            txtLevel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.lessonItemClicked(currentAggregate.getLesson());
                }
            });



            // A locked bonus shows no text, on the pitstop or locked background; an unlocked one
            // shows its short name, except pitstops, which stay blank on the pitstop background.
            if (currentBonus!=null) {
                if(!currentBonus.getUnlockStatus()){
                    txtBonusLevel.setText("");

                    if(currentBonus.isPitstop()){
                        txtBonusLevel.setBackground(activity.getResources().getDrawable(R.drawable.pitstop_bg));
                    }else{
                        txtBonusLevel.setBackground(activity.getResources().getDrawable(R.drawable.locked_bonus_bg));
                    }
                }else{
                    txtBonusLevel.setText(currentBonus.shortDisplayName());

                    if(currentBonus.isPitstop()){
                        txtBonusLevel.setText("");
                        txtBonusLevel.setBackground(activity.getResources().getDrawable(R.drawable.pitstop_bg));
                    }else{
                        txtBonusLevel.setBackground(activity.getResources().getDrawable(R.drawable.completed_bonus_bg));
                    }
                }
                
                txtBonusLevel.setVisibility(View.VISIBLE);
                txtBonusLevel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.lessonItemClicked(currentAggregate.getBonusLesson());
                    }
                });
            }   else {
                // Without a bonus the button is hidden but keeps its place in the layout.
                txtBonusLevel.setVisibility(View.INVISIBLE);
            }

            // The last row has no next aggregate, so nextLevel stays null and updatePath hides the
            // outgoing path.
            Lesson nextLevel=null;
            if(nextAggregate != null) nextLevel = nextAggregate.getLesson();
            updatePath(activity, nextLevel, currentBonus);



        }


    }

    /**
     * Header row shown at position 0; it binds no data.
     */
    public static class LessonBeginViewHolder extends RecyclerView.ViewHolder{

        public LessonBeginViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }

    public RecommendedAdapter(ArrayList<AggregateLesson> list, Activity activity, LessonTableListener tableListener){
        this.activity=activity;
        this.dataSet= list;
        this.tableListener=tableListener;
    }

    /**
     * Swaps in a new list reference without notifying the RecyclerView, so the caller has to
     * trigger a refresh before the rows change.
     */
    public void updateData(ArrayList<AggregateLesson> data){
        this.dataSet=data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = null;

        // The view types come from getItemViewType: 3 is the header, 1 the odd layout and 2 the
        // even layout, and the boolean given to the holder mirrors that choice.
        switch (viewType)
        {
            case 3:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lesson_begin, parent, false);
                return new LessonBeginViewHolder(convertView);

            case 1:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_odd_lesson, parent, false);
                return new RecommendedViewHolder(convertView, false);

            case 2 :
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_even_lesson, parent, false);
                return new RecommendedViewHolder(convertView, true);

        }
        return null;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the header and is skipped. Position p binds dataSet[p-1] with dataSet[p]
        // as its successor when p is below the size; e.g. with 3 items, position 3 binds index 2
        // and gets no successor. The cast relies on every non-zero position having the odd or even
        // view type.
        if(position != 0){
            AggregateLesson agg = dataSet.get(position-1);
            AggregateLesson nextAgg = null;
            if(position<dataSet.size()) nextAgg = dataSet.get(position);
            ((RecommendedViewHolder) holder).bind(activity, agg, nextAgg, tableListener,false, false);
        }

    }

    @Override
    public int getItemViewType(int position) {
        int itemType = -1;
        // position 0 is the lesson-begin header; lessons alternate odd/even layouts after it
        if(position==0){
            return 3;
        }else if(position%2 == 1){
            itemType = 1;
        } else  if(position%2 == 0){
            itemType = 2;
        }

        return itemType;
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still yields one item.
        return dataSet.size()+1;
    }
}
