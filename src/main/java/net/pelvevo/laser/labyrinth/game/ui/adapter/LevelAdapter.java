package net.pelvevo.laser.labyrinth.game.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import net.pelvevo.laser.labyrinth.game.R;
import net.pelvevo.laser.labyrinth.game.levels.JsonGame;

/**
 * Level list in which levels up to currentLevel can be clicked and later ones are locked.
 */
public final class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {
    private final List<JsonGame> jsonGames;

    private final Function1<JsonGame, Unit> itemClick;

    private int currentLevel;

    public static final class LevelViewHolder extends RecyclerView.ViewHolder {

        private final TextView levelNumber;

        private final LinearLayout stars;

        private final List<ImageView> starViews;

        private final Function1<JsonGame, Unit> itemClick;

        public LevelViewHolder(View itemView, Function1<? super JsonGame, Unit> listener) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "view");
            Intrinsics.checkParameterIsNotNull(listener, "itemClick");

            this.itemClick = (Function1<JsonGame, Unit>) listener;

            View view = itemView.findViewById(R.id.levelNumber);
            Intrinsics.checkExpressionValueIsNotNull(view, "findViewById(id)");
            this.levelNumber = (TextView) view;

            View view1 = itemView.findViewById(R.id.stars);
            Intrinsics.checkExpressionValueIsNotNull(view1, "findViewById(id)");
            this.stars = (LinearLayout) view1;

            View view2 = itemView.findViewById(R.id.star1);
            Intrinsics.checkExpressionValueIsNotNull(view2, "findViewById(id)");
            View view3 = itemView.findViewById(R.id.star2);
            Intrinsics.checkExpressionValueIsNotNull(view3, "findViewById(id)");
            View view4 = itemView.findViewById(R.id.star3);
            Intrinsics.checkExpressionValueIsNotNull(view4, "findViewById(id)");

            // The order star1, star2, star3 decides which stars light up first.
            this.starViews = CollectionsKt.listOf((ImageView) view2, (ImageView) view3, (ImageView) view4);
        }

        public final void bind(final JsonGame jsonGame, int currentLevel) {
            Intrinsics.checkParameterIsNotNull(jsonGame, "jsonGame");

            levelNumber.setText(String.valueOf(jsonGame.getLevelNumber()));

            // 8 is View.GONE and 0 is View.VISIBLE, so an unfinished level hides the star row
            // entirely.
            if (!jsonGame.isFinished()) {
                stars.setVisibility(8);
            } else {
                stars.setVisibility(0);

                int i = 0;
                int size = starViews.size();

                while (i < size) {
                    int int1 = i;
                    // Stars below the earned count keep their own colour and the rest are tinted.
                    // Example: 2 stars leaves indices 0 and 1 plain and tints 2. 0 stars tints all
                    // three.
                    if (int1 <= jsonGame.getStars() - 1) {
                        // Clearing is needed because a recycled holder may still carry the tint of
                        // another level.
                        starViews.get(int1).clearColorFilter();
                    } else {
                        ImageView star = starViews.get(int1);
                        View view = itemView;
                        Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
                        int color = ContextCompat.getColor(view.getContext(), R.color.item_level_pressed);

                        star.setColorFilter(color);
                    }
                    int1++;
                    i = int1;
                }
            }

            View view2;
            int resId;
            // Compares the level number, not the adapter position. The current level gets the
            // primary colour at 30sp, and earlier levels get the finished colour at 28sp.
            if (jsonGame.getLevelNumber() <= currentLevel) {
                if (jsonGame.getLevelNumber() == currentLevel) {

                    TextView levNum = levelNumber;
                    View view1 = itemView;
                    Intrinsics.checkExpressionValueIsNotNull(view1, "itemView");
                    int color = ContextCompat.getColor(view1.getContext(), R.color.colorPrimary);
                    levNum.setTextColor(color);
                    levelNumber.setTextSize(30f);

                } else {

                    TextView levNum2 = levelNumber;
                    View view1 = itemView;
                    Intrinsics.checkExpressionValueIsNotNull(view1, "itemView");
                    int color2 = ContextCompat.getColor(view1.getContext(), R.color.finishedLevel);
                    levNum2.setTextColor(color2);
                    levelNumber.setTextSize(28f);
                }

                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View view) {
                        itemClick.invoke(jsonGame);
                    }
                });
                view2 = itemView;
                resId = R.drawable.level_item;
            } else {
                levelNumber.setTextSize(30f);
                TextView levNum3 = levelNumber;
                View view1 = itemView;
                Intrinsics.checkExpressionValueIsNotNull(view1, "itemView");
                int color3 = ContextCompat.getColor(view1.getContext(), R.color.lockedLevel);
                levNum3.setTextColor(color3);

                // Removes any listener left from a recycled holder, so locked levels ignore taps.
                itemView.setOnClickListener((View.OnClickListener) null);
                view2 = itemView;
                resId = R.drawable.level_item_not_available;
            }

            view2.setBackgroundResource(resId);

        }
    }

    /**
     * The listener is passed to every holder and receives the clicked JsonGame.
     */
    public LevelAdapter(List<JsonGame> jsonGames, int currentLevel, Function1<? super JsonGame, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(jsonGames, "jsonGames");
        Intrinsics.checkParameterIsNotNull(listener, "itemClick");

        this.jsonGames = jsonGames;
        this.currentLevel = currentLevel;
        this.itemClick = (Function1<JsonGame, Unit>) listener;
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_level, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        Function1<JsonGame, Unit> listener = itemClick;
        return new LevelViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        holder.bind(jsonGames.get(position), currentLevel);
    }

    @Override
    public int getItemCount() {
        return jsonGames.size();
    }

    /**
     * Only stores the value. Rows already on screen keep their old look until they are bound
     * again.
     */
    public final void setCurrentLevel(int level) {
        currentLevel = level;
    }
}
