/*
 * Keeps the level list, the player's progress and the app settings in one process-wide object. The
 * first time a method needs the levels, they are read from a JSON asset, sorted by level number
 * and merged with saved rows from a Room database. The list and the database are then held in
 * memory and reused. saveProgress writes a result to the database and into the cached list. The
 * flags and counters are read from default shared preferences once and cached in nullable fields,
 * and each setter writes to both the cache and the preferences.
 */
package net.pelvevo.laser.labyrinth.game.levels

import androidx.room.Room
import android.content.Context
import android.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Collections

import net.pelvevo.laser.labyrinth.game.App
import net.pelvevo.laser.labyrinth.game.room.AppDatabase
import net.pelvevo.laser.labyrinth.game.room.GameEntity

object LevelRepository {

    private const val PREFS_IS_RATE_US_SHOWED = "isRateUsShowed"
    private const val PREFS_IS_PANEL_REMOVED = "isPanelRemoved"
    private const val PREFS_IS_ADS_REMOVED = "isAdsRemoved"
    private const val PREFS_IS_FIRST_FETCH_ALLOW_ADS = "isFirstFetchAllowAds"
    private const val PREFS_ADS_REQUEST = "requestBeforeShowingAds"
    private const val PREFS_ADS_SHOWED_COUNT = "adsShowedCount"
    private const val PREFS_ADS_OFFER_COUNT = "adsOfferCount"
    private const val PREFS_IS_FIRST_FETCH = "isFirstSuccessFetch"
    private const val PREF_IS_FIRST_START = "prefIsFirstStart"

    /**
     * Both stay null until loadGamesIfNeeded runs, and it reuses them only when both are set.
     */
    private var jsonGames: List<JsonGame>? = null
    private var database: AppDatabase? = null

    /**
     * Null means not read yet. The first getter call loads the stored value, and later calls
     * return the cache, so preference changes made outside these setters are not seen.
     */
    private var rateUsShowed: Boolean? = null
    private var panelRemoves: Boolean? = null
    private var adsRemoves: Boolean? = null
    private var isFirstFetchAllowAds: Boolean? = null
    private var adRequests: Int? = null
    private var adsShowedCount: Int? = null
    private var adsOfferCount: Int? = null
    private var isFirstFetch: Boolean? = null

    fun getGames(context: Context) = loadGamesIfNeeded(context)

    /**
     * True when the first unfinished level has a number above 1, or when every level is finished.
     * With no levels, firstUnfinishedLevel returns 0 + 1 = 1, so the result is false.
     */
    fun areThereFinishedGames(): Boolean {
        val context = App.instance
        val games = getGames(context)
        val nextLevelNumber = firstUnfinishedLevel(games)

        return nextLevelNumber > 1
    }

    fun totalStars(games: List<JsonGame>) = games.sumBy { it.stars }

    /**
     * Takes three stars as the most per level, so 20 levels give 60.
     */
    fun maxStars(games: List<JsonGame>) = games.size * 3

    /**
     * Relies on the list being sorted and returns a level number, not an index. For example,
     * levels 1 and 2 finished with 3 open gives 3, and all 30 finished gives 31.
     */
    fun firstUnfinishedLevel(games: List<JsonGame>): Int {
        for (i in 0 until games.size) {
            if (!games[i].finished) return games[i].levelNumber
        }
        return games.size + 1
    }

    fun nextGame(context: Context, prevGame: JsonGame): JsonGame? {
        val games = loadGamesIfNeeded(context)
        // Picks the index whose objectId matches and that still has a following entry. It is null
        // when prevGame is not in the list or is the last one.
        val index = games.indices
                .filter { prevGame.objectId == games[it].objectId }
                .find { it + 1 < games.size }

        return if (index == null) null else games[index + 1]
    }

    /**
     * loadGamesIfNeeded opens the database as a side effect, so db is normally set by the time it
     * is read here.
     */
    fun saveProgress(context: Context, objectId: String, stars: Int) {
        loadGamesIfNeeded(context)
        val db = database ?: return
        val dao = db.gameDao()
        val storedGame = dao.findById(objectId)
        // A first result is stored as finished whatever its star count. A repeat is written only
        // when it beats the stored stars, so 1 star after 3 changes nothing.
        if (storedGame == null) {
            val game = GameEntity()
            game.objectId = objectId
            game.stars = stars
            game.isFinished = true
            // The cached list is updated along with the row, so callers already holding the list
            // from getGames see the new stars without a reload.
            updateGame(context, game)
            dao.insert(game)
        } else if (stars > storedGame.stars) {
            storedGame.stars = stars
            updateGame(context, storedGame)
            dao.update(storedGame)
        }
    }

    /**
     * Changes the JsonGame objects inside the cached list in place and marks them finished even
     * when only the stars rose. An objectId missing from the asset list leaves the list unchanged.
     */
    private fun updateGame(context: Context, localGame: GameEntity) {
        val games = loadGamesIfNeeded(context)
        for (game in games) {
            if (game.objectId == localGame.objectId) {
                game.stars = localGame.stars
                game.finished = true
                return
            }
        }
    }

    private fun loadGamesIfNeeded(context: Context): List<JsonGame> {
        val localJsonGames = jsonGames
        val localDatabase = database
        if (localJsonGames != null && localDatabase != null) {
            return localJsonGames
        } else {
            // Reads and parses the whole asset on the calling thread. The use block closes the
            // reader and, with it, the stream.
            val inputStream = context.assets.open("levels.json")
            inputStream.bufferedReader().use { bufferedReader ->
                val text = bufferedReader.readText()
                val type = object : TypeToken<List<JsonGame>>() {}.type
                val listGames: MutableList<JsonGame> = Gson().fromJson(text, type)
                // Sorting puts the list in level order, which firstUnfinishedLevel and nextGame
                // rely on.
                Collections.sort(listGames) { l, r -> l.levelNumber - r.levelNumber }
                // allowMainThreadQueries lets the dao calls here and in saveProgress run on
                // whatever thread calls them, the main thread included.
                val db = Room.databaseBuilder(context.applicationContext,
                        AppDatabase::class.java, "db.sqlite").allowMainThreadQueries().build()
                val localGames = db.gameDao().all
                // Keyed by objectId. If two rows share an id, the later one in the query result
                // wins.
                val mapLocalGames = mutableMapOf<String, GameEntity>()
                for (localGame in localGames) {
                    mapLocalGames.put(localGame.objectId, localGame)
                }
                // Merge the saved progress into the levels read from the assets
                for (i in listGames.indices) {
                    // Levels with no saved row keep the stars and finished values parsed from the
                    // JSON.
                    val localGame = mapLocalGames[listGames[i].objectId]
                    if (localGame != null) {
                        listGames[i].stars = localGame.stars
                        listGames[i].finished = localGame.isFinished
                    }
                }
                // Both fields are set together only after a full load, so a failed parse or
                // database open leaves them null and the next call tries again.
                jsonGames = listGames
                database = db
                return listGames
            }
        }
    }

    /**
     * Defaults to false when nothing is stored.
     */
    fun isRateUsShowed(): Boolean {
        var enabled = rateUsShowed
        if (enabled == null) {
            val context = App.instance
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            enabled = prefs.getBoolean(PREFS_IS_RATE_US_SHOWED, false)
            rateUsShowed = enabled
        }
        return enabled
    }

    /**
     * apply writes the preference in the background, while the cached field changes at once, so
     * reads in this process see the new value straight away.
     */
    fun setRateUsShowed(rateUsShowed: Boolean) {
        this.rateUsShowed = rateUsShowed
        val context = App.instance
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit()
                .putBoolean(PREFS_IS_RATE_US_SHOWED, rateUsShowed)
                .apply()
    }

    fun isPanelRemoved(): Boolean {
        var removed = panelRemoves
        if (removed == null) {
            val context = App.instance
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            removed = prefs.getBoolean(PREFS_IS_PANEL_REMOVED, false)
            panelRemoves = removed
        }
        return removed
    }

    fun setPanelRemoved(removed: Boolean) {
        panelRemoves = removed
        val context = App.instance
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit()
                .putBoolean(PREFS_IS_PANEL_REMOVED, removed)
                .apply()
    }

    fun isAdsRemoved(): Boolean {
        var removed = adsRemoves
        if (removed == null) {
            val context = App.instance
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            removed = prefs.getBoolean(PREFS_IS_ADS_REMOVED, false)
            adsRemoves = removed
        }
        return removed
    }

    fun setAdsRemoved(removed: Boolean) {
        adsRemoves = removed
        val context = App.instance
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit()
                .putBoolean(PREFS_IS_ADS_REMOVED, removed)
                .apply()
    }

    fun isFirstFetchAllowAds(): Boolean {
        var isAllowed = isFirstFetchAllowAds
        if (isAllowed == null) {
            val context = App.instance
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            isAllowed = prefs.getBoolean(PREFS_IS_FIRST_FETCH_ALLOW_ADS, false)
            isFirstFetchAllowAds = isAllowed
        }
        return isAllowed
    }

    fun setIsFirstFetchAllowAds(toAllow: Boolean) {
        isFirstFetchAllowAds = toAllow
        val context = App.instance
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit()
                .putBoolean(PREFS_IS_FIRST_FETCH_ALLOW_ADS, toAllow)
                .apply()
    }

    /**
     * Defaults to 0 when nothing is stored.
     */
    fun getAdRequests(): Int {
        var requests = adRequests
        if (requests == null) {
            val context = App.instance
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            requests = prefs.getInt(PREFS_ADS_REQUEST, 0)
            adRequests = requests
        }
        return requests
    }

    fun setAdRequests(requests: Int) {
        adRequests = requests
        val context = App.instance
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit()
                .putInt(PREFS_ADS_REQUEST, requests)
                .apply()
    }

    fun getAdsShowedCount(): Int {
        var showed = adsShowedCount
        if (showed == null) {
            val context = App.instance
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            showed = prefs.getInt(PREFS_ADS_SHOWED_COUNT, 0)
            adsShowedCount = showed
        }
        return showed
    }

    /**
     * Goes through the getter first so the count starts from the stored value rather than null.
     * For example, a stored 4 becomes 5 in both the cache and the preferences.
     */
    fun increaseAdsShowedCount() {
        adsShowedCount = getAdsShowedCount()
        adsShowedCount = adsShowedCount!! + 1
        val context = App.instance
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit()
                .putInt(PREFS_ADS_SHOWED_COUNT, adsShowedCount!!)
                .apply()
    }

    fun getAdsOfferCount(): Int {
        var count = adsOfferCount
        if (count == null) {
            val context = App.instance
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            count = prefs.getInt(PREFS_ADS_OFFER_COUNT, 0)
            adsOfferCount = count
        }
        return count
    }

    fun setAdsOfferCount(count: Int) {
        adsOfferCount = count
        val context = App.instance
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit()
                .putInt(PREFS_ADS_OFFER_COUNT, count)
                .apply()
    }

    /**
     * Unlike the other flags, this defaults to true, so with nothing stored it reports a first
     * fetch.
     */
    fun isFirstFetch(): Boolean {
        var fetch = isFirstFetch
        if (fetch == null) {
            val context = App.instance
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            fetch = prefs.getBoolean(PREFS_IS_FIRST_FETCH, true)
            isFirstFetch = fetch
        }
        return fetch
    }

    fun setIsFirstFetch(toFetch: Boolean) {
        isFirstFetch = toFetch
        val context = App.instance
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit()
                .putBoolean(PREFS_IS_FIRST_FETCH, toFetch)
                .apply()
    }

    /**
     * Not cached: each call reads the preferences, and it returns true until setFirstStart stores
     * false.
     */
    fun isFirstStart(): Boolean {
        val context = App.instance
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getBoolean(PREF_IS_FIRST_START, true)
    }

    fun setFirstStart(firstStart: Boolean) {
        val context = App.instance
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit()
                .putBoolean(PREF_IS_FIRST_START, firstStart)
                .apply()
    }
}
