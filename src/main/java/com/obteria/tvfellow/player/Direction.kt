package com.obteria.tvfellow.player

/**
 * The direction of a drag over the player: the axis while it is decided (Horizontal, Vertical) and
 * the side it goes to (Left, Right, Up, Down).
 */
enum class Direction { None, Left, Right, Up, Down, Horizontal, Vertical }
