package com.galsavel;

/**
 * One high-score line of Hiscore. rating is 1000 times the score per move, which the tables are
 * ordered by.
 */
public final class ScoreEntry {

    public final String name;
    public final int score;
    public final int count;
    public final int rating;

    public ScoreEntry(Hiscore owner, int score, int count, String name) {
        this.name = name;
        this.score = score;
        this.count = count;
        this.rating = 1000 * score / (count != 0 ? count : 1);
    }
}
