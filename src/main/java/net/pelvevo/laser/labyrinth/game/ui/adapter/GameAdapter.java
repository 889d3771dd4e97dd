/*
 * Shows every sub-level of one JsonGame as a stacked GameView row in a RecyclerView. All rows
 * share one BoardAssets, and row heights are computed from the full screen width. The win, lose
 * and star listeners are read at bind time, so they should be set before rows bind. Each row's
 * laser is enabled only when its position is no greater than unlockedLevel. Finishing a row raises
 * that counter and rebinds the next row, which turns its laser on.
 */
package net.pelvevo.laser.labyrinth.game.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import net.pelvevo.laser.labyrinth.game.R;
import net.pelvevo.laser.labyrinth.game.levels.JsonGame;
import net.pelvevo.laser.labyrinth.game.ui.view.BoardAssets;
import net.pelvevo.laser.labyrinth.game.ui.view.GameView;
import net.pelvevo.laser.labyrinth.game.ui.view.LevelState;

public final class GameAdapter extends RecyclerView.Adapter<GameAdapter.GameViewHolder> {

    private final BoardAssets boardAssets;

    private final JsonGame jsonGame;

    /**
     * The win, lose and star listeners stay null until set, and their setters reject null. The
     * finish listener may stay null.
     */
    private Function0<Unit> winListener;

    private Function0<Unit> loseListener;

    private Function3<? super Float, ? super Float, ? super Float, Unit> starListener;

    private Function0<Unit> finishListener;

    /**
     * Positions 0 through unlockedLevel have the laser enabled; starting at 1 means the first two
     * rows are playable.
     */
    private int unlockedLevel;

    private int squareSize;

    private int firstSize;

    private int screenWidth;

    public GameAdapter(Context context, JsonGame jsonGame) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(jsonGame, "jsonGame");

        this.jsonGame = jsonGame;
        unlockedLevel = 1;

        // Height in grid units is levelHeight × (1 + factor), scaled by screenWidth / 7.8. For
        // example, a 1080 px width, level height 5 and factor 0.1 give full 5.5, squareSize
        // (int)(1080 × 5.5 / 7.8) = 761 and firstSize (int)(1080 × 1.1 / 7.8) = 152.
        double factor = LevelState.DIVIDER_COEFFICIENT;
        double full = jsonGame.getLevelHeight() + jsonGame.getLevelHeight() * factor;
        // Uses the system display width, not the parent's width, so rows are sized to the whole
        // screen.
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        float gridWidth = 7.8f;
        squareSize = (int) (screenWidth * full / gridWidth);
        // Row 0 gets the height of one grid unit instead of a full level.
        firstSize = (int) (screenWidth * (1 + factor) / gridWidth);
        boardAssets = new BoardAssets(context, screenWidth);
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_game_level, parent, false);
        return new GameViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return jsonGame.getSubGames().size();
    }

    @Override
    public void onBindViewHolder(final GameViewHolder holder, final int position) {
        LevelState gameState = jsonGame.getSubGames().get(position);
        final int height;
        if (position == 0) {
            height = firstSize;
        } else {
            height = squareSize;
        }

        // Set on every bind because a recycled view may still carry the height of another
        // position.
        holder.itemView.getLayoutParams().height = height;
        holder.itemView.requestLayout();

        holder.getGameView().setLevel(gameState, boardAssets, screenWidth, height);
        holder.getGameView().setOnWinListener(winListener);
        holder.getGameView().setOnLoseListener(loseListener);
        holder.getGameView().setOnStarListener(starListener);
        // Re-evaluated on each bind, which is how notifyItemChanged below enables the next row's
        // laser.
        holder.getGameView().setLaserEnabled(position <= unlockedLevel);

        // Runs when a row's level is finished. It raises unlockedLevel, rebinds the next position
        // and then calls the finish listener if one is set.
        final class FinishAction extends Lambda implements Function0 {

            FinishAction() {
                super(0);
            }

            public void onFinish() {
                unlockedLevel = unlockedLevel + 1;
                // position is the value captured at bind time; rebinding position + 1 makes
                // onBindViewHolder recompute that row's laser state against the raised counter.
                GameAdapter.this.notifyItemChanged(position + 1);
                Function0<Unit> listener = finishListener;
                if (listener != null) {
                    listener.invoke();
                }
            }

            @Override
            public Object invoke() {
                onFinish();
                // Function0 must return an object, so Unit stands in for no result.
                return Unit.INSTANCE;
            }
        }

        // A new action is attached on every bind, replacing the one a recycled view held for its
        // earlier position.
        holder.getGameView().setOnFinishListener(new FinishAction());

    }

    public final void setFinishListener(Function0<Unit> listener) {
        finishListener = listener;
    }

    public final void setLoseListener(Function0<Unit> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "loseListener");
        loseListener = listener;
    }

    public final void setWinListener(Function0<Unit> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "winListener");
        winListener = listener;
    }

    public final void setStarListener(Function3<? super Float, ? super Float, ? super Float, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "starListener");
        starListener = listener;
    }

    public static final class GameViewHolder extends RecyclerView.ViewHolder {

        private final GameView gameView;

        public GameViewHolder(View itemView) {
            super(itemView);

            // Casts the row's gameSquareView to GameView once, so each bind reuses it without
            // another lookup.
            View view = itemView.findViewById(R.id.gameSquareView);
            Intrinsics.checkExpressionValueIsNotNull(view, "findViewById(id)");
            this.gameView = (GameView) view;

        }

        public final GameView getGameView() {
            return gameView;
        }

    }

}
