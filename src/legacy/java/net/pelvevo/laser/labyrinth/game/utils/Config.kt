/*
 * Wraps Firebase Remote Config for ad pacing, promo settings, unlocked hexagons and per-level
 * times. initialize registers local defaults, including one time entry per level, and then starts
 * a fetch. Each getter reads the remote or registered default value, or the matching local
 * constant if initialize has not run. fetchRemoteConfig also updates the first-start and
 * first-fetch flags in DataManager. On the first successful fetch, it stores the once-show-ads
 * value there.
 */
package net.pelvevo.laser.labyrinth.game.utils

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import net.pelvevo.laser.labyrinth.game.model.DataManager

object Config {

    /**
     * Stays null until initialize runs, so every getter falls back to its local constant before
     * then.
     */
    private var firebaseRemoteConfig: FirebaseRemoteConfig? = null

    private const val DEFAULT_ADS_SKIP_TO_LEVEL_NAME = "adsSkipToLevel"
    private const val DEFAULT_ADS_INTERVAL_NAME = "adsInterval"
    private const val DEFAULT_ADS_BEFORE_OFFER_NAME = "adsBeforeOffer"
    private const val DEFAULT_ALLOW_REWARDED_VIDEO_NAME = "allowRewardedVideo"
    private const val UNLOCKED_HEXAGONS_NAME = "unlockedHexagons"
    private const val PROMO_TEXT = "promoText"
    private const val PROMO_PACKAGE = "promoPackage"
    private const val DEFAULT_FORCE_SHOW_ADS = "forceShowAds"
    private const val DEFAULT_ONCE_SHOW_ADS = "onceShowAds"
    private const val PROMO_SHOW = "promoIsShow"

    private const val LEVEL_TIME = "levelTime"

    /**
     * These values are registered as Remote Config defaults, and the getters also use them when
     * the instance is null.
     */
    private const val DEFAULT_ADS_SKIP_TO_LEVEL = 10L
    private const val DEFAULT_ADS_INTERVAL = 4L
    private const val DEFAULT_ADS_BEFORE_OFFER = 4L
    private const val DEFAULT_ALLOW_REWARDED_VIDEO = false
    private const val DEFAULT_UNLOCKED_HEXAGONS = 4L
    private const val DEFAULT_PROMO_TEXT = ""
    private const val DEFAULT_PROMO_PACKAGE = "net.pelvevo.cover.blocks.logic.puzzle"
    private const val DEFAULT_FORCE_SHOW_ADS_VALUE = false
    private const val DEFAULT_ONCE_SHOW_ADS_VALUE = false
    private const val DEFAULT_PROMO_SHOW = false

    /**
     * Cache expiration in seconds, passed to fetch whenever developer mode is off.
     */
    private const val CACHE_EXPIRATION = 3600L

    /**
     * Number of per-level time keys registered as defaults: levelTime1 through levelTime90.
     */
    private const val TOTAL_LEVELS = 90

    fun initialize() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance().apply {
            setConfigSettings(FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build())
            // Fixed keys are merged with the generated level entries, for example "levelTime7" to
            // 40000 from fillLevelTime.
            setDefaults(mapOf(
                    DEFAULT_ADS_SKIP_TO_LEVEL_NAME to DEFAULT_ADS_SKIP_TO_LEVEL,
                    DEFAULT_ADS_INTERVAL_NAME to DEFAULT_ADS_INTERVAL,
                    DEFAULT_ADS_BEFORE_OFFER_NAME to DEFAULT_ADS_BEFORE_OFFER,
                    DEFAULT_ALLOW_REWARDED_VIDEO_NAME to DEFAULT_ALLOW_REWARDED_VIDEO,
                    UNLOCKED_HEXAGONS_NAME to DEFAULT_UNLOCKED_HEXAGONS,
                    PROMO_TEXT to DEFAULT_PROMO_TEXT,
                    PROMO_PACKAGE to DEFAULT_PROMO_PACKAGE,
                    DEFAULT_FORCE_SHOW_ADS to DEFAULT_FORCE_SHOW_ADS_VALUE,
                    DEFAULT_ONCE_SHOW_ADS to DEFAULT_ONCE_SHOW_ADS_VALUE,
                    PROMO_SHOW to DEFAULT_PROMO_SHOW)
                    .plus((1..TOTAL_LEVELS).map { "$LEVEL_TIME$it" to fillLevelTime(it) }.toMap()))
        }

        // Fetching runs only after the defaults are set, so getters have values to return while
        // the fetch is still pending.
        fetchRemoteConfig()
    }

    fun fetchRemoteConfig() {
        // On first start, if DataManager already holds finished games, the first-fetch flag is
        // cleared, so the first-fetch branch below never records the once-show-ads value.
        if (DataManager.isFirstStart) {
            if (DataManager.areThereFinishedGames()) {
                DataManager.setIsFirstFetch(false)
            }
            DataManager.isFirstStart = false
        }

        firebaseRemoteConfig?.run {
            // initialize always turns developer mode off, so this evaluates to CACHE_EXPIRATION.
            val cacheExpiration: Long = if (info.configSettings.isDeveloperModeEnabled) {
                0
            } else {
                CACHE_EXPIRATION
            }

            // The fetch is asynchronous. A failed fetch does nothing, and getters keep returning
            // the previously activated values or the defaults.
            fetch(cacheExpiration).addOnCompleteListener {
                when {
                    it.isSuccessful -> {
                        // Fetched values become visible to the getters only after activation, so
                        // isOnceShowAds below reads the new value.
                        activateFetched()
                        // The once-show-ads value is recorded on the first successful fetch only,
                        // because clearing the flag stops later fetches from overwriting it.
                        if (DataManager.isFirstFetch()) {
                            DataManager.setIsFirstFetchAllowAds(isOnceShowAds())
                            DataManager.setIsFirstFetch(false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Thresholds are inclusive. Level 1 gives 30000, 2 to 6 give 25000, 7 to 18 give 40000, 19 to
     * 36 give 60000, 37 to 60 give 90000, and anything higher gives 120000. Zero or negative
     * numbers also give 30000.
     */
    private fun fillLevelTime(levelNumber: Int): Long {
        return when {
            levelNumber <= 1 -> 30000L
            levelNumber <= 6 -> 25000L
            levelNumber <= 18 -> 40000L
            levelNumber <= 36 -> 60000L
            levelNumber <= 60 -> 90000L
            else -> 120000L
        }
    }

    fun getLevelTime(levelNumber: Int) : Long {
        // The key is built by concatenation, so level 12 reads "levelTime12". A level outside 1 to
        // 90 has no registered default, so it gets Remote Config's zero unless the fetched config
        // has that key.
        return (firebaseRemoteConfig?.getLong(LEVEL_TIME + levelNumber) ?: fillLevelTime(levelNumber))
    }

    fun getAdsSkipToLevel(): Long {
        // Like the getters below, this uses the remote or registered value once initialized and
        // the local constant before that.
        return firebaseRemoteConfig?.getLong(DEFAULT_ADS_SKIP_TO_LEVEL_NAME) ?: DEFAULT_ADS_SKIP_TO_LEVEL
    }

    fun getAdsInterval(): Long {
        return firebaseRemoteConfig?.getLong(DEFAULT_ADS_INTERVAL_NAME) ?: DEFAULT_ADS_INTERVAL
    }

    fun getAdsBeforeOffer(): Long {
        return firebaseRemoteConfig?.getLong(DEFAULT_ADS_BEFORE_OFFER_NAME) ?: DEFAULT_ADS_BEFORE_OFFER
    }

    fun isRewardedVideoAllowed(): Boolean {
        return firebaseRemoteConfig?.getBoolean(DEFAULT_ALLOW_REWARDED_VIDEO_NAME) ?: DEFAULT_ALLOW_REWARDED_VIDEO
    }

    fun getUnlockedHexagons(): Long {
        return firebaseRemoteConfig?.getLong(UNLOCKED_HEXAGONS_NAME) ?: DEFAULT_UNLOCKED_HEXAGONS
    }

    fun getPromoText(): String {
        return firebaseRemoteConfig?.getString(PROMO_TEXT) ?: DEFAULT_PROMO_TEXT
    }

    fun getPromoPackage(): String {
        return firebaseRemoteConfig?.getString(PROMO_PACKAGE) ?: DEFAULT_PROMO_PACKAGE
    }

    fun isForceShowAds(): Boolean {
        return firebaseRemoteConfig?.getBoolean(DEFAULT_FORCE_SHOW_ADS) ?: DEFAULT_FORCE_SHOW_ADS_VALUE
    }

    fun isOnceShowAds(): Boolean {
        return firebaseRemoteConfig?.getBoolean(DEFAULT_ONCE_SHOW_ADS) ?: DEFAULT_ONCE_SHOW_ADS_VALUE
    }

    fun showPromo(): Boolean {
        return firebaseRemoteConfig?.getBoolean(PROMO_SHOW) ?: DEFAULT_PROMO_SHOW
    }
}
