/*
 * Models a shot whose type picks its behaviour: 0 is a shell under gravity and wind, 3 the same
 * shell that lands, falls and creeps downhill, 1 and 2 are straight rays from the origin, and 4
 * and 5 act at a target worm's feet. Only the host simulates: update() hands advance() the ticks
 * since startTick, advance() moves the shot and tests hits, and fireAt()/explode() apply damage
 * and terrain changes and set delay to 20 or more. advance() then counts delay down and update()
 * releases the shot at 0, while the delta and initial methods mirror state to clients.
 */
package com.galsavel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.galsavel.utils.ResourceHelper;
import javax.microedition.lcdui.Graphics;

// Shot fired by a worm; its type selects how it moves, hits and is drawn
public final class Projectile extends Entity {
	
	/**
	 * Set by explode(); writeDelta sends it once and clears it, so clients replay the impact
	 * effects a single time.
	 */
	public boolean fired;
	public int delay = -1; // -1 while in flight, counts down after impact
	/**
	 * shooter is passed to takeDamage as the attacker; targetIndex indexes worms and is read only
	 * for types 4 and 5.
	 */
	public int shooter, targetIndex, type;
	public int prevX, prevY, originX, originY; // For detecting collision
	/**
	 * startTick is the base for the elapsed time given to advance(); type 3 resets it when it
	 * changes to falling so the fall restarts from zero.
	 */
	public int speed, angle, startTick;
	/**
	 * Random radius of the impact flash, carved into terrain each tick and sent to clients for
	 * drawing.
	 */
	public int flashSize;
	/**
	 * Six strike points of a type 1 ray, filled by explode() on the host and by readDelta on
	 * clients.
	 */
	private int[][] zigzagPoints = new int[6][2];
	
	public int subState; // 0 = flying, 1 = creeping along the ground, 2 = falling

	public Projectile(int tx, int ty, int angle, int speed, int type, int shooter, int targetWorm, boolean playEffect) {
		super(0);
		switch (type) {
		case 4:
		case 5:
			// Lift and miner start at the target worm's feet
			tx = GameSession.instance.worms[targetWorm].x;
			ty = GameSession.instance.worms[targetWorm].y;
			break;
		}
		
		setPosition(tx, ty);
		setSize(2, 2);
		prevX = tx; prevY = ty;
		originX = tx; originY = ty;
		this.angle = angle; this.speed = speed;
		this.shooter = shooter;
		targetIndex = targetWorm;
		startTick = GameSession.instance.tickCount;
		this.type = type;
		
		if (!playEffect) {
			return;
		}

		// With GameConfig.paused set each type gets its own sound; otherwise every type but 4 and
		// 5 plays the shared sound 2.
		if (GameConfig.paused) {
			switch (type) {
			case 0:
			case 3:
				SoundPlayer.play(5, 1, true);
				break;
			case 1:
				SoundPlayer.play(6, 2, true);
				break;
			case 2:
				SoundPlayer.play(4, 1, true);
				break;
			case 4:
				SoundPlayer.play(8, 1, true);
				break;
			case 5:
				SoundPlayer.play(7, 1, true);
				break;
			}
			return;
		}
		switch (type) {
		case 4:
		case 5:
			return;
		default:
			SoundPlayer.play(2, 1, true);
			break;
		}
	}
	
	public Projectile() {
	}
	
	// Runs every tick
	public final void update() {
		if (!GameSession.instance.isHost) {
			return;
		}
		
		// Move to the position for the ticks elapsed since launch
		advance(GameSession.instance.tickCount - startTick, true);
		
		switch (type) {
		case 4:
		case 5:
			// Remove once finished
			if (delay == 0) {
				GameSession.instance.releaseShot();
				return;
			}
			break;
		default:
			// Remove if out of map or finished
			if (y > GameSession.instance.terrain.bottomY + GameSession.instance.terrain.sprite1.rows || x < -10 || x > GameSession.instance.terrain.width+10 || delay == 0) {
				GameSession.instance.releaseShot();
				return;
			}
		}
	}
	
	// Move to the position for the given ticks since launch, checking for hits if asked
	public final void advance(int deltaTime, boolean checkCollision) {
		if (!GameSession.instance.isHost) {
			return;
		}
		// delay is -1 until impact, so it never ticks in flight; after explode() sets it, each
		// call lowers it by one until update() sees 0.
		if (delay > 0) {
			delay--;
		}
		
		int v, windSpeed;
		// Scratch arrays: box holds a target rectangle (left, top, right, bottom) around an entity
		// whose x is its centre and y its feet, and pos receives the point findHit reports; null
		// in place of box checks terrain.
		int[] box = new int[4], pos = new int[2];
		// Keeping the last position lets the terrain and ray checks test the segment travelled
		// this tick rather than only its end.
		prevX = x; prevY = y;
		
		move: switch (type) {
		case 0:
			if (delay == -1) {
				// Launch speed scales as 14*speed - 50, so speed 10 gives 90; gravity adds
				// deltaTime²/10, 10 pixels after 10 ticks and 40 after 20, and wind adds
				// deltaTime²*windSpeed/300, so windSpeed 3 shifts it 1 pixel after 10 ticks.
				v = 14*speed - 50;
				windSpeed = GameSession.instance.terrain.windSpeed;
				x = originX + v*Geometry.cos(angle)*deltaTime/5000 + deltaTime*deltaTime*windSpeed/300;
				y = originY + v*Geometry.sin(angle)*deltaTime/5000 + deltaTime*deltaTime/10;
				
				if (checkCollision) {
					// Worm collision
					Soldier worm;
					for (int i = 0; i < GameSession.instance.worms.length; i++) {
						worm = GameSession.instance.worms[i];
						if (!worm.dead && attach(worm)) {
							explode();
							break move;
						}
					}
					// Bomb collision
					Bomb bomb;
					for (int i = 0; i < GameSession.instance.obstacles.size(); i++) {
						bomb = (Bomb) GameSession.instance.obstacles.elementAt(i);
						if (bomb.fuse == -1 && attach(bomb)) {
							explode();
							break move;
						}
					}
					// Check against terrain collision
					if (GameSession.instance.terrain.findHit(prevX, prevY, x, y, null, pos)) {
						fireAt(pos[0], pos[1]);
					}
				}
				break;
			}
			// After impact the flash carves a random circle each tick while delay is above 10, the
			// early part of the countdown.
			if (delay > 10) {
				flashSize = ResourceHelper.nextRandom(15);
				GameSession.instance.terrain.drawCircle(x, y, flashSize);
			}
			break;
		case 1:
			if (delay == -1) {
				// A ray's end point is a fixed offset along angle, independent of deltaTime; every
				// checked tick ends in fireAt, so the ray resolves on its first checked tick.
				x = originX + Geometry.cos(angle) * 40/127;
				y = originY + Geometry.sin(angle) * 40/127;
				
				if (checkCollision) {
					// Worm collision
					for (int i = 0; i < GameSession.instance.worms.length; i++) {
						Entity e = GameSession.instance.worms[i];
						if (GameSession.instance.worms[i].dead) {
							continue;
						}
						box[0] = e.x - e.width/2;
						box[1] = e.y - e.height;
						box[2] = e.x + e.width/2;
						box[3] = e.y;
						if (GameSession.instance.terrain.findHit(prevX, prevY, x, y, box, pos)) {
							x = pos[0]; y = pos[1];
							fireAt(pos[0], pos[1]);
							break move;
						}
					}
					// Bomb collision
					Bomb bomb;
					for (int i = 0; i < GameSession.instance.obstacles.size(); i++) {
						bomb = (Bomb) GameSession.instance.obstacles.elementAt(i);
						if (bomb.fuse != -1) continue; // Already exploding
						box[0] = bomb.x - bomb.width/2;
						box[1] = bomb.y - bomb.height;
						box[2] = bomb.x + bomb.width/2;
						box[3] = bomb.y;
						if (GameSession.instance.terrain.findHit(prevX, prevY, x, y, box, pos)) {
							x = pos[0]; y = pos[1];
							fireAt(pos[0], pos[1]);
							break move;
						}
					}
					// Check against terrain collision
					if (GameSession.instance.terrain.findHit(prevX, prevY, x, y, null, pos)) {
						x = pos[0]; y = pos[1];
						fireAt(pos[0], pos[1]);
						break;
					}
					// Nothing in the way: the ray explodes at its full-length end point.
					fireAt(x, y);
				}
			}
			break;
		case 2:
			if (delay == -1) {
				x = originX + Geometry.cos(angle) * 40/127;
				y = originY + Geometry.sin(angle) * 40/127;
				
				if (checkCollision) {
					// Worm collision
					for (int i = 0; i < GameSession.instance.worms.length; i++) {
						Entity e = GameSession.instance.worms[i];
						if (GameSession.instance.worms[i].dead) {
							continue;
						}
						box[0] = e.x - e.width/2;
						box[1] = e.y - e.height;
						box[2] = e.x + e.width/2;
						box[3] = e.y;
						if (GameSession.instance.terrain.findHit(prevX, prevY, x, y, box, pos)) {
							x = pos[0]; y = pos[1];
							fireAt(pos[0], pos[1]);
							break move;
						}
					}
					// Bomb collision
					Bomb bomb;
					for (int i = 0; i < GameSession.instance.obstacles.size(); i++) {
						bomb = (Bomb) GameSession.instance.obstacles.elementAt(i);
						if (bomb.fuse != -1) continue; // Already exploding
						box[0] = bomb.x - bomb.width/2;
						box[1] = bomb.y - bomb.height;
						box[2] = bomb.x + bomb.width/2;
						box[3] = bomb.y;
						if (GameSession.instance.terrain.findHit(prevX, prevY, x, y, box, pos)) {
							x = pos[0]; y = pos[1];
							fireAt(pos[0], pos[1]);
							break move;
						}
					}
					// Unlike type 1, type 2 never tests terrain, so it passes through ground and
					// explodes at its end point unless a worm or mine lies on the line.
					fireAt(x, y);
				}
			}
			break;
		case 3:
			if (delay == -1) {
				switch (subState) {
				case 0: // Flying
					v = 14*speed - 50;
					windSpeed = GameSession.instance.terrain.windSpeed;
					x = originX + v*Geometry.cos(angle)*deltaTime/5000 + deltaTime*deltaTime*windSpeed/300;
					y = originY + v*Geometry.sin(angle)*deltaTime/5000 + deltaTime*deltaTime/10;
		
					if (checkCollision) {
						// Worm collision
						Soldier worm;
						for (int i = 0; i < GameSession.instance.worms.length; i++) {
							worm = GameSession.instance.worms[i];
							if (!worm.dead && attach(worm)) {
								explode();
								break move;
							}
						}
						// Bomb collision
						Bomb bomb;
						for (int i = 0; i < GameSession.instance.obstacles.size(); i++) {
							bomb = (Bomb) GameSession.instance.obstacles.elementAt(i);
							if (bomb.fuse == -1 && attach(bomb)) {
								explode();
								break move;
							}
						}
						// Landing on terrain starts the fall
						if (GameSession.instance.terrain.findHit(prevX, prevY, x, y, null, pos)) {
							// Settling one pixel above the hit point and resetting startTick makes
							// the falling state start from zero elapsed time.
							x = pos[0]; y = pos[1] - 1;
							subState = 2;
							startTick = GameSession.instance.tickCount;
						}
					}
					break;
				case 1: // Creeping along the ground
					if (checkCollision) {
						// Nothing solid under the shell: switch back to falling with a fresh
						// startTick.
						if (!GameSession.instance.terrain.isOpaque(x, y+1)) {
							startTick = GameSession.instance.tickCount;
							subState = 2;
							break;
						}
						// Move down-right if free, else down-left, else explode in place
						if (GameSession.instance.terrain.isOpaque(prevX + 1, prevY + 1)) {
							if (GameSession.instance.terrain.isOpaque(prevX - 1, prevY + 1)) {
								y++;
								fireAt(x, y);
							} else {
								x--; y++;
							}
						} else {
							x++; y++;
						}

						// Worm collision
						Soldier worm;
						for (int i = 0; i < GameSession.instance.worms.length; i++) {
							worm = GameSession.instance.worms[i];
							if (!worm.dead && attach(worm)) {
								explode();
								break move;
							}
						}
						// Bomb collision
						Bomb bomb;
						for (int i = 0; i < GameSession.instance.obstacles.size(); i++) {
							bomb = (Bomb) GameSession.instance.obstacles.elementAt(i);
							if (bomb.fuse == -1 && attach(bomb)) {
								explode();
								break move;
							}
						}
					}
					break;
				case 2: // Falling
					if (checkCollision) {
						// Down fall
						int amount = 1 + deltaTime*deltaTime/20;
						int count;
						for (count = 1; count != amount && !GameSession.instance.terrain.isOpaque(x, y + count); count++) {
						}
						y += count - 1;
						
						if (count != amount && amount > 1) {
							subState = 1;
						} else {
							// Worm collision
							Soldier worm;
							for (int i = 0; i < GameSession.instance.worms.length; i++) {
								worm = GameSession.instance.worms[i];
								if (!worm.dead && attach(worm)) {
									explode();
									break move;
								}
							}
							// Bomb collision
							Bomb bomb;
							for (int i = 0; i < GameSession.instance.obstacles.size(); i++) {
								bomb = (Bomb) GameSession.instance.obstacles.elementAt(i);
								if (bomb.fuse == -1 && attach(bomb)) {
									explode();
									break move;
								}
							}
						}
					}
					break;
				}
				break;
			}
			if (delay > 10) {
				flashSize = ResourceHelper.nextRandom(15);
				GameSession.instance.terrain.drawCircle(x, y, flashSize);
			}
			break;
		case 4:
			if (delay == -1) {
				// Types 4 and 5 begin by calling explode(), which for them only sets fired and
				// delay 20; the countdown then drives the effect.
				explode();
				break;
			}
			if (delay > 0) {
				// Each tick the lift paints two coloured rows, rises 2 pixels and carries the
				// target worm with it; reaching y 0 or finding terrain within 5 pixels above ends
				// it by forcing delay to 0.
				GameSession.instance.terrain.drawColoredLine(x-3, y, x+3, y, ResourceHelper.nextRandom(0xFFFFFF));
				GameSession.instance.terrain.drawColoredLine(x-3, y-1, x+3, y-1, ResourceHelper.nextRandom(0xFFFFFF));
				y -= 2;
				if (y > 0 && !GameSession.instance.terrain.findHit(x, y-1, x, y-6, null, pos)) {
					// Carry the target worm upward
					((Entity) GameSession.instance.worms[targetIndex]).y -= 2;
					GameSession.instance.worms[targetIndex].markDirty();
					break;
				}
				delay = 0;
			}
			break;
		case 5:
			if (delay == -1) {
				explode();
				break;
			}
			if (delay > 0) {
				// The miner draws two 11-pixel rows just below it into the terrain and sinks 2
				// pixels per tick until delay runs out.
				GameSession.instance.terrain.drawLine(x-5, y+1, x+5, y+1);
				GameSession.instance.terrain.drawLine(x-5, y+2, x+5, y+2);
				y += 2;
			}
			break;
		}
		
		markDirty();
	}
	
	public final void draw(Graphics g, MapView m) {
		switch (type) {
		case 0:
		case 3:
			// In flight a shell is a 2x2 square; while delay is above 10 the flash size is drawn
			// with Geometry.drawNumber in a random colour.
			if (delay == -1) {
				g.setColor(0);
				g.fillRect(x - 1 + m.centerX - m.camX, y - 1 + m.centerY - m.camY, 2, 2);
				return;
			}
			if (delay > 10) {
				g.setColor(ResourceHelper.nextRandom(0x7FFFFFFF));
				Geometry.drawNumber(g, x + m.centerX - m.camX, y + m.centerY - m.camY, flashSize);
				return;
			}
			break;
		case 1:
			if (delay < 1) { return; }
			// Each of the six points is shown only when a random draw passes: a bolt from the
			// origin while delay is above 10, plus a drawNumber mark on a second random draw.
			for (int i = 0; i < zigzagPoints.length; i++) {
				if (ResourceHelper.nextRandom(0x7FFFFFFF)%4 >= 2) {
					if (delay > 10) {
						g.setColor(ResourceHelper.nextRandom(0x7FFFFFFF));
						g.drawLine(originX + m.centerX - m.camX, originY + m.centerY - m.camY, zigzagPoints[i][0] + m.centerX - m.camX, zigzagPoints[i][1] + m.centerY - m.camY);
					}
					if (ResourceHelper.nextRandom(0x7FFFFFFF)%2 == 1) {
						g.setColor(0xFF000000);
						Geometry.drawNumber(g, zigzagPoints[i][0] + m.centerX - m.camX, zigzagPoints[i][1] + m.centerY - m.camY, 2);
					}
				}
			}
			return;
		case 2:
			if (delay < 1) { return; }
			// The beam flickers, drawn only on frames where nextRandom(2) returns 1.
			if (ResourceHelper.nextRandom(2) == 1) {
				g.setColor(ResourceHelper.nextRandom(0x7FFFFFFF));
				g.drawLine(originX + m.centerX - m.camX, originY + m.centerY - m.camY, x + m.centerX - m.camX, y + m.centerY - m.camY);
				return;
			}
			break;
		case 4:
		case 5:
			// An active lift or miner is drawn as a horizontal bar crossed by an X, and is hidden
			// at or below the terrain bottom.
			if (delay > 0 && y < GameSession.instance.terrain.bottomY) {
				g.setColor(ResourceHelper.nextRandom(0x7FFFFFFF));
				g.drawLine(x-5 + m.centerX-m.camX, y + m.centerY-m.camY, x+5 + m.centerX-m.camX, y + m.centerY-m.camY);
				g.setColor(ResourceHelper.nextRandom(0x7FFFFFFF));
				g.drawLine(x-5 + m.centerX-m.camX, y-3 + m.centerY-m.camY, x+5 + m.centerX-m.camX, y+3 + m.centerY-m.camY);
				g.setColor(ResourceHelper.nextRandom(0x7FFFFFFF));
				g.drawLine(x-5 + m.centerX-m.camX, y+3 + m.centerY-m.camY, x+5 + m.centerX-m.camX, y-3 + m.centerY-m.camY);
			}
			break;
		}
	}
	
	public static final int[] keyCodes = { '1', '2', '3', '4', '5', '6' };

	/**
	 * Moves the shot to the impact point before exploding; once delay has left -1 it does nothing,
	 * so several hits found in one tick apply only once.
	 */
	public final void fireAt(int setX, int setY) {
		if (delay != -1) return;
		x = setX; y = setY;
		explode();
	}
	
	public final void explode() {
		// This guard makes explode run once per shot; delay 20 starts the countdown that advance()
		// lowers and update() waits on.
		if (delay != -1) return;
		
		fired = true;
		delay = 20;
		
		int dis, score;
		int radius = 15;
		Soldier worm;
		Bomb bomb;
		switch (type) {
		case 0:
		case 3:
			for (int i = 0; i < GameSession.instance.worms.length; i++) {
				worm = GameSession.instance.worms[i];
				if (worm.dead) {
					continue;
				}
				dis = distanceTo(worm);
				if (dis > radius) {
					continue;
				}
				// Each worm in range lengthens the countdown by 5 ticks.
				delay += 5;
				// Damage falls linearly over radius 15: distance 5 gives 60 - 20 = 40, distance 15
				// gives 0.
				score = 60 - 60*dis/radius;
				worm.takeDamage(score, shooter);
			}
			
			for (int i = 0; i < GameSession.instance.obstacles.size(); i++) {
				bomb = (Bomb) GameSession.instance.obstacles.elementAt(i);
				if (bomb.fuse != -1) {
					continue;
				}
				dis = distanceTo(bomb);
				// Mines are set off only within half the radius, 7 units by integer division.
				if (dis > radius/2) {
					continue;
				}
				bomb.detonate();
			}

			GameSession.instance.app.startTimer(300);
			SoundPlayer.play(2, 1, true);
			return;
		case 1:
			// Strike a few random points around the impact
			int grid = 2 * Math.max(Math.abs(x-originX), Math.abs(y-originY))/3;
			for (int i = 0; i < zigzagPoints.length; i++) {
				zigzagPoints[i][0] = x-grid/2 + ResourceHelper.nextRandom(grid+1);
				zigzagPoints[i][1] = y-grid/2 + ResourceHelper.nextRandom(grid+1);
				GameSession.instance.terrain.drawLine(originX, originY, zigzagPoints[i][0], zigzagPoints[i][1]);
				GameSession.instance.terrain.drawCircle(zigzagPoints[i][0], zigzagPoints[i][1], 2);
				// Each point hits an 8x8 box: every worm overlapping it takes 10 damage and adds a
				// tick to delay, so one worm can take up to 60 from the six points.
				int drawX0 = zigzagPoints[i][0] - 4, drawX1 = zigzagPoints[i][0] + 4;
				int drawY0 = zigzagPoints[i][1] - 4, drawY1 = zigzagPoints[i][1] + 4;
				for (int j = 0; j < GameSession.instance.worms.length; j++) {
					worm = GameSession.instance.worms[j];
					if (worm.dead) {
						continue;
					}
					if (!worm.overlapsRect(drawX0, drawY0, drawX1, drawY1)) {
						continue;
					}
					worm.takeDamage(10, shooter);
					delay++;
				}
				Bomb bomb2;
				for (int j = 0; j < GameSession.instance.obstacles.size(); j++) {
					bomb2 = (Bomb) GameSession.instance.obstacles.elementAt(j);
					if (bomb2.fuse != -1 || !bomb2.overlapsRect(drawX0, drawY0, drawX1, drawY1)) {
						continue;
					}
					bomb2.detonate();
				}
			}

			GameSession.instance.app.startTimer(600);
			return;
		case 2:
			for (int i = 0; i < GameSession.instance.worms.length; i++) {
				worm = GameSession.instance.worms[i];
				if (worm.dead) {
					continue;
				}
				dis = distanceTo(worm);
				if (dis > radius) {
					continue;
				}
				delay += 5;
				// A weaker blast than the shell: distance 5 gives 40 - 13 = 27 by integer
				// division.
				score = 40 - 40*dis/radius;
				worm.takeDamage(score, shooter);
			}

			for (int i = 0; i < GameSession.instance.obstacles.size(); i++) {
				bomb = (Bomb) GameSession.instance.obstacles.elementAt(i);
				if (bomb.fuse != -1) {
					continue;
				}
				dis = distanceTo(bomb);
				if (dis > radius/2) {
					continue;
				}
				bomb.detonate();
			}

			GameSession.instance.app.startTimer(300);
			// The ray's line is drawn into the terrain from its origin to the impact.
			GameSession.instance.terrain.drawLine(originX, originY, x, y);
			break;
		}
	}
	
	public final void readDelta(DataInputStream in) throws IOException {
		// Fields are read in exactly the order writeDelta writes them; unlike Bomb, no base-class
		// state comes first.
		delay = in.readInt();
		x = in.readInt();
		y = in.readInt();
		originX = in.readInt();
		originY = in.readInt();
		fired = in.readBoolean();
		flashSize = in.readInt();
		if (fired) {
			switch (type) {
			case 0:
			case 3:
				GameSession.instance.app.startTimer(300);
				SoundPlayer.play(2, 1, true);
				return;
			case 1:
				// Clients rebuild the strike points from their own random draws, so they share the
				// host's spread but not its positions.
				int grid = 2 * Math.max(Math.abs(x-originX), Math.abs(y-originY))/3;
				for (int i = 0; i < zigzagPoints.length; i++) {
					zigzagPoints[i][0] = x-grid/2 + ResourceHelper.nextRandom(grid+1);
					zigzagPoints[i][1] = y-grid/2 + ResourceHelper.nextRandom(grid+1);
				}
				GameSession.instance.app.startTimer(600);
				break;
			}
		}
	}

	public final void writeDelta(DataOutputStream out) throws IOException {
		out.writeInt(delay);
		out.writeInt(x);
		out.writeInt(y);
		out.writeInt(originX);
		out.writeInt(originY);
		out.writeBoolean(fired);
		out.writeInt(flashSize);
		// Clearing after writing means only the first delta after impact carries true.
		fired = false;
	}

	public final void readInitial(DataInputStream in) throws IOException {
		super.readInitial(in);
		// Clients never run advance(), so type, which drawing and the effect code branch on, is
		// the only field added to the base state; the rest arrives through readDelta.
		type = in.readInt();
		// Same sound choice as the constructor, so a client hears the launch when it first reads
		// the shot.
		if (GameConfig.paused) {
			switch (type) {
			case 0:
			case 3:
				SoundPlayer.play(5, 1, true);
				break;
			case 1:
				SoundPlayer.play(6, 2, true);
				break;
			case 2:
				SoundPlayer.play(4, 1, true);
				break;
			case 4:
				SoundPlayer.play(8, 1, true);
				break;
			case 5:
				SoundPlayer.play(7, 1, true);
				break;
			}
			return;
		}
		switch (type) {
		case 4:
		case 5:
			return;
		default:
			SoundPlayer.play(2, 1, true);
			return;
		}
	}

	public final void writeInitial(DataOutputStream out) throws IOException {
		super.writeInitial(out);
		// Must stay in step with readInitial: the type follows the base entity state.
		out.writeInt(type);
	}
}
