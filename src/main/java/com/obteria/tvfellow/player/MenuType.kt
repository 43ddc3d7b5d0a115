package com.obteria.tvfellow.player

/** The tabs of the player's asset selection. */
enum class MenuType { Video, Audio, Subtitles, Sleeptimer }
