/*
 * Renders a laser-and-mirror puzzle board as three stacked canvas layers and handles taps that
 * flip mirrors. setLevel lays out a grid of LaserTile cells, links each cell to its four
 * neighbours (or to off-board "-" tiles at the edges), assigns tile types from the level string
 * and traces the beam once. Each tap on a mirror toggles it between "e" and "f", then
 * updateLitTiles rebuilds the set of beam segments, fades lamp tiles on or off and redraws the
 * layers. updateFading is polled externally and uses the view's vertical position in its parent to
 * fade star tiles and to report a loss. Listeners are cleared by setLevel, so they must be
 * registered after each level load.
 */
package net.pelvevo.laser.labyrinth.game.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import net.pelvevo.laser.labyrinth.game.sound.SoundManager
import net.pelvevo.laser.labyrinth.game.levels.LaserTile
import kotlin.math.sqrt

class GameView : FrameLayout {

    /**
     * Half of boardAssets.cellSize; every bitmap is drawn at the tile centre minus this value, so
     * it is placed by its top-left corner.
     */
    private var cellRadius = 0f
    /**
     * Number of tiles of type "b", "c" or "i" at level load; the level is finished when the lit
     * count from updateLitTiles equals it.
     */
    private var targetCount = 0

    private var gameResources: BoardAssets? = null

    private var startTile: LaserTile? = null

    /**
     * Each listener is invoked at most through the paths below, and resetState nulls all four on
     * every setLevel.
     */
    private var finishListener: (() -> Unit)? = null
    private var winListener: (() -> Unit)? = null
    private var loseListener: (() -> Unit)? = null
    private var starListener: ((x: Float, y: Float, size: Float) -> Unit)? = null

    // Views
    private var backgroundView: View? = null
    private var laserView: View? = null
    private var tileView: View? = null

    /**
     * While false, the laser layer draws nothing, taps are ignored and updateFading cannot report
     * a loss.
     */
    private var laserEnabled = false

    /**
     * True when the level contains an "i" tile; cleared once stars turn into "j" or "a".
     */
    private var fading = false
    /**
     * Alpha in 0..255 applied to every "i" tile bitmap.
     */
    private var starAlpha = 0xff

    /**
     * Directed beam segments; a pair and its reverse are kept from both being added by
     * collectLaserLinks.
     */
    private val laserLinks = mutableSetOf<Pair<LaserTile, LaserTile>>()
    private val litTiles = mutableSetOf<LaserTile>()

    private val tiles = mutableListOf<LaserTile>()
    /**
     * Set to false after a finish or a loss, which stops touch handling and further loss checks.
     */
    private var active = true

    private val fillPaint = Paint()
    private val linePaint = Paint()
    private val glowPaint = Paint()
    private val bitmapPaint = Paint()

    constructor(context: Context) : super(context) {
        initPaints()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaints()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaints()
    }

    /**
     * Euclidean distance, computed in Float and widened to Double only for the square root.
     */
    private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Double {
        val dx = x1 - x2
        val dy = y1 - y2
        return sqrt((dx * dx + dy * dy).toDouble())
    }

    /**
     * Rebuilds laserLinks from the start tile, derives litTiles from the link endpoints and
     * returns how many tiles are lit, counting types "b", "c", "i" and "j". A start of type "g"
     * gets a single link from its up neighbour; any other type is traced from its right neighbour
     * through collectLaserLinks. Returns 0 with nothing cleared when there is no start tile.
     */
    private fun updateLitTiles(tile: LaserTile?): Int {
        if (tile == null)
            return 0

        laserLinks.clear()
        litTiles.clear()

        if (tile.type == "g")
            laserLinks.add(tile.up!! to tile)
        else {
            laserLinks.add(tile.right!! to tile)
            collectLaserLinks(tile.right!!, tile, laserLinks)
        }

        // A tile is lit if it appears at either end of any segment.
        laserLinks.forEach {
            if (it.first.type == "b"
                || it.first.type == "c"
                || it.first.type == "i"
                || it.first.type == "j"
            )
                litTiles.add(it.first)
            if (it.second.type == "b"
                || it.second.type == "c"
                || it.second.type == "i"
                || it.second.type == "j"
            )
                litTiles.add(it.second)
        }

        // Lamp tiles animate their state between 0 and 255 over 300 ms instead of switching, and
        // each frame redraws the tile layer; the previous animator on a tile is not cancelled.
        tiles.forEach {
            if (it.type == "b" || it.type == "c") {
                val current = it.state
                val target = if (litTiles.contains(it)) 255 else 0

                if (current != target) {
                    val animator = ValueAnimator.ofInt(current, target).apply {
                        duration = 300
                    }
                    animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                        override fun onAnimationUpdate(animation: ValueAnimator) {
                            it.state = animation.animatedValue as Int
                            tileView?.invalidate()
                        }
                    })
                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationCancel(animation: Animator) {
                            tileView?.invalidate()
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            tileView?.invalidate()
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationStart(animation: Animator) {
                            tileView?.invalidate()
                        }
                    })
                    animator.start()
                } else
                    tileView?.invalidate()
            } else if (it.type == "i" || it.type == "j")
                tileView?.invalidate()
        }
        // The laser layer is redrawn once, after all links are rebuilt.
        laserView?.invalidate()

        return litTiles.size
    }

    /**
     * Depth-first walk that asks each tile for its next tiles given the tile the beam came from,
     * stopping at off-board "-" tiles. A step already recorded as current-to-next is not repeated;
     * if only the reverse pair exists, no new pair is added but the walk still continues past it.
     */
    private fun collectLaserLinks(
        previous: LaserTile,
        current: LaserTile,
        links: MutableSet<Pair<LaserTile, LaserTile>>,
    ) {
        if (current.type == "-") {
            return
        }
        current.nextTiles(previous).forEach { next ->
            if (next != null && !links.contains(current to next)) {
                if (!links.contains(next to current)) {
                    links.add(current to next)
                }
                collectLaserLinks(current, next, links)
            }
        }
    }

    private fun createTile(x: Float, y: Float, radius: Float): LaserTile {
        return LaserTile(
            x, y, radius,
        )
    }

    /**
     * Returns the tile of one of the given types closest to (x, y), or null if no tile matches; on
     * equal distances the earlier tile in row-major order wins.
     */
    private fun findNearestTile(x: Float, y: Float, types: List<String>): LaserTile? {
        var nearest: LaserTile? = null
        var d = 0.0
        tiles.forEach { tile ->
            if (types.contains(tile.type)) {
                if (nearest == null) {
                    nearest = tile
                    d = distanceTo(tile, x, y)
                } else {
                    distanceTo(tile, x, y).also {
                        if (it < d) {
                            nearest = tile
                            d = it
                        }
                    }
                }
            }
        }
        return nearest
    }

    private fun distanceTo(tile: LaserTile, x: Float, y: Float): Double {
        return distance(tile.x, tile.y, x, y)
    }

    /**
     * Scales by horizontal physical dpi over the 160 dpi baseline, not by the density bucket; with
     * xdpi 320, dp(3) is 6 px.
     */
    private fun dp(valueInDp: Int): Float {
        return (valueInDp * (context.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))
    }

    /**
     * Draws the cell backgrounds for every tile in the background layer.
     */
    private fun drawAllTiles(canvas: Canvas) {
        tiles.forEach {
            drawTileBackground(canvas, it)
        }
    }

    /**
     * Draws one straight segment between the centres of the two tiles of each link.
     */
    private fun drawLaserLines(
        canvas: Canvas,
        paint: Paint,
        links: Set<Pair<LaserTile, LaserTile>>,
    ) {
        links.forEach { link ->
            canvas.drawLine(
                link.first.x, link.first.y,
                link.second.x, link.second.y,
                paint
            )
        }
    }

    /**
     * Only tiles whose type is in the set are drawn, so types such as "j" and "a" vanish from the
     * tile layer.
     */
    private fun drawTilesOfTypes(canvas: Canvas, types: Set<String>) {
        tiles.forEach { tile ->
            if (types.contains(tile.type)) {
                drawTile(canvas, tile)
            }
        }
    }

    /**
     * Fills the cell with the empty colour and outlines it with a 1 dp stroke; "d" tiles are
     * skipped because drawTile paints their own block bitmap and border.
     */
    private fun drawTileBackground(canvas: Canvas, tile: LaserTile?) {
        if (tile == null) return

        when (tile.type) {
            "d" -> {
                return
            }
        }

        fillPaint.color = gameResources!!.emptyColor
        fillPaint.style = Paint.Style.FILL_AND_STROKE
        fillPaint.strokeWidth = dp(1)
        canvas.drawRect(tile.bounds, fillPaint)
        fillPaint.style = Paint.Style.STROKE
        fillPaint.color = gameResources!!.strokeColor
        canvas.drawRect(tile.bounds, fillPaint)
    }

    /**
     * Mirror bitmaps are drawn first for "e" and "f", then type-specific art for the other types.
     */
    private fun drawTile(canvas: Canvas, tile: LaserTile?) {
        if (tile == null) return

        fillPaint.style = Paint.Style.FILL_AND_STROKE
        fillPaint.strokeWidth = 0f
        var bitmap: Bitmap? = null
        when (tile.type) {
            "e" -> bitmap = gameResources!!.rotatedMirrorBitmap
            "f" -> bitmap = gameResources!!.mirrorBitmap
        }

        if (bitmap != null)
            canvas.drawBitmap(
                bitmap, tile.x - cellRadius, tile.y - cellRadius,
                null
            )

        when (tile.type) {
            "g" -> {
                canvas.drawBitmap(
                    gameResources!!.laserBitmap, tile.x - cellRadius, tile.y - cellRadius,
                    null
                )
            }

            "b" -> {
                // Lamps cross-fade: the off bitmap is drawn opaque unless fully on, and the on
                // bitmap is drawn over it with alpha equal to state, so state 128 shows the on
                // image at about half strength over the off image.
                bitmapPaint.alpha = tile.state

                if (tile.state != 255) {
                    canvas.drawBitmap(
                        gameResources!!.lampOffBitmap,
                        tile.x - cellRadius,
                        tile.y - cellRadius,
                        null
                    )
                }

                if (tile.state != 0) {
                    canvas.drawBitmap(
                        gameResources!!.lampOnBitmap,
                        tile.x - cellRadius,
                        tile.y - cellRadius,
                        bitmapPaint
                    )
                }
            }

            "c" -> {
                bitmapPaint.alpha = tile.state

                if (tile.state != 255) {
                    canvas.drawBitmap(
                        gameResources!!.lastLampOffBitmap,
                        tile.x - cellRadius,
                        tile.y - cellRadius,
                        null
                    )
                }

                if (tile.state != 0) {
                    canvas.drawBitmap(
                        gameResources!!.lastLampOnBitmap,
                        tile.x - cellRadius,
                        tile.y - cellRadius,
                        bitmapPaint
                    )
                }
            }

            "d" -> {
                canvas.drawBitmap(
                    gameResources!!.blockBitmap, tile.x - cellRadius, tile.y - cellRadius,
                    null
                )
                // The 1 dp border is drawn over the block bitmap with the block stroke colour.
                fillPaint.strokeWidth = dp(1)
                fillPaint.style = Paint.Style.STROKE
                fillPaint.color = gameResources!!.blockStrokeColor
                canvas.drawRect(tile.bounds, fillPaint)
            }

            "i" -> {
                bitmapPaint.alpha = starAlpha

                canvas.drawBitmap(
                    gameResources!!.starOnBitmap,
                    tile.x - cellRadius,
                    tile.y - cellRadius,
                    bitmapPaint
                )
            }
        }
    }

    /**
     * Plays the laser sound once if the tile is an endpoint of any current segment, and does
     * nothing otherwise.
     */
    private fun playLinkedSound(tile: LaserTile) {
        laserLinks.forEach { link ->
            if (link.first == tile || link.second == tile) {
                SoundManager.instance.playSound(
                    context,
                    SoundManager.SoundEffect.LASER
                )
                return
            }
        }
    }

    /**
     * Runs from every constructor, so paints and child layers exist before any level is set.
     */
    private fun initPaints() {
        fillPaint.isAntiAlias = true

        linePaint.isAntiAlias = true
        linePaint.isDither = true
        linePaint.color = Color.argb(248, 255, 255, 255)
        // The glow paint copies this one and then widens the stroke and adds a solid blur, so it
        // draws a halo under the sharp line.
        linePaint.strokeWidth = dp(3)
        linePaint.style = Paint.Style.STROKE

        glowPaint.set(linePaint)
        glowPaint.strokeWidth = dp(5)
        glowPaint.maskFilter = BlurMaskFilter(dp(5), BlurMaskFilter.Blur.SOLID)

        createViews()
    }

    /**
     * Children are added bottom to top: cell backgrounds, then the beam, then the tile bitmaps, so
     * bitmaps are drawn over the beam.
     */
    private fun createViews() {
        // ---- Background Layer ----
        backgroundView = CanvasView(context) { canvas ->
            drawAllTiles(canvas)
        }
        addView(backgroundView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // ---- Laser Layer ----
        laserView = CanvasView(context) { canvas ->
            if (laserEnabled) {
                glowPaint.color = gameResources!!.laserColor
                drawLaserLines(canvas, glowPaint, laserLinks)
                drawLaserLines(canvas, linePaint, laserLinks)
            }
        }.apply {
            // BlurMaskFilter is not applied under hardware acceleration, so this layer renders in
            // software.
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }
        addView(laserView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // ---- Dynamic Tiles Layer ----
        tileView = CanvasView(context) { canvas ->
            drawTilesOfTypes(
                canvas,
                setOf(
                    "d",
                    "g",
                    "b",
                    "c",
                    "i",
                    "e",
                    "f",
                )
            )
        }
        addView(tileView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Non-null access to the assets; throws NullPointerException if called before setLevel.
     */
    private val boardAssets: BoardAssets
        get() {
            if (gameResources == null) {
                throw NullPointerException()
            }
            return gameResources!!
        }

    /**
     * Returns to the state expected before a level load, including clearing every listener and
     * showing stars at full alpha.
     */
    private fun resetState() {
        startTile = null
        tiles.clear()
        targetCount = 0
        laserLinks.clear()
        litTiles.clear()
        finishListener = null
        winListener = null
        loseListener = null
        starListener = null
        active = true
        starAlpha = 255
    }

    /**
     * Polled from outside as the view moves. f is 1 minus the cell-centre height over the parent
     * height; with parent height 1000, top 200 and cellSize 100, f is 0.75. While fading, f above
     * 0.5 maps to alpha 64..255, here 0.25 / 0.5 × 192 + 64 = 160; at f ≤ 0.5 every "i" becomes
     * "j". Otherwise, if the level is still active with the laser on and not all targets lit,
     * reaching f ≤ 0 fires the lose listener once.
     */
    fun updateFading() {
        if (fading) {
            val f = 1 - ((top + boardAssets.cellSize / 2) / (parent as ViewGroup).height.toFloat())
            if (f <= 1.0 / 2) {
                tiles.forEach {
                    if (it.type == "i") {
                        it.type = "j"
                        fading = false
                        tileView?.invalidate()
                    }
                }
            } else {
                starAlpha = ((f - 0.5) / 0.5 * 192).toInt()
                starAlpha += 64
                if (starAlpha > 0xff) {
                    starAlpha = 0xff
                }
                tileView?.invalidate()
            }
        } else {
            if (active) {
                if (litTiles.size < targetCount) {
                    if (laserEnabled) {
                        if (1 - ((top + boardAssets.cellSize / 2) / (parent as ViewGroup).height.toFloat()) <= 0) {
                            active = false
                            loseListener?.invoke()
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears state, lays out the grid, types each tile from the level string and traces the beam.
     * Because resetState has just cleared the listeners, listeners must be registered after this
     * call to be notified.
     */
    fun setLevel(subGame: LevelState, gameResources: BoardAssets, width: Int, height: Int) {
        resetState()
        this.gameResources = gameResources

        layoutTiles(subGame, width, height)

        repeat(tiles.size) {
            // Tiles are in row-major order, so character index r × FIELD_WIDTH + c gives each
            // cell's type.
            tiles[it].type = subGame.startedPosition[it].toString()
            if (tiles[it].type == "b"
                || tiles[it].type == "c"
                || tiles[it].type == "i"
            ) {
                targetCount++
                if (tiles[it].type == "i") fading = true
            }
        }
        // startedSide is used as an index into the same row-major tile list.
        startTile = tiles[subGame.startedSide]

        val litCount = updateLitTiles(startTile)

        if (targetCount == litCount) {
            active = false
            finishListener?.invoke()
        }

        backgroundView?.invalidate()
        laserView?.invalidate()
        tileView?.invalidate()
    }

    /**
     * Builds the grid with gap d between cells and around the edge, bottom-aligned to the given
     * height plus 1 dp and centred horizontally. With cellSize 100 and d 10, column 2 has its
     * centre at x0 + 10 + 2 × 110 + 50 = x0 + 280.
     */
    private fun layoutTiles(
        subGame: LevelState,
        width: Int,
        height: Int
    ) {
        cellRadius = 0.5f * boardAssets.cellSize
        val d = LevelState.DIVIDER_COEFFICIENT * boardAssets.cellSize
        val y0 = height -
                subGame.height * boardAssets.cellSize -
                (subGame.height + 1) * d + dp(1)
        // The board is always seven cells wide
        val x0 = (width - (LevelState.FIELD_WIDTH * boardAssets.cellSize + (LevelState.FIELD_WIDTH + 1) * d)) / 2f

        val list = mutableListOf<MutableList<LaserTile>>()

        for (r in 0 until subGame.height) {
            val rowList = mutableListOf<LaserTile>()
            for (c in 0 until LevelState.FIELD_WIDTH) {
                val cx = x0 + d + c * (boardAssets.cellSize + d) + cellRadius
                val cy = y0 + d + r * (boardAssets.cellSize + d) + cellRadius
                rowList.add(
                    createTile(cx, cy, cellRadius)
                )
            }
            list.add(rowList)
        }

        // up is the previous row and right the next row; down is the previous column and left the
        // next column. Missing neighbours become "-" tiles at the board edge; the top and bottom
        // ones also link back to the cell.
        for (r in 0 until list.size) {
            for (c in 0 until list[r].size) {
                list[r][c].also {
                    it.up = if (r > 0)
                        list[r - 1][c]
                    else
                        LaserTile(it.x, 0f, type = "-").also { b ->
                            b.right = it
                        }

                    it.right = if (r + 1 < list.size)
                        list[r + 1][c]
                    else
                        LaserTile(it.x, height.toFloat(), type = "-").also { b ->
                            b.up = it
                        }

                    it.down = if (c > 0)
                        list[r][c - 1]
                    else
                        LaserTile(0f, it.y, type = "-")

                    it.left = if (c + 1 < list[r].size)
                        list[r][c + 1]
                    else
                        LaserTile(width.toFloat(), it.y, type = "-")
                }
            }
        }

        // Rows are flattened in order, fixing the row-major indexing used by setLevel.
        tiles.clear()

        list.forEach {
            tiles.addAll(it)
        }
    }

    /**
     * The beam is shown or hidden on the next redraw; tile lighting is not recomputed.
     */
    fun setLaserEnabled(enabled: Boolean) {
        laserEnabled = enabled

        laserView?.invalidate()
    }

    /**
     * Consumes every event. Only ACTION_DOWN acts: the nearest mirror flips if the touch lies
     * within 1.5 cell radii of its centre, then the beam is retraced.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!active) return true
        if (!laserEnabled) return true

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val mirror = findNearestTile(
                    event.x, event.y,
                    listOf(
                        "e",
                        "f"
                    )
                )
                if (mirror != null) {
                    if (distanceTo(mirror, event.x, event.y) > 1.5f * cellRadius) {
                        return true
                    }

                    when (mirror.type) {
                        "e" -> mirror.type = "f"
                        "f" -> mirror.type = "e"
                    }

                    val litCount = updateLitTiles(startTile)

                    // On finishing, the first link whose endpoint is a star turns it to "a",
                    // reports its left edge and the view top to the star listener and plays the
                    // pick sound; a "c" endpoint met first calls the win listener instead. The
                    // first end is checked before the second.
                    if (targetCount == litCount) {
                        active = false
                        finishListener?.invoke()
                        for (link in laserLinks) {
                            if (link.first.type == "i") {
                                link.first.type = "a"
                                fading = false

                                starListener?.invoke(
                                    link.first.x - cellRadius,
                                    top.toFloat(),
                                    boardAssets.cellSize
                                )

                                tileView?.invalidate()
                            } else if (link.first.type == "c") {
                                winListener?.invoke()
                                break
                            } else if (link.second.type == "i") {
                                link.second.type = "a"
                                fading = false

                                starListener?.invoke(
                                    link.second.x - cellRadius,
                                    top.toFloat(),
                                    boardAssets.cellSize
                                )

                                tileView?.invalidate()
                            } else if (link.second.type == "c") {
                                winListener?.invoke()
                                break
                            } else continue
                            SoundManager.instance.playSound(
                                context,
                                SoundManager.SoundEffect.STAR_PICK
                            )
                            break
                        }
                    }

                    // The laser sound plays only if the flipped mirror now lies on the beam.
                    playLinkedSound(mirror)
                }
            }
        }

        return true
    }

    fun setOnFinishListener(finishListener: () -> Unit) {
        this.finishListener = finishListener
    }

    /**
     * Passing null removes the listener; like the other setters, it holds only until the next
     * setLevel.
     */
    fun setOnLoseListener(loseListener: (() -> Unit)?) {
        this.loseListener = loseListener
    }

    fun setOnStarListener(starListener: ((x: Float, y: Float, size: Float) -> Unit)?) {
        this.starListener = starListener
    }

    fun setOnWinListener(winListener: (() -> Unit)?) {
        this.winListener = winListener
    }
}
