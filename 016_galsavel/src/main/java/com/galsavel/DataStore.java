/*
 * Keeps the game's settings, records, unlock progress and per-mode resume state in public static
 * fields, and copies them to and from RMS record stores. Each save method deletes its store,
 * recreates it and adds one record written with DataOutputStream. The matching load method reads
 * back the record with ID getNextRecordID() - 1 using DataInputStream, in the same field order, so
 * each write and read sequence must stay in step. load and save bundle the settings and records
 * pairs, while the resume state lives in a separate store per game type. Every method shares the
 * static rs handle, and closeStore resets it after a failure.
 */
package com.galsavel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class DataStore {
	/**
	 * Store names for the three saved blocks; saveLastGame appends the game type to the resume
	 * name.
	 */
	private static String NAME_SETTINGS = "GD_Settings";
	private static String NAME_RECORDS = "GD_Records";
	private static String NAME_LAST_GAME = "GD_Resume";
	public static final int MODE_ARCADE = 0;
	public static final int MODE_SURVIVAL = 1;
	public static final int MODE_TRAINING = 2;
	public static final int MODE_BLUETOOTH = 3;
	public static final int MODE_TUTORIAL = 4;

	public static final int DIFFICULTY_EASY = 0;
	public static final int DIFFICULTY_NORMAL = 1;
	public static final int DIFFICULTY_HARD = 2;

	public static byte TIME_OFF = 0;
	public static byte TIME_60 = 1;
	public static byte TIME_90 = 2;
	public static final int F_MACE = 0;
	public static final int F_AMAZON = 1;
	public static final int F_JUBA = 2;
	public static final int F_BULL = 3;
	public static final int F_TRIDENT = 4;
	public static final int F_HAGEN = 5;
	public static final int F_TIGER = 6;
	public static final int F_MAXIMUS = 7;
	public static final int F_COMMODUS = 8;

	public static final int HINT_FAME_UP = 2;
	public static final int HINT_ROUND_WON = 4;

	public static final int ARCADE_FAME_BRONZE = 0;
	public static final int ARCADE_FAME_SILVER = 500;
	public static final int ARCADE_FAME_GOLD = 750;

	public static int playerChar = 3;
	public static int opponentChar = 7;
	/**
	 * One entry for each TIME_ value from 0 to 2, in that order; the TIME_OFF slot holds -1.
	 */
	public static int[] round_time = new int[]{
		-1,
		2000,
		3000
	};
	public static int opt_soundVolume = 0;
	public static boolean opt_vibration = true;
	public static boolean r_soundResume;
	
	/**
	 * Holds a TIME_ value; saveSettings writes it with writeByte, so only its low eight bits
	 * persist.
	 */
	public static int g_timeLimit = TIME_90;
	public static int g_unlockedChar = 0;
	public static int[] g_maxFames;

	public static int gArenaData = 0x0;
	public static int gSurvivalData = 0x0;

	public static boolean start_tutorial = true;
	public static boolean first_start = true;
	public static int language;
	public static boolean unlock_hint = false;
	public static int hints;
	public static boolean cheat_unlock = false;
	public static boolean cheat_fight = false;
	
	public static int g_game_mode = MODE_ARCADE;
	public static int difficulty = DIFFICULTY_EASY;
	public static int g_current_fight = 0;
	public static int g_total_fame = 0;
	public static int survival_hp = 0;
	public static int unlocked_character = 1;
	public static int unlocked_difficulty = 0;
	public static int last_unlocked_character = 0;
	public static int last_unlocked_difficulty = 0;
	public static final int SURVIVAL_OPPONENTS_BRONZE = 3;
	public static final int SURVIVAL_OPPONENTS_SILVER = 5;
	public static final int SURVIVAL_OPPONENTS_GOLD = 8;
	public static final int ARCADE_WINS = 2;
	public static final int SURVIVAL_WINS = 1;
	public static final int[] survival_opponents = new int[] {
			0, 1, 2, 3, 4, 5, 6, 7, 8
	};	
	/**
	 * Nine rows, as many as there are F_ ids, each listing five fighter ids.
	 */
	public static final int[][] arcade_opponents = new int[][] {
			{1, 4, 3, 2, 6},
			{2, 3, 4, 6, 0},
			{3, 4, 1, 6, 5},
			{4, 2, 6, 5, 0},
			{1, 3, 0, 2, 6},
			{4, 3, 0, 1, 6},
			{3, 1, 0, 5, 7},
			{4, 3, 0, 6, 8},
			{2, 3, 5, 0, 7},
	};
	public static final String[] FIGHTER_NAMES = new String[] {
			"Mace", "Amazon", "Juba", "Bull", "Trident", "Hagen",
			"Tiger", "Maximus", "Commodus",
	};
	public static final String[] FIGHTER_NAMES_MENU = new String[] {
			"M A C E", "A M A Z O N", "J U B A", "B U L L", "T R I D E N T", "H A G E N",
			"T I G E R", "M A X I M U S", "C O M M O D U S",
	};
	/**
	 * Nine rows of six ints. saveRecords writes them row by row before survival_records, and
	 * loadRecords fills them back in that order, so changing either shape changes the record
	 * layout.
	 */
	public static final int[][] arcade_records = new int[][] {
			new int[] { 0, 0, 0, 0, 0, 0 },
			new int[] { 0, 0, 0, 0, 0, 0 },
			new int[] { 0, 0, 0, 0, 0, 0 },
			new int[] { 0, 0, 0, 0, 0, 0 },
			new int[] { 0, 0, 0, 0, 0, 0 },
			new int[] { 0, 0, 0, 0, 0, 0 },
			new int[] { 0, 0, 0, 0, 0, 0 },
			new int[] { 0, 0, 0, 0, 0, 0 },
			new int[] { 0, 0, 0, 0, 0, 0 }
	};
	/**
	 * Nine rows of two ints, stored right after arcade_records.
	 */
	public static final int[][] survival_records = new int[][] {
			new int[] { 0, 0 },
			new int[] { 0, 0 },
			new int[] { 0, 0 },
			new int[] { 0, 0 },
			new int[] { 0, 0 },
			new int[] { 0, 0 },
			new int[] { 0, 0 },
			new int[] { 0, 0 },
			new int[] { 0, 0 }
	};

	// attribute values per fighter
	public static final int[][] char_attributes = new int[][] {
		{4, 1, 3, 2},
		{2, 3, 2, 2},
		{3, 4, 2, 2},
		{3, 2, 3, 2},
		{3, 3, 2, 2},
		{4, 1, 3, 2},
		{4, 1, 3, 4},
		{3, 3, 2, 4},
		{2, 4, 2, 3}		
	};
	

	/**
	 * Cleared by deleteLastGame along with the resume fields below.
	 */
	public static boolean resume_last_game = false;

	/**
	 * Every resume field starts at -1, and deleteLastGame puts it back to -1; saveLastGame and
	 * loadLastGame move these fourteen ints in this declaration order.
	 */
	public static int resume_game_mode = -1;
	public static int resume_time = -1;
	public static int resume_round = -1;
	public static int resume_current_fight = -1;

	// remember character permaments
	public static int resume_char_id = -1;
	public static int resume_opponent_id = -1;
	public static int resume_char_health = -1;
	public static int resume_opponent_health = -1;
	public static int resume_char_fame = -1;
	public static int resume_opponent_fame = -1;
	public static int resume_char_wins = -1;
	public static int resume_opponent_wins = -1;
	public static int resume_total_fame = -1;
	public static int resume_difficulty = -1;

	/**
	 * Shared by every load and save method, none of them synchronized, so no two of them may run at
	 * once.
	 */
	private static RecordStore rs = null;	
	
	// - Load Settings resource -
	public static void loadSettings () {
		// Probe open: if the store does not exist, the exception is swallowed here. The second
		// open below then fails too and lands in closeStore, so the defaults stay in place.
		try {
			rs = RecordStore.openRecordStore(NAME_SETTINGS, false);
			rs.closeRecordStore();
		} catch (RecordStoreException e) { }

		try {
			rs = RecordStore.openRecordStore(NAME_SETTINGS, false);
			// Each save leaves one record per store, so getNextRecordID() - 1 is the ID of that
			// record, the last one added.
			byte[] data = rs.getRecord(rs.getNextRecordID() - 1);

			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			DataInputStream oin = new DataInputStream(bin);

			// - load options -
			opt_soundVolume = oin.readByte();
			// Fields are read in the exact order saveSettings writes them: byte, boolean, byte,
			// int, 7 bytes in all. readByte sign-extends, so a volume written as 200 comes back as
			// -56; values must stay within -128 to 127 to round-trip.
			opt_vibration = oin.readBoolean();
			g_timeLimit = oin.readByte();
			language = oin.readInt();

			oin.close();
			bin.close();
			
			rs.closeRecordStore();
			rs = null;
		} catch (RecordStoreException rse) {
			closeStore();
		} catch (IOException ioe) {
			// A short record stops reading partway: fields already read keep the loaded values,
			// and later ones keep their old values.
			closeStore();
		}
	}

	// - Save Settings resource -
	public static void saveSettings () {
		try {
			// Deleting first means the recreated store holds only the one record added below,
			// which loadSettings reads back; a missing store on first save is ignored.
			RecordStore.deleteRecordStore(NAME_SETTINGS);
		} catch (RecordStoreException e) { }

		try {
			// If the store cannot be created, the method returns before writing, and by then the
			// old store is already gone.
			rs = RecordStore.openRecordStore(NAME_SETTINGS, true);
		} catch (RecordStoreException e) { return; }

		ByteArrayOutputStream bout = null;
		DataOutputStream oos = null; 

		try {
			bout = new ByteArrayOutputStream();
			oos = new DataOutputStream( bout );

			// - save options -
			oos.writeByte(opt_soundVolume);
			oos.writeBoolean(opt_vibration);
			oos.writeByte(g_timeLimit);
			oos.writeInt(language);

			oos.close();
			bout.close();

			// The whole settings block goes in as one record. rs is nulled after closing so
			// closeStore will not touch a closed store.
			rs.addRecord(bout.toByteArray(), 0, bout.toByteArray().length);			
			rs.closeRecordStore();			
			rs = null;
		} catch (IOException e) {

		} catch (RecordStoreException e2) {
			e2.printStackTrace();
			closeStore();
		}
	}

	// - Save Records resource -
	public static void saveRecords () {
		try {
			// Same delete, recreate and single-record pattern as saveSettings.
			RecordStore.deleteRecordStore(NAME_RECORDS);
		} catch (RecordStoreException e) { }

		try {
			rs = RecordStore.openRecordStore(NAME_RECORDS, true);
		} catch (RecordStoreException e) { return; }

		ByteArrayOutputStream bout = null;
		DataOutputStream oos = null; 

		try {
			bout = new ByteArrayOutputStream();
			oos = new DataOutputStream( bout );

//			 - save arcade
			for (int i = 0; i < arcade_records.length; i++) {
				for (int j = 0; j < arcade_records[i].length; j++) {
					// Arcade values go first as 54 ints, then survival as 18, then the unlock and
					// tutorial fields: 302 bytes in all (72 ints, three more ints and two
					// booleans).
					oos.writeInt(arcade_records[i][j]);
				}
			}
			
//			 - save survival
			for (int i = 0; i < survival_records.length; i++) {
				for (int j = 0; j < survival_records[i].length; j++) {
					oos.writeInt(survival_records[i][j]);
				}
			}

			// Order here must match loadRecords: two ints, a boolean, an int, then first_start as
			// a boolean.
			oos.writeInt(unlocked_character);
			oos.writeInt(unlocked_difficulty);
			oos.writeBoolean(start_tutorial);
			oos.writeInt(hints);			

			oos.writeBoolean(first_start);
			
			oos.close();
			bout.close();

			rs.addRecord(bout.toByteArray(), 0, bout.toByteArray().length);				
			rs.closeRecordStore();			
			rs = null;
		} catch (IOException e) {

		} catch (RecordStoreException e2) {
			e2.printStackTrace();
			closeStore();
		}
	}


//	 - Load Records resource -
	public static void loadRecords () {
		try {
			// Same probe as loadSettings; on failure the record tables and unlock fields keep
			// their current values.
			rs = RecordStore.openRecordStore(NAME_RECORDS, false);
			rs.closeRecordStore();
		} catch (RecordStoreException e) { }

		try {
			rs = RecordStore.openRecordStore(NAME_RECORDS, false);
			byte[] data = rs.getRecord(rs.getNextRecordID() - 1);

			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			DataInputStream oin = new DataInputStream(bin);

//			 - load arcade
			for (int i = 0; i < arcade_records.length; i++) {
				for (int j = 0; j < arcade_records[i].length; j++) {
					// Loop bounds come from the arrays themselves, so the record must have been
					// written with the same table sizes. A shorter record raises EOFException, an
					// IOException, and later entries keep their old values.
					arcade_records[i][j] = oin.readInt();
				}
			}
			
//			 - load survival
			for (int i = 0; i < survival_records.length; i++) {
				for (int j = 0; j < survival_records[i].length; j++) {
					survival_records[i][j] = oin.readInt();
				}
			}

			unlocked_character = oin.readInt();
			unlocked_difficulty = oin.readInt();
			start_tutorial = oin.readBoolean();
			hints = oin.readInt();

			first_start = oin.readBoolean();

			oin.close();
			bin.close();
			
			rs.closeRecordStore();
			rs = null;
		} catch (RecordStoreException rse) {
			closeStore();
		} catch (IOException ioe) {
			closeStore();
		}
	}	

	// - Save current game resource -
	public static void saveLastGame (int game_type) {
		try {
			// game_type is appended to the store name, so each type keeps its own resume store;
			// game_type 1 gives NAME_LAST_GAME followed by 1.
			RecordStore.deleteRecordStore(NAME_LAST_GAME + game_type);
		} catch (RecordStoreException e) { }

		try {
			rs = RecordStore.openRecordStore(NAME_LAST_GAME + game_type, true);
		} catch (RecordStoreException e) { return; }

		ByteArrayOutputStream bout = null;
		DataOutputStream oos = null; 

		try {
			// Writes fourteen ints, 56 bytes, in the order loadLastGame reads them.
			bout = new ByteArrayOutputStream();
			oos = new DataOutputStream( bout );

			// - save arena data -
			oos.writeInt(resume_game_mode);
			oos.writeInt(resume_time);
			oos.writeInt(resume_round);
			oos.writeInt(resume_current_fight);

			oos.writeInt(resume_char_id);
			oos.writeInt(resume_opponent_id);

			oos.writeInt(resume_char_health);
			oos.writeInt(resume_opponent_health);

			oos.writeInt(resume_char_fame);
			oos.writeInt(resume_opponent_fame);

			oos.writeInt(resume_char_wins);
			oos.writeInt(resume_opponent_wins);			
			
			oos.writeInt(resume_total_fame);
			oos.writeInt(resume_difficulty);
			
			oos.close();
			bout.close();

			rs.addRecord(bout.toByteArray(), 0, bout.toByteArray().length);			
			rs.closeRecordStore();			
			rs = null;
		} catch (IOException e) {

		} catch (RecordStoreException e2) {
			e2.printStackTrace();
			closeStore();
		}
	}	
	
	// - Load current game resource -
	public static boolean loadLastGame (int game_type) {
		try {
			// Unlike the other loads, a missing store returns false here at once, before any
			// resume field is touched.
			rs = RecordStore.openRecordStore(NAME_LAST_GAME + game_type, false);
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			return false;
		}

		try {
			rs = RecordStore.openRecordStore(NAME_LAST_GAME + game_type, false);
			byte[] data = rs.getRecord(rs.getNextRecordID() - 1);

			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			DataInputStream oin = new DataInputStream(bin);

			// - load arena data -
			resume_game_mode = oin.readInt();
			resume_time = oin.readInt();
			resume_round = oin.readInt();
			resume_current_fight = oin.readInt();

			resume_char_id = oin.readInt();
			resume_opponent_id = oin.readInt();

			resume_char_health = oin.readInt();
			resume_opponent_health = oin.readInt();

			resume_char_fame = oin.readInt();
			resume_opponent_fame = oin.readInt();

			resume_char_wins = oin.readInt();
			resume_opponent_wins = oin.readInt();			
			
			resume_total_fame = oin.readInt();
			resume_difficulty = oin.readInt();
			
			oin.close();
			bin.close();
			
			rs.closeRecordStore();
			rs = null;
			
			// Reached only after all fourteen fields were read and the store closed.
			return true;
		} catch (RecordStoreException rse) {
			// Any failure after the probe returns false, but fields read before it keep their new
			// values.
			closeStore();
			return false;
		} catch (IOException ioe) {
			closeStore();
			return false;
		}
	}	
	
	/**
	 * Resets the in-memory resume state to the -1 defaults and clears resume_last_game, then
	 * removes the store for game_type; a missing store is ignored.
	 */
	public static void deleteLastGame (int game_type) {
		resume_game_mode = -1;
		resume_time = -1;
		resume_round = -1;
		resume_current_fight = -1;

		resume_char_id = -1;
		resume_opponent_id = -1;

		resume_char_health = -1;
		resume_opponent_health = -1;

		resume_char_fame = -1;
		resume_opponent_fame = -1;

		resume_char_wins = -1;
		resume_opponent_wins = -1;			

		resume_total_fame = -1;
		resume_difficulty = -1;
		
		resume_last_game = false;		
		
		try {
			RecordStore.deleteRecordStore(NAME_LAST_GAME + game_type);
		} catch (RecordStoreException e) { }
	}
	
	public void reset () {
		
	}
	
	public DataStore () {
		
	}
	
	/**
	 * Closes rs if a method left it open and nulls it. Close errors are ignored, and a second call
	 * does nothing since rs is then null.
	 */
	private static void closeStore () {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (RecordStoreException e) { }
			rs = null;
		}
	}

	public static void load () {
		loadSettings();
		loadRecords();
		// Taken after loadRecords, so these hold the persisted unlock values, or the current ones
		// when nothing could be read.
		last_unlocked_character = unlocked_character;
		last_unlocked_difficulty = unlocked_difficulty;
	}
	
	/**
	 * Writes settings, then records; each save runs on its own, so a failed settings save does not
	 * stop the records save.
	 */
	public static void save () {
		saveSettings();
		saveRecords();
	}
}
