/*
 * Simulates a mine on the host only: each tick update() moves it down 3 pixels while isPassable()
 * is false, then calls detonate() once attach() reports contact with a living worm. detonate()
 * starts a 10-tick fuse, damages nearby worms and sets off idle mines within 15 units, so chains
 * spread recursively through the obstacle list. While the fuse burns, update() carves a random
 * hole each tick and render() draws the burst; the delta methods carry fuse and radius to clients.
 */
package com.galsavel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.galsavel.utils.ResourceHelper;
import javax.microedition.lcdui.Graphics;

// Mine lying on the map: it falls until grounded, explodes when a worm touches it
// and sets off other mines nearby
public final class Bomb extends Entity {
	
	// State of this bomb
	int fuse = -1;
	int radius;
	/**
	 * Per-mine period so mines blink out of step; render shows frame 1 while tickCount % blinkRate
	 * is below blinkRate/2, e.g. 4 of every 9 ticks when it is 9.
	 */
	int blinkRate;

	public Bomb(int size, int x, int y) {
		super(size);
		setPosition(x, y);
		blinkRate = 5 + ResourceHelper.nextRandom(10);
		setSize(GameSession.instance.app.images[0].columns, GameSession.instance.app.images[0].rows);
	}

	public Bomb() {
		blinkRate = 5 + ResourceHelper.nextRandom(10);
		setSize(GameSession.instance.app.images[0].columns, GameSession.instance.app.images[0].rows);
	}
		
	// Runs every tick
	public final void update() {
		if (!GameSession.instance.isHost) {
			return;
		}
		
		// fuse is -1 while armed, positive while burning and 0 once spent; a spent mine returns at
		// the next check and render draws nothing for it.
		if (fuse > 0) {
			fuse--;
			radius = ResourceHelper.nextRandom(20);
			GameSession.instance.terrain.drawCircle(x, y, radius);
			markDirty();
			return;
		}
		if (fuse != -1) {
			return;
		}

		// Fall down if possible
		if (!isPassable()) {
			y += 3;
			markDirty();
		}
		
		// Check for collision
		Soldier worm;
		for (int i = 0; i < GameSession.instance.worms.length; i++) {
			worm = GameSession.instance.worms[i];
			if (worm.dead) {
				continue;
			}
			if (!attach(worm)) {
				continue;
			}
			detonate();
			return;
		}
	}

	public final void render(Graphics g, MapView m) {
		if (fuse == -1) {
			GameSession.instance.app.images[0].draw(g, x+m.centerX-m.camX-width/2, y+m.centerY-m.camY-height, (GameSession.instance.tickCount % blinkRate < blinkRate/2) ? 1 : 0, 0);
		} else if (fuse > 0) {
			g.setColor(ResourceHelper.nextRandom(0x7FFFFFFF));
			Geometry.drawNumber(g, x + m.centerX - m.camX, y + m.centerY - m.camY, radius);
			for (int i = 0; i < 20; i++) {
				g.setColor(ResourceHelper.nextRandom(0x7FFFFFFF));
				int angle = ResourceHelper.nextRandom(360);
				int dis = ResourceHelper.nextRandom(radius);
				g.drawLine(x + m.centerX - m.camX, y + m.centerY - m.camY, x + dis*Geometry.cos(angle)/128 + m.centerX - m.camX, y + dis*Geometry.sin(angle)/128 + m.centerY - m.camY);
			}
		}
	}
	
	public final void detonate() {
		if (fuse != -1) {
			return;
		}

		// Explode
		fuse = 10;
		GameSession.instance.app.startTimer(300);
		SoundPlayer.play(2, 1, true);
		Soldier worm;
		int dis, score;
		for (int i = 0; i < GameSession.instance.worms.length; i++) {
			worm = GameSession.instance.worms[i];
			if (worm.dead) {
				continue;
			}
			dis = distanceTo(worm);
			if (dis > 20) {
				continue;
			}
			// Damage falls linearly from 60 at distance 0: 10 units gives 60 - 30 = 30, 20 units
			// gives 0; -1 is passed as the attacker.
			score = 60 - 60*dis/20;
			worm.takeDamage(score, -1);
		}
			
		// Chain detonation
		Bomb bomb;
		for (int i = 0; i < GameSession.instance.obstacles.size(); i++) {
			bomb = (Bomb) GameSession.instance.obstacles.elementAt(i);
			if (bomb.fuse != -1 || bomb == this) {
				continue;
			}
			dis = distanceTo(bomb);
			if (dis > 15) {
				continue;
			}
			bomb.detonate();
		}

		markDirty();
	}
	
	public final void readDelta(DataInputStream in) throws IOException {
		super.readDelta(in);
		int newFuse = in.readInt();
		// Clients play the blast only on the step from -1 to a burning value, so later deltas of
		// the same blast stay silent.
		if (newFuse != -1 && fuse == -1) {
			GameSession.instance.app.startTimer(300);
			SoundPlayer.play(2, 1, true);
		}
		fuse = newFuse;
		radius = in.readInt();
	}

	public final void writeDelta(DataOutputStream out) throws IOException {
		super.writeDelta(out);
		out.writeInt(fuse);
		out.writeInt(radius);
	}
}
