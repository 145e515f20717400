/*
 * Models one soldier on the destructible terrain and keeps its state in step across the network.
 * On the host, update applies movement, drains queued damage and runs the death countdown that
 * carves holes and credits the killer. think turns human input, or a bot's nearest-target state
 * machine, into angle, power and walking; the bot tunes its aim by simulating trial projectiles.
 * draw and drawStatus render the sprite, aim marker and health label. writeDelta/readDelta and
 * writeInitial/readInitial must keep the same field order, and every method reads shared state
 * through GameSession.instance.
 */
package com.galsavel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.galsavel.utils.ResourceHelper;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Soldier extends Entity {

  /**
   * drawStatus indexes this by unitType then rank to get LocalizedText keys, so unitType must stay
   * below 2 and rank below 5.
   */
  public static final int[][] frameTable =
  {
    {
      55, 56, 57, 58, 59
    }, {
      60, 61, 62, 63, 64
    }
  };
  int team;
  boolean dead;
  public int unitType;
  public int health = 100;
  public boolean facingLeft;
  public int rank;
  public int shotCount;
  public int hitTimer;
  /**
   * -1 while alive; die sets 20, update counts it down, and the tick after it reaches 0 the
   * soldier becomes dead.
   */
  public int deathTimer = -1;
  /**
   * Per-tick movement request: think or the bot fills it, adjustForObstacles trims it, update
   * applies and then clears it.
   */
  private int[] velocity;
  /**
   * Queued damage that update drains by 2 per tick.
   */
  private int pendingDamage = 0;
  /**
   * Player index credited with the kill, or -1 when no attacker is recorded.
   */
  public int lastAttacker;
  public int animFrame;
  private int angle;
  private int power = 17;
  /**
   * Set once the soldier falls below terrain.bottomY; from then on each drain step costs 9 health
   * instead of 2.
   */
  public boolean alarmed;
  /**
   * Radius of the last countdown carve, sent in writeDelta so peers draw the burst at the same
   * size.
   */
  private int randomOffset;
  public int muzzleX;
  public int muzzleY;
  private int aimX;
  private int aimY;
  private int walkFrame;
  /**
   * Bot state: 1000 and 1 pick a base angle and a walk direction, 1001–1099 walk, 1100 and above
   * fall back to 0, multiples of 5 below fireDistance run a trial shot, and values past
   * fireDistance + 10 fire.
   */
  private int aiState = 1000;
  /**
   * Smallest horizontal miss seen during the bot's lob aiming; 9999 means no trial shot has run
   * yet.
   */
  private int bestGap = 9999;
  private int fireDistance = 40;
  private int stuckCount = 0;
  private boolean reverseDirection = false;
  private int turnDirection = 0;

  public Soldier(int slotId, int teamId, int spawnX, int spawnY) {
    super(teamId);
    unitType = slotId;
    team = teamId;
    setPosition(spawnX, spawnY);
    // Spawns in the left half get facingLeft true, the same flag think sets when walking toward
    // +x.
    facingLeft = spawnX < GameSession.instance.terrain.width / 2;
    velocity = new int[2];
    angle = 270;
    this.rank = GameSession.instance.randomOffset(slotId);
    setSize(GameSession.instance.app.paletteImages[0].columns,
        GameSession.instance.app.paletteImages[0].rows);
    // Computes the muzzle and aim offsets for the starting angle of 270.
    think(0, 0, 0);
    GameSession.instance.terrain.drawCircle(spawnX, spawnY, 20);
    // The bot's aiming window grows 6 states per roundLength, e.g. roundLength 5 gives 70.
    fireDistance = 40 + GameSession.instance.roundLength * 6;
  }

  /**
   * Sets only the size; the remaining fields are left for readInitial and readDelta to fill.
   */
  public Soldier() {
    setSize(GameSession.instance.app.paletteImages[0].columns,
        GameSession.instance.app.paletteImages[0].rows);
  }

  public final void update() {
    if (hitTimer > 0) {
      hitTimer--;
    }
    // Only the host simulates; peers just count down hitTimer and take the rest from readDelta.
    if (!GameSession.instance.isHost) {
      return;
    }
    adjustForObstacles(x, y, velocity);
    // Movement is frozen while the death countdown runs.
    if (deathTimer == -1 || deathTimer == 0) {
      x += velocity[0];
      y += velocity[1];
      if (velocity[0] != 0 || velocity[1] != 0) {
        markDirty();
      }
    }
    velocity[0] = 0;
    velocity[1] = 0;
    if (dead) {
      return;
    }
    // Below the ground line the soldier takes 10 damage every tick with no attacker, and the first
    // tick plays sound 3 and sets alarmed.
    if (y > GameSession.instance.terrain.bottomY) {
      takeDamage(10, -1);
      if (!alarmed) {
        SoundPlayer.play(3, 1, true);
        alarmed = true;
      }
    }
    // Example: takeDamage(10) drains over 5 ticks and costs 10 health, or 45 health if alarmed.
    if (pendingDamage > 0) {
      pendingDamage -= 2;
      if (alarmed) {
        health -= 9;
      } else {
        health -= 2;
      }
      hitTimer = 10;
      markDirty();
    }
    // die only acts while deathTimer is -1, so the kill is credited once even though this check
    // repeats.
    if (health <= 0) {
      health = 0;
      pendingDamage = 0;
      die();
    }
    if (deathTimer > 0) {
      // Each tick of the countdown carves the ground; peers get the hole as a terrain event and the
      // radius in writeDelta.
      if (y < GameSession.instance.terrain.bottomY) {
        randomOffset = ResourceHelper.nextRandom(25);
        GameSession.instance.terrain.drawCircle(x, y, randomOffset);
      }
      deathTimer--;
      markDirty();
    } else if (deathTimer == 0) {
      dead = true;
      markDirty();
      GameSession.instance.players[unitType].molesAlive--;
      GameSession.instance.players[unitType].markDirty();
    }
    // Clears the kill credit once damage has drained without killing.
    if (pendingDamage == 0 && lastAttacker != -1 && deathTimer == -1) {
      lastAttacker = -1;
    }
  }

  private void die() {
    if (deathTimer != -1) {
      return;
    }
    if (y < GameSession.instance.terrain.bottomY) {
      SoundPlayer.play(2, 1, true);
    }
    deathTimer = 20;
    hitTimer = 10;
    // A kill by the soldier's own slot gives no score.
    if (lastAttacker != -1 && lastAttacker != unitType) {
      GameSession.instance.players[lastAttacker].score++;
      GameSession.instance.players[lastAttacker].markDirty();
    }
    markDirty();
  }

  public final void draw(Graphics g, MapView view) {
    // World to screen: offset by the view centre minus the camera.
    int drawX = x + view.centerX - view.camX;
    int drawY = y + view.centerY - view.camY;
    if (dead) {
      if (y < GameSession.instance.terrain.bottomY) {
        // Anchor 33 is HCENTER|BOTTOM, so the corpse icon sits on the soldier's feet.
        g.drawImage(GameSession.instance.app.icons[4], drawX, drawY, 33);
      }
      return;
    }
    if (y < GameSession.instance.terrain.bottomY) {
      if (deathTimer == -1) {
        // Blinks, visible on 14 of every 24 ticks, only on a PT_BOT slot's active unit.
        if (GameSession.instance.tickCount % 24
            < 14
            && GameSession.instance.activeWorm == this
            && GameSession.instance.players[unitType].kind
            == GameSession.PT_BOT) {
          g.drawImage(GameSession.instance.app.icons[0], drawX + width / 2 - 2, drawY - height,
                      36);
        }
        // The aim line and the two nested squares show only while no shot is in flight.
        if (GameSession.instance.activeWorm == this && GameSession.instance.shot == null) {
          g.setColor(0);
          g.drawLine(drawX, drawY - height / 2, drawX + muzzleX, drawY + muzzleY);
          g.setColor(16777215);
          g.drawRect(drawX + aimX - 3, drawY + aimY - 3, 6, 6);
          g.setColor(0);
          g.drawRect(drawX + aimX - 2, drawY + aimY - 2, 4, 4);
        }
        // walkFrame picks the column and facingLeft picks the mirrored row.
        GameSession.instance.app
            .paletteImages[GameSession.instance.players[unitType].team].draw(
            g, drawX - width / 2, drawY - height, walkFrame % 2, facingLeft ? 1 : 0);
        // The held item is drawn a third of the width toward the facing side, using animFrame as
        // its frame.
        int animOffset;
        if (!facingLeft) {
          animOffset = -width / 3;
        } else {
          animOffset = width / 3;
        }
        GameSession.instance.app.images[1].draw(
            g, drawX + animOffset - GameSession.instance.app.images[1].columns / 2,
            drawY - height / 4 - 1 - GameSession.instance.app.images[1].rows,
            animFrame, facingLeft ? 1 : 0);
      }
    } else if (y < GameSession.instance.terrain.bottomY
                   + GameSession.instance.terrain.sprite1.rows) {
      GameSession.instance.terrain.sprite2.draw(
          g, drawX - GameSession.instance.terrain.sprite2.columns / 2,
          drawY - GameSession.instance.terrain.sprite2.rows, GameSession.instance.tickCount / 4 % 2, 0);
    }
    if (deathTimer == -1 && GameSession.instance.activeWorm == this
        && y < GameSession.instance.terrain.bottomY) {
      // Bobs the active-unit marker by 0–2 pixels, one step every 3 ticks.
      g.drawImage(GameSession.instance.app.icons[3], drawX, drawY + 1 + GameSession.instance.tickCount / 3
                                           % 3,
                  17);
    }
    // The burst has the radius of the countdown's last carve (update, or writeDelta on peers).
    if (deathTimer > 0 && y < GameSession.instance.terrain.bottomY) {
      // A new random colour each frame makes the burst flicker.
      g.setColor(ResourceHelper.nextRandom(Integer.MAX_VALUE));
      Geometry.drawBurst(g, x + view.centerX - view.camX,
                         y - height / 2 + view.centerY - view.camY, randomOffset);
    }
  }

  public final void drawStatus(Graphics g, MapView view) {
    int drawX = x + view.centerX - view.camX;
    int drawY = y + view.centerY - view.camY;
    // The label shows only while hitTimer runs, i.e. for 10 ticks after damage, death or a health
    // change from readDelta.
    if (hitTimer > 0) {
      String text;
      if (dead) {
        text = new StringBuffer()
                   .append("+ ")
                   .append(LocalizedText.getString(frameTable[unitType][rank]))
                   .append(" +")
                   .toString();
      } else {
        text = new StringBuffer()
                   .append(LocalizedText.getString(frameTable[unitType][rank]))
                   .append(": ")
                   .append(health)
                   .append("%")
                   .toString();
      }
      // Proportional face, plain style, small size.
      Font font = Font.getFont(64, 0, 8);
      g.setFont(font);
      int textWidth = font.stringWidth(text);
      int textHeight = g.getFont().getHeight();
      int statusY = drawY - 10;
      // Keeps the label from dropping below the ground line on screen.
      if (statusY > GameSession.instance.terrain.bottomY + view.centerY - view.camY) {
        statusY = GameSession.instance.terrain.bottomY + view.centerY - view.camY;
      }
      // lastLabelY holds the previous label's Y. A label closer than textHeight + 5 is pushed above
      // it so the two don't overlap.
      if (GameSession.instance.lastLabelY != -1
          && Math.abs(GameSession.instance.lastLabelY - statusY) < textHeight + 5) {
        statusY = GameSession.instance.lastLabelY - textHeight - 5;
      }
      GameSession.instance.lastLabelY = statusY;
      int startX = drawX - textWidth / 2;
      // Keeps the label at least 2 pixels inside both screen edges.
      if (startX < 2) {
        startX = 2;
      } else if (startX + textWidth + 2 > view.width) {
        startX = view.width - textWidth - 2;
      }
      int teamIndex = GameSession.instance.players[unitType].team;
      g.setColor(GameConfig.teamColors[teamIndex][0],
                 GameConfig.teamColors[teamIndex][1],
                 GameConfig.teamColors[teamIndex][2]);
      // The box is 2 pixels wider than the text on each side, placed above the sprite's height.
      g.fillRect(startX - 3, statusY - height - textHeight - 2, textWidth + 4,
                 textHeight + 3);
      g.setColor(0);
      g.drawRect(startX - 3, statusY - height - textHeight - 2, textWidth + 4,
                 textHeight + 3);
      g.drawString(text, startX, statusY - height - textHeight, 20);
    }
  }

  /**
   * Cycles animFrame through 0–5; the value goes into Projectile and, for bots, 1 means
   * close-range direct fire.
   */
  public final synchronized void nextFrame() {
    if (GameSession.instance.shot != null) {
      return;
    }
    animFrame++;
    if (animFrame == 6) {
      animFrame = 0;
    }
    markDirty();
  }

  public final synchronized void fireShot() {
    // Only one shot may exist at a time; the bot's reset branch in think relies on this field
    // being non-null while it flies.
    if (GameSession.instance.shot != null) {
      return;
    }
    GameSession.instance.shot =
        new Projectile(x + muzzleX, y + muzzleY, angle, power, animFrame, unitType,
                       team, true);
    // The real shot is attached to the connection; the bot's trial probes pass false and are never
    // attached.
    GameSession.instance.shot.attach(GameSession.instance.connection);
    shotCount++;
  }

  /**
   * inputX is the walk step, inputZoom changes power and inputPower turns the angle by 5° per
   * unit. AI slots (PT_BOT) ignore all three.
   */
  public final synchronized void think(int inputX, int inputZoom, int inputPower) {
    // A soldier in the countdown or already dead ignores input and the bot.
    if (deathTimer != -1) {
      return;
    }
    // Snapshots visible state so markDirty fires only on a real change.
    int oldAngle = angle;
    int oldPower = power;
    int oldX = x;
    int oldY = y;
    boolean oldFacingLeft = facingLeft;
    int oldAnimFrame = animFrame;
    if (GameSession.instance.players[unitType].kind != GameSession.PT_BOT) {
      // No walking while a shot is in flight.
      velocity[0] = GameSession.instance.shot == null ? inputX : 0;
      velocity[1] = 0;
      // Human power stays within 12–24, though the bot's +8 step can push it higher.
      if (inputZoom > 0 && power < 24) {
        power++;
      }
      if (inputZoom < 0 && power > 12) {
        power--;
      }
      angle += inputPower * 5;
    } else {
      int bestDistance = 99999;
      if (GameSession.instance.shot == null) {
        Entity target = null;
        // Picks the nearest living soldier of another slot by Manhattan distance.
        for (int i = 0; i < GameSession.instance.worms.length; i++) {
          Soldier other;
          if ((other = GameSession.instance.worms[i]) == null
              || other.unitType == unitType || other.dead) {
            continue;
          }
          int distance =
              Math.abs(y - other.y) + Math.abs(x - other.x);
          if (bestDistance > distance) {
            bestDistance = distance;
            target = other;
          }
        }
        if (target != null) {
          if (aiState == 1000 || aiState == 1) {
            int spreadAngle = 25;
            // Within 30 pixels on both axes the bot switches to direct fire (animFrame 1) at 270 ±
            // 90, i.e. 180 or 0; otherwise it lobs at 245 or 295.
            if (Math.abs(x - target.x) < 30
                && Math.abs(y - target.y) < 30) {
              animFrame = 1;
              spreadAngle = 90;
            } else {
              animFrame = 0;
            }
            if (x > target.x) {
              angle = 270 - spreadAngle;
            } else {
              angle = 270 + spreadAngle;
            }
            if (x > target.x) {
              turnDirection = -1;
            } else {
              turnDirection = 1;
            }
            // Random choice: 0 skips walking, 1 walks away from the target, 2 walks toward it.
            switch (ResourceHelper.nextRandom(3)) {
            case 0:
              aiState = 1100;
              break;
            case 1:
              turnDirection *= -1;
              break;
            default:
              break;
            }
          } else if (aiState > 1000 && aiState < 1100) {
            velocity[0] = turnDirection;
            if (reverseDirection) {
              velocity[0] *= -1;
            }
            // Counts ticks in which x and y still equal the values captured at entry; after more
            // than three it reverses once and restarts at 1080.
            if (oldX == x && oldY == y) {
              if (stuckCount > 3 && !reverseDirection) {
                aiState = 1080;
                stuckCount = 0;
                reverseDirection = true;
              } else {
                stuckCount++;
              }
            } else {
              stuckCount = 0;
            }
            // Close to the target: within 10 pixels it backs off from 1085, otherwise it starts
            // aiming at 0.
            if (Math.abs(x - target.x) < 15
                && Math.abs(y - target.y)
                < 8
                && !reverseDirection) {
              if (Math.abs(x - target.x) < 10) {
                reverseDirection = true;
                aiState = 1085;
              } else {
                aiState = 0;
              }
            }
            // A 10-pixel margin keeps the bot off the map edges; hitting it ends the walk.
            if (x + velocity[0] > GameSession.instance.terrain.width
                - 10
                || x + velocity[0]
                < 10) {
              velocity[0] = 0;
              aiState = 1100;
            }
          } else if (aiState >= 1100) {
            aiState = 0;
          }
          // Example: with fireDistance 40, trial shots run at states 0, 5, …, 35.
          if (aiState < fireDistance && aiState % 5 == 0) {
            muzzleX = 12 * Geometry.cos(angle) / 127;
            muzzleY = 12 * Geometry.sin(angle) / 127
                      - height / 2;
            aimX = power * Geometry.cos(angle) / 127;
            aimY = power * Geometry.sin(angle) / 127
                   - height / 2;
            Projectile probe = new Projectile(x + muzzleX, y + muzzleY, angle,
                                              power, animFrame, unitType,
                                              team, false);
            shotCount++;
            // Simulate the trial shot step by step until it reaches the target's height
            for (int step = 1;; step++) {
              probe.advance(step, false);
              if ((probe.prevY < probe.y && probe.y >= target.y)
                  || animFrame == 1) {
                if (animFrame == 0) {
                  int gap = probe.x - target.x;
                  // A miss wider than the best one so far means angle alone is not enough, so
                  // power rises by 8, e.g. 12 to 20 to 28, and the best gap resets.
                  if (bestGap < Math.abs(gap)) {
                    if (power < 24) {
                      power += 8;
                      bestGap = 9999;
                    }
                  } else if (Math.abs(gap) < 7) {
                    // Within 7 pixels the bot locks its aim; state fireDistance then waits 10 more
                    // ticks before fireShot.
                    aiState = fireDistance;
                  } else {
                    // A positive gap means the probe landed right of the target, so the angle is
                    // nudged 2° the other way.
                    if (gap >= 0) {
                      angle -= 2;
                    } else {
                      angle += 2;
                    }
                    bestGap =
                        Math.abs(gap);
                  }
                } else if (animFrame == 1) {
                  int[] box = new int[4];
                  int[] actualHit = new int[2];
                  box[0] = target.x - width / 2;
                  box[1] = target.y - height;
                  box[2] = target.x + width / 2;
                  box[3] = target.y;
                  // Tests the probe segment against the target's box first, then against the
                  // terrain alone, so actualHit always holds the first contact.
                  if (!GameSession.instance.terrain.findHit(
                          probe.prevX, probe.prevY, probe.x, probe.y, box,
                          actualHit)) {
                    GameSession.instance.terrain.findHit(probe.prevX, probe.prevY,
                                               probe.x, probe.y, null,
                                               actualHit);
                  }
                  // Accepted only if the hit lands in the middle third of the body's height and
                  // within its width.
                  if (actualHit[1] > target.y
                          - height / 3 * 2
                      && actualHit[1]
                      < target.y
                          - height
                              / 3
                      && actualHit[0] > target.x - width / 2
                      && actualHit[0]
                      < target.x
                          + width / 2) {
                    aiState = fireDistance;
                    break;
                  }
                  int diff = actualHit[1] - (target.y - height / 2);
                  int correction;
                  if (diff <= 0) {
                    correction = -6;
                  } else {
                    correction = 6;
                  }
                  // Angles above 270 or below 90 point the other way horizontally, so the 6°
                  // correction flips sign.
                  if (angle > 270 || angle < 90) {
                    correction *= -1;
                  }
                  angle += correction;
                }
                break;
              }
            }
          } else if (aiState > fireDistance + 10 && aiState < 1000) {
            fireShot();
          }
          aiState++;
        }
      } else {
        // While any shot flies, the bot resets so its next turn starts with state 1000 and power
        // 12.
        aiState = 1000;
        bestGap = 9999;
        power = 12;
        reverseDirection = false;
      }
    }
    // Keeps angle in range after turning, e.g. -5 becomes 355.
    if (angle >= 0) {
      angle %= 360;
    } else {
      angle = 360 + angle % 360;
    }
    if (oldAngle != angle) {
      // Angles strictly between 90 and 270 set facingLeft false.
      if (angle > 90 && angle < 270) {
        facingLeft = false;
      } else {
        facingLeft = true;
      }
    } else if (velocity[0] > 0) {
      // Walking toward +x mirrors an angle in 90–270 across 90, e.g. 200 becomes -20, which the
      // second normalization turns into 340.
      facingLeft = true;
      if (angle > 90 && angle < 270) {
        angle = 90 - (angle - 90);
      }
    } else if (velocity[0] < 0) {
      facingLeft = false;
      // Walking toward -x mirrors across 90 the other way, e.g. 300 becomes 240 and 30 becomes
      // 150.
      if ((angle > 270 && angle < 360)
          || (angle >= 0 && angle < 90)) {
        angle = 90 + (90 - angle);
      }
    }
    if (angle >= 0) {
      angle %= 360;
    } else {
      angle = 360 + angle % 360;
    }
    // The muzzle sits 12 pixels along the aim from mid-body; Geometry's cos and sin are scaled by
    // 127.
    muzzleX = 12 * Geometry.cos(angle) / 127;
    muzzleY = 12 * Geometry.sin(angle) / 127 - height / 2;
    aimX = power * Geometry.cos(angle) / 127;
    aimY = power * Geometry.sin(angle) / 127 - height / 2;
    if (GameSession.instance.activeWorm == null) {
      return;
    }
    if (oldX != x && GameSession.instance.tickCount % 3 == 0) {
      if (walkFrame % 2 == 0) {
        walkFrame =
            1;
      } else {
        walkFrame =
            0;
      }
    }
    // Only visible changes mark the soldier dirty for replication.
    if (oldAngle != angle || oldPower != power || oldAnimFrame != animFrame
        || oldX != x || oldY != y || oldFacingLeft != facingLeft) {
      markDirty();
    }
  }

  /**
   * Edits delta in place: it blocks moves off the map or into a wall, climbs steps of up to 2
   * pixels and lets the soldier drop up to 3 pixels onto ground.
   */
  public final void adjustForObstacles(int entityX, int entityY, int[] delta) {
    // Far below the ground line and both water sprites, no adjustment is made.
    if (entityY > GameSession.instance.terrain.bottomY
            + GameSession.instance.terrain.sprite1.rows
            + GameSession.instance.terrain.sprite2.rows) {
      return;
    }
    // Keeps the soldier half an images[0] width away from either map edge.
    if (entityX + delta[0] < GameSession.instance.app.images[0].columns
            / 2
        || entityX + delta[0]
        > GameSession.instance.terrain.width
            - GameSession.instance.app.images[0].columns
                / 2) {
      delta[0] = 0;
    }
    // A solid target pixel is climbed if the pixel 1 or 2 above it is open; otherwise horizontal
    // movement is cancelled.
    if (GameSession.instance.terrain.isOpaque(entityX + delta[0], entityY)) {
      if (!GameSession.instance.terrain.isOpaque(entityX + delta[0],
                                        entityY - 1)) {
        delta[1] = -1;
      } else if (!GameSession.instance.terrain.isOpaque(entityX + delta[0],
                                               entityY
                                                   - 2)) {
        delta[1] = -2;
      } else {
        delta[0] = 0;
      }
    } else {
      // Falls by the largest clear drop below 4, e.g. ground 2 pixels down gives a drop of 1,
      // landing right on it.
      for (int lift = 1; lift < 4; lift++) {
        if (GameSession.instance.terrain.isOpaque(entityX + delta[0],
                                         entityY + lift)) {
          break;
        }
        delta[1] = lift;
      }
    }
  }

  public final void takeDamage(int amount, int attackingTeam) {
    // Only the first hit of an undrained batch records the attacker; -1 marks damage from the
    // environment.
    if (pendingDamage == 0 && attackingTeam != -1) {
      lastAttacker = attackingTeam;
    }
    pendingDamage += amount;
    hitTimer = 10;
  }

  /**
   * Middle of the body, since y is at the feet.
   */
  public final int getY() {
    return y - height / 2;
  }

  /**
   * Reads in exactly the order writeDelta writes.
   */
  public final void readDelta(DataInputStream in) throws IOException {
    dead = in.readBoolean();
    x = in.readInt();
    y = in.readInt();
    facingLeft = in.readBoolean();
    int newHealth = in.readInt();
    // A changed health restarts hitTimer so peers show the label too.
    if (health != newHealth) {
      hitTimer = 10;
    }
    health = newHealth;
    animFrame = in.readInt();
    angle = in.readInt();
    power = in.readInt();
    walkFrame = in.readInt();
    int nextDeathTimer = in.readInt();
    randomOffset = in.readInt();
    // Muzzle and aim offsets are not sent, so they are rebuilt from the received angle and power.
    muzzleX = 12 * Geometry.cos(angle) / 127;
    muzzleY = 12 * Geometry.sin(angle) / 127
              - height / 2;
    aimX = power * Geometry.cos(angle) / 127;
    aimY = power * Geometry.sin(angle) / 127
           - height / 2;
    if (GameSession.instance.terrain != null && !alarmed && y > GameSession.instance.terrain.bottomY) {
      SoundPlayer.play(3, 1, true);
      alarmed = true;
    }
    // The death sound plays on the switch from -1, skipped if the drowning sound already played.
    if (nextDeathTimer != -1 && deathTimer == -1 && !alarmed) {
      SoundPlayer.play(2, 1, true);
    }
    deathTimer = nextDeathTimer;
  }

  public final void writeDelta(DataOutputStream out) throws IOException {
    out.writeBoolean(dead);
    out.writeInt(x);
    out.writeInt(y);
    out.writeBoolean(facingLeft);
    out.writeInt(health);
    out.writeInt(animFrame);
    out.writeInt(angle);
    out.writeInt(power);
    out.writeInt(walkFrame);
    out.writeInt(deathTimer);
    out.writeInt(randomOffset);
  }

  public final void readInitial(DataInputStream in) throws IOException {
    // rank and unitType follow the base fields, in the same order writeInitial uses.
    super.readInitial(in);
    rank = in.readInt();
    unitType = in.readInt();
  }

  public final void writeInitial(DataOutputStream out) throws IOException {
    super.writeInitial(out);
    out.writeInt(rank);
    out.writeInt(unitType);
  }
}
