/*
 * Defines integer codes for player states, search states, UI messages and errors, all in one
 * number space.
 */
package com.obvevia.android.core.inf

object RbConstants {
    //RB constants start by 0

    const val MSG_SELECTTAB1 = 0
    /**
     * No two codes in this object are equal, so one Int can be matched against all of them; the
     * values 3 to 6 are unused.
     */
    const val MSG_SELECTTAB2 = 1
    const val MSG_SELECTTAB3 = 2

    const val SEARCH_INPROGRESS = 14
    const val SEARCH_STOPPED = 13

    const val MSG_SEARCHSTOPPED = 11
    const val MSG_SEARCHINPROGRESS = 12

    const val PLAYER_STOPPED = 7
    const val PLAYER_PREPARING = 8
    const val PLAYER_PLAYING = 9
    const val PLAYER_PAUSED = 10

    const val MSG_HIDEBUSY = 15
    const val MSG_SHOWBUSY = 16
    const val MSG_PLAYERSTATUSUPDATE = 17

    // error numbers start by 18

    const val ERR_UNKNOWNHOST = 18
    const val MSG_ADDFAVORITE = 19
    const val MSG_DELFAVORITE = 20
    const val MSG_ISFAVORITE = 21
    const val MSG_ISNTFAVORITE = 22

    const val MSG_SHOWNEWS = 23
    const val MSG_HIDENEWS = 24

    /**
     * Error codes are not kept in one range: this one is 25 and ERR_CANTPLAY is 33, with message
     * codes in between.
     */
    const val ERR_STATIONUNAVAIALABLE = 25

    const val MSG_SWITCHANDPLAY = 26
    const val MSG_SWITCHANDTESTPLAY = 27
    const val MSG_ADDTESTSTATION = 28
    const val MSG_SHOWMENUADDFAVORITE = 29
    const val MSG_HIDEMENUADDFAVORITE = 30
    const val MSG_BACKTOFAVORITE = 31


    const val MSG_JUSTADDFAVORITE = 32
    const val ERR_CANTPLAY = 33

}
