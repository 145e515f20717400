package com.galsavel;

import java.util.concurrent.Callable;

/** Reads and waits on the game screen. */
final class Game {
    private Game() {
    }

    static GameScreen screen() throws Exception {
        Kit.until("game screen", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(Kit.state() == 7 && Kit.screen() instanceof GameScreen);
            }
        });
        return (GameScreen) Kit.screen();
    }

    /** Waits until it is the player's turn and the game waits for the piece to be moved. */
    static void waitTurn(final GameScreen game, final int player) throws Exception {
        Kit.until("turn of player " + player, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(game.state == 1 && game.currentPlayer == player && game.moveDir == 0);
            }
        });
    }

    static void waitCursor(final GameScreen game, final int slot) throws Exception {
        Kit.until("cursor at slot " + slot, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(game.cursorIndex == slot && game.moveDir == 0);
            }
        });
    }

    /** The board as the screen shows it, rows from the top, 0 for an empty cell. */
    static int[][] board(GameScreen game) {
        int w = game.cellValues.length;
        int h = game.cellValues[0].length;
        int[][] rows = new int[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                rows[y][x] = Math.max(0, game.cellValues[x][y]);
            }
        }
        return rows;
    }
}
