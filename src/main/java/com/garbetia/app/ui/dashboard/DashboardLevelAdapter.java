/*
 * Lays out lessons as a scrolling path: a fixed header row followed by one row per
 * AggregateLesson, with rows alternating between odd and even layouts so the path zig-zags. The
 * adapter shifts every list index by one to make room for the header, then hands each row its own
 * entry and the entry after it. DashboardViewHolder.bind uses those two entries to pick
 * backgrounds, sizes, margins and labels for the main and bonus lesson circles. Finally it calls
 * updatePath, which colours the two connector images between circles. Clicks on either circle go
 * to the shared LessonTableListener.
 */
package com.garbetia.app.ui.dashboard;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import com.garbetia.app.core.cache.models.Module;

import java.util.ArrayList;

/**
 * Adapter positions run from 0 to dataSet.size(). Position 0 is the header, and position p (p ≥ 1)
 * shows dataSet.get(p - 1).
 */
public class DashboardLevelAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList<AggregateLesson> dataSet;
    private int types;
    private LessonTableListener tableListener;
    /**
     * Stored already shifted by one so it can be compared directly with adapter positions. A
     * caller index of 0 becomes 1, which is the first lesson row.
     */
    private int currentUnlockPosition;
    private int currentUnlockBonusPosition;
    private ArrayList<String> highLightLessons;
    /**
     * Compared against each main lesson's shortDisplayName to decide where the celebration image
     * appears.
     */
    private String lastLesson;


    /**
     * Both unlock indexes are list indexes from the caller and get the same +1 header shift that
     * updateData applies.
     */
    public DashboardLevelAdapter(ArrayList<AggregateLesson> dataSet, Activity activity, LessonTableListener listener, int currentUnlockPosition, int currentUnlockBonusPosition, ArrayList<String> highLightLessons, String lastLesson) {
        this.activity = activity;
        this.dataSet = dataSet;
        this.tableListener = listener;
        this.currentUnlockPosition = currentUnlockPosition + 1;
        this.currentUnlockBonusPosition = currentUnlockBonusPosition + 1;
        this.highLightLessons = highLightLessons;
        this.lastLesson = lastLesson;
    }

    /**
     * Only replaces the list and the two unlock indexes; highlight lessons and lastLesson keep
     * their constructor values. Nothing here notifies the RecyclerView, so the caller has to
     * trigger a refresh for the new data to show.
     */
    public void updateData(ArrayList<AggregateLesson> dataSet, int currentUnlockPosition, int currentUnlockBonusPosition){
        this.dataSet = dataSet;
        this.currentUnlockPosition = currentUnlockPosition+1;
        this.currentUnlockBonusPosition = currentUnlockBonusPosition+1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;

        // Type 1 builds an odd holder (isEven false) and type 2 an even holder (isEven true). That
        // flag stays fixed for the holder's life, because RecyclerView only reuses a holder for
        // positions of the same view type.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_odd_lesson, parent, false);
                viewHolder = new DashboardViewHolder(view, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_even_lesson, parent, false);
                viewHolder = new DashboardViewHolder(view, true);
                break;
            // Type 3 is the header row. It gets a bare holder that is never bound.
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lesson_begin, parent, false);
                viewHolder = new LessonBeginViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header has no data; returning here also keeps the cast below away from
        // LessonBeginViewHolder.
        if(position==0)
            return;
        AggregateLesson aggregateLesson = dataSet.get(position-1);
        AggregateLesson nextLevel = null;
        // The last row (position == dataSet.size()) has no following entry, so nextLevel stays
        // null there. updatePath then hides the connectors that would lead onward. For a list of
        // 3, position 3 shows dataSet[2] with nextLevel null.
        if(position<dataSet.size())
            nextLevel = dataSet.get(position);

        boolean isCurrentLevel = false;

        // Both flags compare against the header-shifted indexes. A caller unlock index of 2 marks
        // position 3, which shows dataSet[2].
        if(currentUnlockPosition==position)
            isCurrentLevel = true;
        boolean isCurrentUnlockedBonus = false;
        // Every position from 1 upward maps to type 1 or 2, and both types create a
        // DashboardViewHolder, so the cast below matches for all non-header rows.
        if(currentUnlockBonusPosition == position)
            isCurrentUnlockedBonus = true;
        ((DashboardViewHolder)holder).bind(activity, aggregateLesson,nextLevel, tableListener, isCurrentLevel, isCurrentUnlockedBonus, highLightLessons, lastLesson);

    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 3. Odd positions get type 1 and even positions get type 2, so
        // position 1 uses the odd layout, position 2 the even one, and so on.
        if(position==0){
            return 3;
        }
        if(position%2==1)
            return 1;
        if(position%2==0)
            return 2;
        // Only reachable for a negative position, since position % 2 is otherwise 0 or 1.
        return -1;
    }

    @Override
    public int getItemCount() {
        // The extra item is the header row.
        return dataSet.size()+1;
    }

    public static class DashboardViewHolder extends RecyclerView.ViewHolder{

        TextView txtLevel, txtBonusLevel, txtLevelLabel, txtBonusLevelLabel, partialUnlockedText;
        /**
         * imgPath1 is the connector from the main circle to the bonus circle; imgPath2 runs from
         * the bonus circle to the next row.
         */
        ImageView highlight, imgPath1, imgPath2, partialUnlocked,celeb_view;
        /**
         * Chooses between the even and odd drawable variants for the connectors and between the
         * two margin rules in bind.
         */
        boolean isEven = true;


        /**
         * Views are looked up once per holder and reused across binds, so bind must reset every
         * property it changes on one branch.
         */
        public DashboardViewHolder(@NonNull View itemView, boolean isEven) {
            super(itemView);
            txtLevel = itemView.findViewById(R.id.txt_lesson);
            highlight = itemView.findViewById(R.id.highlight);
            txtBonusLevelLabel = itemView.findViewById(R.id.txt_label_bonus);
            imgPath1 = itemView.findViewById(R.id.path1);
            imgPath2 = itemView.findViewById(R.id.path2);
            txtBonusLevel = itemView.findViewById(R.id.txt_bonus);
            txtLevelLabel = itemView.findViewById(R.id.txt_label_lesson);
            partialUnlocked = itemView.findViewById(R.id.partial_unlocked);
            partialUnlockedText = itemView.findViewById(R.id.partial_unlocked_text);
            celeb_view = itemView.findViewById(R.id.celebration_img);
            this.isEven = isEven;
        }

        /**
         * Each of these four helpers only swaps the background drawable of one connector, choosing
         * the even or odd variant. Visibility is set by updatePath.
         */
        void unlockBonusToLesson(Activity activity){
            if(isEven)
                imgPath2.setBackground(activity.getResources().getDrawable(R.drawable.completed_path_even_bonus_to_lesson));
            else
                imgPath2.setBackground(activity.getResources().getDrawable(R.drawable.completed_path_odd_bonus_to_lesson));
        }

        void lockBonusToLesson(Activity activity){
            if(isEven)
                imgPath2.setBackground(activity.getResources().getDrawable(R.drawable.path_even_bonus_to_lesson));
            else
                imgPath2.setBackground(activity.getResources().getDrawable(R.drawable.path_odd_bonus_to_lesson));
        }

        void unlockLessonToBonus(Activity activity){
            if(isEven)
                imgPath1.setBackground(activity.getResources().getDrawable(R.drawable.completed_path_even_lesson_to_bonus));
            else
                imgPath1.setBackground(activity.getResources().getDrawable(R.drawable.completed_path_odd_lesson_to_bonus));
        }

        void lockLessonToBonus(Activity activity){
            if(isEven)
                imgPath1.setBackground(activity.getResources().getDrawable(R.drawable.path_even_lesson_to_bonus));
            else
                imgPath1.setBackground(activity.getResources().getDrawable(R.drawable.path_odd_lesson_to_bonus));
        }


        /**
         * bind passes the next row's main lesson as currentLesson and this row's bonus lesson as
         * nextLesson. imgPath1 follows nextLesson's unlock state when it exists and
         * currentLesson's otherwise; imgPath2 follows currentLesson. For the last row with an
         * unlocked bonus, imgPath1 shows the completed drawable and imgPath2 is hidden.
         */
        public void updatePath(Activity activity, Lesson currentLesson, Lesson nextLesson){
            if(nextLesson!=null){
                if(nextLesson.getUnlockStatus())
                    unlockLessonToBonus(activity);
                else
                    lockLessonToBonus(activity);
            }
            else{
                // Without the second argument, imgPath1's colour falls back to the first
                // argument's unlock state. If both are null, the drawable is left as the recycled
                // holder had it but the view is hidden below.
                if(currentLesson!=null){
                    if(currentLesson.getUnlockStatus()){
                        unlockLessonToBonus(activity);
                    }
                    else{
                        lockLessonToBonus(activity);
                    }
                }
            }
            if(currentLesson!=null){
                if(currentLesson.getUnlockStatus())
                    unlockBonusToLesson(activity);
                else
                    lockBonusToLesson(activity);
                // With a lesson ahead, both connectors are shown, even when imgPath1 got its
                // colour from that lesson rather than from a bonus.
                imgPath2.setVisibility(View.VISIBLE);
                imgPath1.setVisibility(View.VISIBLE);
            }
            else{
                // No lesson ahead means nothing for imgPath2 to lead to. imgPath1 stays visible
                // only if there is a second-argument lesson to connect to.
                imgPath2.setVisibility(View.INVISIBLE);
                if(nextLesson==null){
                    imgPath1.setVisibility(View.INVISIBLE);
                } else {
                    imgPath1.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Sets every view in the row from scratch, because recycled holders still carry the
         * previous row's state. The order matters: later background calls overwrite earlier ones
         * within the same branch.
         */
        public void bind(Activity activity,AggregateLesson aggregateLesson, AggregateLesson nextLevel, LessonTableListener tableListener,
                         Boolean isCurrentLesson, Boolean isCurrentBonusLesson, ArrayList<String> highLightLessons, String lastLesson){

            Lesson mainLesson = aggregateLesson.getLesson();
            Lesson bonusLesson = aggregateLesson.getBonusLesson();
            txtLevel.setTypeface(ResourcesCompat.getFont(activity, R.font.ty_sofia_pro_semi_bold));
            // A holder that last showed the current lesson still carries its pulsing animation;
            // clearing it here stops that animation from appearing on another row.
            txtLevel.clearAnimation();

            // Only the current lesson row shows the long display name above the circle.
            if(isCurrentLesson){
                txtLevelLabel.setText(mainLesson.lessonDisplayName(activity));
                txtLevelLabel.setVisibility(View.VISIBLE);
            }
            else
                txtLevelLabel.setVisibility(View.INVISIBLE);

            // Both branches hide the bonus label, so it ends up invisible for every row.
            if(isCurrentBonusLesson)
                txtBonusLevelLabel.setVisibility(View.INVISIBLE);
            else
                txtBonusLevelLabel.setVisibility(View.INVISIBLE);

            // The highlight view is hidden on every bind.
            highlight.setVisibility(View.GONE);

            // Locked main lesson: the text is cleared and the circle is sized and placed like a
            // finished, non-current lesson.
            if(!mainLesson.getUnlockStatus()){
                txtLevel.setText("");
                if(mainLesson.getModule().equalsIgnoreCase(Module.VOCABULARY.getLessonType()))
                    txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.locked_vocab_lesson_bg));
                else if(mainLesson.getModule().equalsIgnoreCase(Module.GRAMMAR.getLessonType()))
                    txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.locked_grammar_lesson_bg));
                else if(mainLesson.getModule().equalsIgnoreCase(Module.PHONICS.getLessonType()))
                    txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.locked_phonics_lesson_bg));
                else
                    txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.locked_lesson_bg));

                // This replaces whichever module-specific background was chosen just above, so
                // every locked lesson shows the new_lock drawable.
                txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.new_lock));

                // The cast requires txt_lesson to sit directly in a RelativeLayout in both the odd
                // and even layouts; otherwise it throws ClassCastException.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtLevel.getLayoutParams();

                final float scale = activity.getResources().getDisplayMetrics().density;
                // Converts dp to pixels with round-to-nearest by adding 0.5 before truncating. At
                // density 1.5, 61 dp gives 91.5 + 0.5 = 92 px; at density 2.0, 50 dp gives 100 px.
                int pixels = (int) (61 * scale + 0.5f);
                layoutParams.width = pixels ;

                int pixels1= (int) (50 * scale + 0.5f);
                layoutParams.height = pixels1;

                // Even rows only ever set the start margin and odd rows only the end margin.
                // Because a holder's parity never changes, each bind overwrites the same margin it
                // set last time.
                if(isEven){
                    int pixels2= (int) (0 * scale + 0.5f);
                    layoutParams.setMarginStart(pixels2);
                }
                else{
                    int pixels3= (int) (20 * scale + 0.5f);
                    layoutParams.setMarginEnd(pixels3);
                }

                txtLevel.setLayoutParams(layoutParams);
                // Hides the partial-unlock overlay, which an earlier bind of this holder may have
                // shown.
                partialUnlocked.setVisibility(View.GONE);
                partialUnlockedText.setVisibility(View.GONE);
            }
            else{
                // Unlocked lessons start with white short-name text; the current-lesson branch
                // then switches the colour.
                txtLevel.setText(mainLesson.shortDisplayName());
                txtLevel.setTextColor(activity.getResources().getColor(R.color.white));
                partialUnlocked.setVisibility(View.GONE);
                partialUnlockedText.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtLevel.getLayoutParams();

                // The current lesson is drawn as a 50×50 dp square rather than 61×50 dp, with its
                // own background and margins (6 dp start or 25 dp end).
                if(isCurrentLesson){
                    final float scale = activity.getResources().getDisplayMetrics().density;
                    int pixels = (int) (50 * scale + 0.5f);
                    layoutParams.width = pixels ;
                    layoutParams.height = pixels;

                    txtLevel.setTextColor(activity.getResources().getColor(R.color.inf_title));
                    txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.db_current_lesson_bg));

                    // The alpha_lesson animation marks the current lesson. It is cleared at the
                    // top of bind on the next rebind of this holder.
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.alpha_lesson);
                    txtLevel.setAnimation(animation);

                    if(isEven){
                        int pixels2= (int) (6 * scale + 0.5f);
                        layoutParams.setMarginStart(pixels2);
                    }
                    else{
                        int pixels3= (int) (25 * scale + 0.5f);
                        layoutParams.setMarginEnd(pixels3);
                    }

                    txtLevel.setLayoutParams(layoutParams);

                    partialUnlocked.setVisibility(View.GONE);
                    partialUnlockedText.setVisibility(View.GONE);
                }
                else{
                    // Non-current unlocked lessons reuse the locked sizing: 61×50 dp, with a 0 dp
                    // start margin on even rows or a 20 dp end margin on odd rows.
                    final float scale = activity.getResources().getDisplayMetrics().density;
                    int pixels = (int) (61 * scale + 0.5f);
                    layoutParams.width = pixels ;

                    int pixels1= (int) (50 * scale + 0.5f);
                    layoutParams.height = pixels1;

                    if(isEven){
                        int pixels2= (int) (0 * scale + 0.5f);
                        layoutParams.setMarginStart(pixels2);
                    }
                    else{
                        int pixels3= (int) (20 * scale + 0.5f);
                        layoutParams.setMarginEnd(pixels3);
                    }

                    txtLevel.setLayoutParams(layoutParams);

                    // Star counts are matched exactly in half steps from 0.0 to 3.0. A null count,
                    // or any value between those steps such as 1.2, falls back to the zero-star
                    // drawable.
                    if(mainLesson.getStatus().getStars()!=null){
                        if(mainLesson.getStatus().getStars()==0.0)
                            txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.recommended_0_star));
                        else if(mainLesson.getStatus().getStars()==0.5)
                            txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.recommended_05_star));
                        else if(mainLesson.getStatus().getStars()==1.0)
                            txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.recommended_1_star));
                        else if(mainLesson.getStatus().getStars()==1.5)
                            txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.recommended_15_star));
                        else if(mainLesson.getStatus().getStars()==2.0)
                            txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.recommended_2_star));
                        else if(mainLesson.getStatus().getStars()==2.5)
                            txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.recommended_25_star));
                        else if(mainLesson.getStatus().getStars()==3.0)
                            txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.recommended_3_star));
                        else
                            txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.recommended_0_star));
                    }
                    else{
                        txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.recommended_0_star));
                    }

                    // Any status other than 2 replaces the star background with the empty
                    // drawable. It also shows the partial-unlock overlay with the short name and
                    // clears the circle's own text, so stars only remain visible at status 2.
                    if(mainLesson.getStatus().getStatus()!=2){
                        txtLevel.setBackground(activity.getResources().getDrawable(R.drawable.empty));
                        partialUnlocked.setVisibility(View.VISIBLE);
                        partialUnlockedText.setVisibility(View.VISIBLE);
                        partialUnlockedText.setText(mainLesson.shortDisplayName());
                        txtLevel.setText("");
                    }
                    else{
                        partialUnlocked.setVisibility(View.GONE);
                        partialUnlockedText.setVisibility(View.GONE);
                    }
                }
            }
            // The listener is replaced on each bind so a recycled view reports the lesson it now
            // shows. It is attached whether or not the lesson is unlocked.
            txtLevel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tableListener.lessonItemClicked(aggregateLesson.getLesson());
                }
            });

            // Rows without a bonus lesson hide the bonus circle; they do not clear its click
            // listener.
            if(bonusLesson!=null){
                if(!bonusLesson.getUnlockStatus()){
                    txtBonusLevel.setText("");
                    // Pitstop bonuses ignore the unlock state for their background: status 2 picks
                    // pitstop_complete and anything else pitstop_bg.
                    if(bonusLesson.isPitstop()){
                        if(bonusLesson.getStatus().getStatus()==2)
                            txtBonusLevel.setBackground(activity.getResources().getDrawable(R.drawable.pitstop_complete));
                        else
                            txtBonusLevel.setBackground(activity.getResources().getDrawable(R.drawable.pitstop_bg));
                    }
                    else
                        txtBonusLevel.setBackground(activity.getResources().getDrawable(R.drawable.locked_bonus_bg));
                }
                else{
                    // Unlocked bonuses show their short name, except pitstops, which clear it
                    // again just below.
                    txtBonusLevel.setText(bonusLesson.shortDisplayName());
                    if(bonusLesson.isPitstop()){
                        txtBonusLevel.setText("");
                        if(bonusLesson.getStatus().getStatus()==2)
                            txtBonusLevel.setBackground(activity.getResources().getDrawable(R.drawable.pitstop_complete));
                        else
                            txtBonusLevel.setBackground(activity.getResources().getDrawable(R.drawable.pitstop_bg));
                    }
                    else
                        txtBonusLevel.setBackground(activity.getResources().getDrawable(R.drawable.completed_bonus_bg));

                }
                txtBonusLevel.setVisibility(View.VISIBLE);
                // Reads getBonusLesson from the same aggregate at click time, so it reports the
                // bonus bound to this row.
                txtBonusLevel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tableListener.lessonItemClicked(aggregateLesson.getBonusLesson());
                    }
                });
            }
            else
                txtBonusLevel.setVisibility(View.INVISIBLE);

            // The celebration image appears only on the row whose main lesson's short name equals
            // lastLesson exactly; with a null lastLesson it is hidden everywhere.
            boolean currentPlaceIntent = mainLesson != null & lastLesson !=null;
            if(currentPlaceIntent){
                if(mainLesson.shortDisplayName().equals(lastLesson))
                {
                    celeb_view.setVisibility(View.VISIBLE);
                }
                else
                    celeb_view.setVisibility(View.GONE);
            }
            else
                celeb_view.setVisibility(View.GONE);

            // The following row's main lesson drives the connector toward the next circle. It
            // stays null on the last row.
            Lesson nextLevelLesson = null;
            if(nextLevel!=null)
                nextLevelLesson = nextLevel.getLesson();

            updatePath(activity, nextLevelLesson, bonusLesson);
        }
    }

    /**
     * Holds the header row at position 0. It carries no views or data and is never bound.
     */
    public static class LessonBeginViewHolder extends RecyclerView.ViewHolder{
        public LessonBeginViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
