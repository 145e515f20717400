package com.galsavel;

/**
 * A puff of smoke on the game screen: where it is, how many update ticks it has left, and the
 * frame it started on.
 */
public final class Particle {

    public int x;
    public int y;
    public int life;
    public int frame;

    public Particle(GameScreen owner, int x, int y, int life, int frame) {
        this.x = x;
        this.y = y;
        this.life = life;
        this.frame = frame;
    }
}
