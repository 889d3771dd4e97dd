/*
 * Adapter for the level-selection list. Each row shows a level number, up to three stars once the
 * level is finished, and a style chosen by comparing the level number with currentLevel. The
 * current level is highlighted, earlier levels take the finished style, and later ones are locked.
 * Only rows at or below currentLevel are clickable, and a click passes that row's JsonGame to the
 * itemClick callback. setCurrentLevel only stores the value, so rows change only when they are
 * next bound.
 */
package net.pelvevo.laser.labyrinth.game.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.List;

import net.pelvevo.laser.labyrinth.game.R;
import net.pelvevo.laser.labyrinth.game.levels.JsonGame;

public final class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {
    private final List<JsonGame> jsonGames;

    private final Function1<? super JsonGame, Unit> itemClick;

    /**
     * Compared with each JsonGame's level number, not with its list position.
     */
    private int currentLevel;

    public static final class LevelViewHolder extends RecyclerView.ViewHolder {

        private final TextView levelNumber;

        private final LinearLayout stars;

        private final List<ImageView> starViews;

        private final Function1<? super JsonGame, Unit> itemClick;

        public LevelViewHolder(View itemView, Function1<? super JsonGame, Unit> listener) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(listener, "itemClick");

            this.itemClick = listener;

            View view = itemView.findViewById(R.id.levelNumber);
            Intrinsics.checkExpressionValueIsNotNull(view, "findViewById(id)");
            this.levelNumber = (TextView) view;

            View view1 = itemView.findViewById(R.id.stars);
            Intrinsics.checkExpressionValueIsNotNull(view1, "findViewById(id)");
            this.stars = (LinearLayout) view1;

            ImageView star1 = itemView.findViewById(R.id.star1);
            Intrinsics.checkExpressionValueIsNotNull(star1, "findViewById(id)");
            ImageView star2 = itemView.findViewById(R.id.star2);
            Intrinsics.checkExpressionValueIsNotNull(star2, "findViewById(id)");
            ImageView star3 = itemView.findViewById(R.id.star3);
            Intrinsics.checkExpressionValueIsNotNull(star3, "findViewById(id)");

            // Three fixed star slots, indexed 0 to 2 against the earned star count.
            this.starViews = Arrays.asList(star1, star2, star3);
        }

        public final void bind(final JsonGame jsonGame, int currentLevel) {
            Intrinsics.checkParameterIsNotNull(jsonGame, "jsonGame");

            levelNumber.setText(String.valueOf(jsonGame.getLevelNumber()));

            // An unfinished level hides the star row entirely.
            if (!jsonGame.isFinished()) {
                stars.setVisibility(View.GONE);
            } else {
                stars.setVisibility(View.VISIBLE);

                // Slot i is lit when i < stars. For 2 stars, slots 0 and 1 are cleared and slot 2
                // is tinted. A count above 3 lights all three slots, and 0 tints all of them.
                for (int i = 0; i < starViews.size(); i++) {
                    if (i <= jsonGame.getStars() - 1) {
                        starViews.get(i).clearColorFilter();
                    } else {
                        // Unearned stars keep their image but are tinted with the pressed colour.
                        int color = ContextCompat.getColor(itemView.getContext(), R.color.item_level_pressed);

                        starViews.get(i).setColorFilter(color);
                    }
                }
            }

            int resId;
            // Levels up to and including the current one are unlocked.
            if (jsonGame.getLevelNumber() <= currentLevel) {
                if (jsonGame.getLevelNumber() == currentLevel) {

                    int color = ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary);
                    levelNumber.setTextColor(color);
                    // The current level is drawn larger (30) than completed ones (28).
                    levelNumber.setTextSize(30f);

                } else {

                    int color = ContextCompat.getColor(itemView.getContext(), R.color.finishedLevel);
                    levelNumber.setTextColor(color);
                    levelNumber.setTextSize(28f);
                }

                // Set on every bind, so a recycled row never keeps the click target of the level
                // it showed before.
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View view) {
                        itemClick.invoke(jsonGame);
                    }
                });
                resId = R.drawable.level_item;
            } else {
                levelNumber.setTextSize(30f);
                int color = ContextCompat.getColor(itemView.getContext(), R.color.lockedLevel);
                levelNumber.setTextColor(color);

                // Cleared for the same reason: a locked row may be a recycled view that had a
                // listener.
                itemView.setOnClickListener(null);
                resId = R.drawable.level_item_not_available;
            }

            // Background follows the branch taken above: the normal item for unlocked rows, the
            // unavailable one for locked rows.
            itemView.setBackgroundResource(resId);

        }
    }

    public LevelAdapter(List<JsonGame> jsonGames, int currentLevel, Function1<? super JsonGame, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(jsonGames, "jsonGames");
        Intrinsics.checkParameterIsNotNull(listener, "itemClick");

        this.jsonGames = jsonGames;
        this.currentLevel = currentLevel;
        this.itemClick = listener;
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_level, parent, false);
        return new LevelViewHolder(view, itemClick);
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        // currentLevel is passed on every bind, so rows pick up a new value only when they are
        // rebound.
        holder.bind(jsonGames.get(position), currentLevel);
    }

    @Override
    public int getItemCount() {
        return jsonGames.size();
    }

    /**
     * Does not notify the adapter; the caller must trigger a rebind for rows to show the new
     * level.
     */
    public final void setCurrentLevel(int level) {
        currentLevel = level;
    }
}
