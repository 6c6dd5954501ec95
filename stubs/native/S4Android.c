/*
 * Stand-in for the game's native library libS4Android, which S4Application loads. The game code is
 * not rebuilt here, and no Java code calls into this library.
 */
int S4Android_StandIn = 0;
