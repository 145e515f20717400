/*
 * A player slot whose state is copied between devices through two stream pairs. The initial pair
 * sends identity (slot, kind, peer and team), and the delta pair sends scoring that changes during
 * play. Each reader must read fields in exactly the order its writer wrote them. enabled is never
 * sent: readInitial recomputes it, so it is true only on the device whose local peer id matches
 * the slot's peerId.
 */
package com.galsavel;

import com.galsavel.net.SyncObject;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlayerEntry extends SyncObject {
    int index;
    int kind;
    int score;
    int totalScore;
    int roundsWon;
    int peerId;
    boolean active;
    int team;
    boolean enabled;
    boolean leading;
    boolean roundReady;
    int molesAlive;

    public PlayerEntry(int slotIndex, int kind) {
        this.index = slotIndex;
        this.kind = kind;
        // PT_BT_HUMAN starts disabled and inactive. Every other kind starts enabled and active.
        if (kind == GameSession.PT_BT_HUMAN) {
            this.enabled = false;
            this.active = false;
        }
        else {
            this.enabled = true;
            this.active = true;
        }
    }

    /**
     * Every field stays at its Java default (0 or false) until the fields are set, for example by
     * readInitial and readDelta.
     */
    public PlayerEntry() {
    }

    /** Dynamic sync: active, score, totalScore, roundsWon, leading. */
    public final void writeDelta(DataOutputStream out) throws IOException {
        // Writes 1 + 4 + 4 + 4 + 1 = 14 bytes. Any change here needs the same change in readDelta.
        out.writeBoolean(this.active);
        out.writeInt(this.score);
        out.writeInt(this.totalScore);
        out.writeInt(this.roundsWon);
        out.writeBoolean(this.leading);
    }

    public final void readDelta(DataInputStream in) throws IOException {
        // Reads in writeDelta's order. team, enabled, roundReady and molesAlive are left
        // untouched.
        this.active = in.readBoolean();
        this.score = in.readInt();
        this.totalScore = in.readInt();
        this.roundsWon = in.readInt();
        this.leading = in.readBoolean();
    }

    /** Static sync: index, kind, peerId, team. */
    public final void writeInitial(DataOutputStream out) throws IOException {
        // Writes four ints, 16 bytes, which readInitial reads back in the same order.
        out.writeInt(this.index);
        out.writeInt(this.kind);
        out.writeInt(this.peerId);
        out.writeInt(this.team);
    }

    public final void readInitial(DataInputStream in) throws IOException {
        this.index = in.readInt();
        this.kind = in.readInt();
        this.peerId = in.readInt();
        this.team = in.readInt();
        // GameSession.instance must already exist when this runs.
        this.enabled = this.peerId == GameSession.instance.localPeerId;
    }
}
