/*
 * A single Android view runs the whole game. A runnable posted to the main looper every 50 ms
 * advances the battle while state is 2, no battle has ended and no dialog is open, then asks for a
 * redraw. Touch downs and moves go to MenuScreens. On a touch up, an open dialog takes the tap
 * through menuButton; otherwise stageButton or barButton act by state, moving between title, stage
 * select, battle, power-up, change and option. A battle keeps units in 200 slots and a 20x20 grid
 * of slot plus one, which each tick rebuilds before units act, shots move and energy refills.
 */
package rts.PixelArtWars;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The game view. States: 0 title, 1 stage select, 2 battle, 3 power-up, 4 change, 5 option. A
 * dialog is open while menuMode is not 0; the state and menuMode together tell which one.
 */
public class BattleView extends View {

	MainActivity activity;
	Context context;
	Resources resources;
	String packageName;
	Typeface pixelFont = Typeface.MONOSPACE;
	int screenWidth;
	int screenHeight;

	int state = 0;
	int menuMode = 0;
	int difficulty = 1;
	/**
	 * Best sub-stage won on each page, at index page - 1, so page 12 (stage 0) uses index 11;
	 * stageSelectButton reads it to decide how many difficulties to offer.
	 */
	int[] stageRanks = new int[12];
	/**
	 * Indexed by type id; 36, the empty-slot id, is loaded too.
	 */
	Bitmap[] charaIcons = new Bitmap[37];
	/** Type ids; 36 is an empty slot. */
	int[][] partyMembers = new int[2][6];
	/**
	 * Per team, the stats of all 36 types; team 1's are rebuilt from the stage table at every
	 * battle start.
	 */
	EconomyState[][] unitTypes = new EconomyState[2][36];
	PlayerState[] teamStates = new PlayerState[2];
	/**
	 * Set by setEndResult to the sub-stage times 100 on a win or times 20 on a loss; getPoint
	 * splits it.
	 */
	int resultPoints;
	/**
	 * Set to the party size when a battle starts, and used as the divisor in getPoint.
	 */
	int deployLimit = 1;
	int unitStepAmount = 1;
	int[] spareStats = new int[3];
	/**
	 * buyStat takes the increment, the point cost and the new price for stat i from these three,
	 * as already worked out for the screen.
	 */
	int[] statIncrements = new int[4];
	int[] statCosts = new int[4];
	int[] statBackup = new int[4];
	/**
	 * A new game unlocks types 0-5; chests unlock others, and only unlocked types can be picked on
	 * the change screen.
	 */
	boolean[] charaUnlocked = new boolean[36];
	/**
	 * First type id of the six shown on the change screen; it steps by 6 through 0-30.
	 */
	int charaPage = 0;
	/**
	 * 0 for nothing, 1-6 for a cell of the character page, 7-12 for party slot 0-5.
	 */
	int selectedUnitSlot = 0;
	/**
	 * Grows by one per win and falls by one per chest opened.
	 */
	int energyCount = 0;
	int bgmVolume = 50;
	int sfxLevel = 50;
	/**
	 * Fifteen chests of three ints each, rolled again each time the presents screen opens.
	 */
	int[][] treasures = new int[15][3];

	MenuScreens menus;
	AssetLoader assetLoader;
	LocaleManager localeManager;
	SoundEffect[] sounds = new SoundEffect[9];
	MusicPlayer music;
	EventScript script = new EventScript();
	XorShiftRandom random = new XorShiftRandom();
	/** The two tables of base stats: the castle, then types 0-17 and 18-35. */
	int[][] baseTables;
	/**
	 * Save slot in use; its file is named "data" plus this number.
	 */
	int slot;
	/**
	 * Stage table, script and rank are all looked up by this page; 12 is stage 0.
	 */
	int page = 12;
	/**
	 * The number chosen on stage select; it scales resultPoints and becomes the page's rank on a
	 * win.
	 */
	int subStage;
	int powerSlot;
	boolean castleShown;

	// The battle. Team 0 starts on row 0.
	GameUnit[] units = new GameUnit[200];
	/**
	 * One past the highest slot used this battle. Loops stop here, and slots below it may hold
	 * dead units that spawnUnit reuses.
	 */
	int unitCount;
	/**
	 * 0 for an empty cell, else the slot index plus one, so slot 0 can still be told apart from
	 * empty.
	 */
	int[][] grid = new int[20][20];
	/**
	 * Ticks left before each slot's unit acts; reset from actDelay after each act.
	 */
	byte[] moveCooldowns = new byte[200];
	BattleAi battleAi;
	int[] energy = new int[2];
	int tick;
	/**
	 * Starts true so the frame loop runs no battle tick before the first battle.
	 */
	boolean battleOver = true;
	/** Shots and effects: row, column, direction, team, damage, kind. */
	ArrayList<int[]> shots = new ArrayList<int[]>();

	private final Paint paint = new Paint();
	private final Rect rect = new Rect();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reposts itself after every run, so the loop lasts until stopGame removes it; 50 ms gives 20
	 * frames a second.
	 */
	private final Runnable frame = new Runnable() {
		public void run() {
			if (state == 2 && !battleOver && menuMode == 0) {
				battleTick();
			}
			invalidate();
			handler.postDelayed(this, 50);
		}
	};

	BattleView(Context context, String packageName, int screenWidth,
			int screenHeight, MainActivity activity) {
		super(context);
		this.context = context;
		this.resources = context.getResources();
		this.packageName = packageName;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.activity = activity;
		assetLoader = new AssetLoader(context, resources);
		baseTables = new int[][] { assetLoader.loadTables("chara1_len", "chara1"),
				assetLoader.loadTables("chara2_len", "chara2") };
		localeManager = new LocaleManager(context);
		localeManager.detectLanguage();
		localeManager.setLanguage(localeManager.languageId);
		for (int i = 0; i < 37; i++) {
			charaIcons[i] = loadDrawableByName("chara" + i);
		}
		// Only these six sound ids are loaded; playSoundEffect skips the null entries, so other
		// ids play nothing.
		for (int n : new int[] { 0, 1, 4, 5, 6, 8 }) {
			sounds[n] = new SoundEffect(context, "se" + n);
		}
		music = new MusicPlayer(context, "bgm_title");
		music.playLooped(bgmVolume / 100.0f);
		menus = new MenuScreens(this);
		menus.updatePanelHeight();
		menus.showBlankMenu();
		menus.hideStagePanel();
		menus.hideOverlay();
		menus.showTitleMenu();
		// Posting last means the first frame finds menus and music already set up.
		handler.post(frame);
	}

	void stopGame() {
		// Removing the callback ends the self-reposting loop, so no tick or redraw follows.
		handler.removeCallbacks(frame);
		music.release();
	}

	boolean isMenuOpen() {
		return menuMode != 0;
	}

	void showFinishApp() {
		menus.showYesNo(context.getString(R.string.finish_confirm));
	}

	void backToTitle() {
		state = 0;
		menus.showBlankMenu();
		menus.hideOverlay();
		menus.showTitleMenu();
	}

	/** Back during a battle gives it up as a loss. */
	void stopAndFinish() {
		// If the battle already ended, setEndResult returns early, so a second back does nothing.
		setEndResult(1);
	}

	Bitmap loadDrawableByName(String name) {
		return BitmapFactory.decodeResource(resources,
				resources.getIdentifier(name, "drawable", packageName));
	}

	String getCharaName(int type) {
		return resources.getStringArray(R.array.chara_names)[type];
	}

	/** Each party member and the castle get an equal share of resultPoints. */
	void getPoint() {
		// Integer division drops the remainder: 100 points over a party of 6 gives 16 to each
		// member's type and 16 to the castle.
		for (int member : partyMembers[0]) {
			if (member < 36) {
				unitTypes[0][member].addPoints(resultPoints / deployLimit);
			}
		}
		teamStates[0].addPoints(resultPoints / deployLimit);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The battle is painted first, so the panels and overlay drawn after it sit on top.
		canvas.drawColor(Color.BLACK);
		if (state == 2) {
			drawBattle(canvas);
		}
		menus.drawPanels(canvas);
		menus.drawStageAndOverlay(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		// A down only lets the panels track the press; nothing is chosen until the up.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			menus.hitStage(x, y);
			menus.hitMenuPanel(x, y);
			menus.hitOverlay(x, y);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			menus.dispatchTouch(x, y);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// While a dialog is open its buttons take every up, so the stage and bar buttons under
			// it do nothing.
			if (isMenuOpen()) {
				menuButton(menus.hitMenuButton(x, y));
			} else {
				int stageRegion = menus.hitStageButton(x, y);
				int barRegion = menus.hitOverlayButton(x, y);
				// A stage hit wins over a bar hit when both regions are above 0.
				if (stageRegion > 0) {
					stageButton(stageRegion);
				} else if (barRegion > 0) {
					barButton(barRegion);
				}
			}
		}
		// Returning true keeps the move and up of each gesture coming to this view.
		return true;
	}

	private void stageButton(int region) {
		// On the title, region 1 opens load, 2 opens new game and any other region asks to finish;
		// state 2 has no case, so stage taps in battle are ignored.
		if (state == 0) {
			if (region == 1) {
				menus.showLoadMenu();
			} else if (region == 2) {
				menus.showStartMenu();
			} else {
				showFinishApp();
			}
		} else if (state == 1) {
			stageSelectButton(region);
		} else if (state == 3) {
			powerUpButton(region);
		} else if (state == 4) {
			changeButton(region);
		} else if (state == 5) {
			optionButton(region);
		}
	}

	/** The unit bar deploys a party member in battle; elsewhere the command bar picks a screen. */
	private void barButton(int region) {
		if (state == 2) {
			// Bar regions 1-6 are party slots 0-5. An empty slot (36) or an ended battle deploys
			// nothing, and -1 asks deploy for a random free column.
			if (partyMembers[0][region - 1] < 36 && !battleOver) {
				deploy(0, partyMembers[0][region - 1], -1);
			}
			return;
		}
		// Region 1 gives state 1, and any other region r gives r + 1: 2 is power-up, 3 change and
		// 4 option.
		state = region == 1 ? 1 : region + 1;
		selectedUnitSlot = 0;
		if (state == 1) {
			menus.showStage(page);
		} else if (state == 3) {
			// Searching forward from slot 5 wraps to slot 0, so the first filled slot is shown.
			powerSlot = nextMember(5, 1);
			castleShown = false;
			showPowerUp();
		} else if (state == 4) {
			menus.showCharacterSelect();
		} else {
			menus.showOptionMenu();
		}
	}

	/**
	 * The open dialog is told apart by state and menuMode, and the branches are tried in order, so
	 * the general battle branch and the last branch only catch what the earlier ones leave; region
	 * 0 or below means no button was hit.
	 */
	private void menuButton(int region) {
		if (region <= 0) {
			return;
		}
		// On the title, menuMode 4 is the finish question, and region 1 (yes) exits.
		if (state == 0 && menuMode == 4) {
			if (region == 1) {
				activity.exitGame();
			} else {
				menus.showBlankMenu();
			}
		} else if (state == 0 && (menuMode == 1 || menuMode == 2) && region < 7) {
			if (menuMode == 2) {
				newGame(region);
			} else {
				loadGame(region);
			}
		} else if (state == 1) {
			// The region is taken as the chosen difficulty, 1 to 5.
			difficulty = region;
			menus.showBlankMenu();
			menus.showStage(page);
		} else if (state == 2 && menuMode == 1) {
			menus.showUnitCards(context.getString(R.string.Result));
		} else if (state == 2) {
			toStageSelect();
		} else if (menuMode == 6) {
			menus.showBlankMenu();
			if (region == 1 && state == 3) {
				redistribute();
				showPowerUp();
			} else if (region == 1) {
				backToTitle();
			}
		} else if (state == 5 && menuMode == 2) {
			if (region == 1) {
				menus.showBlankMenu();
			} else {
				// Region 1 closes the presents screen; region r from 2 up opens chest r - 2.
				openChest(treasures[region - 2]);
			}
		} else if (state == 5 && menuMode == 3) {
			volumeButton(region);
		} else if (state == 5 && menuMode == 4) {
			localeManager.setLanguage(region);
			menus.showBlankMenu();
			menus.showOptionMenu();
			menus.showCommandBar();
		} else if (state == 5 && menuMode == 5 && region < 3) {
			// Region 1 or 2 opens one of two web addresses, taken from resources, in a browser
			// activity.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context
					.getString(region == 1 ? R.string.maze_url : R.string.ice_url))));
		} else {
			menus.showBlankMenu();
			if (state == 5) {
				menus.showOptionMenu();
			}
		}
	}

	// Save slots

	/** Base stats from the data for a new game, or under a save that is then loaded. */
	private void resetData() {
		// The castle and every type are rebuilt from baseTables, and the caps are set from these
		// base values.
		teamStates[0] = new PlayerState();
		teamStates[0].setAmounts(baseTables[0]);
		for (int type = 0; type < 36; type++) {
			unitTypes[0][type] = new EconomyState();
		}
		// Both tables are applied in full (-1), which gives types 0-17 from the first and 18-35
		// from the second.
		for (int[] table : baseTables) {
			applyTable(0, table, -1);
		}
		for (int i = 0; i < 36; i++) {
			setCaps(unitTypes[0][i]);
			charaUnlocked[i] = i < 6;
		}
		for (int i = 0; i < 6; i++) {
			partyMembers[0][i] = i;
		}
		Arrays.fill(stageRanks, 0);
		energyCount = 0;
		difficulty = 1;
	}

	/** Each group after the first holds a type id and its maxHp, attack, speed and cost. */
	private void applyTable(int team, int[] table, int onlyType) {
		// Group depth starts at offset depth * 5, so depth 1 reads the type id at table[5] and
		// maxHp at table[6]. The loop stops at group 25 or at the first group whose maxHp is 0 or
		// less, which ends the list.
		for (int depth = 1; depth < 25 && table[depth * 5 + 1] > 0; depth++) {
			// onlyType limits the pass to one type id, as redistribute needs.
			if (onlyType < 0 || table[depth * 5] == onlyType) {
				unitTypes[team][table[depth * 5]].setAmounts(table, depth);
			}
		}
	}

	/** Upgrades stop at four times the base stats, three times the speed and half the cost. */
	private void setCaps(EconomyState type) {
		// Example: maxHp 30 and cost 10 give an hp cap of 120 and a cost floor of 5; an odd cost
		// rounds down, so 11 also gives 5.
		type.capacities[0] = type.maxHp * 4;
		type.capacities[1] = type.attack * 4;
		type.capacities[2] = type.speed * 3;
		type.capacities[3] = type.cost / 2;
		Arrays.fill(type.priceSteps, 2);
	}

	/**
	 * Nothing is written to disk until the player saves from the options.
	 */
	private void newGame(int n) {
		resetData();
		slot = n;
		toStageSelect();
	}

	private void loadGame(int n) {
		// Layout: 44 bytes of castle, 44 for each of the 36 types (1628 bytes in all), then 61
		// bytes of party, unlocks, ranks, energy count, volumes and language.
		byte[] bytes = new byte[44 * 37 + 61];
		// The file is read before resetData, so a missing slot shows a notice and leaves the
		// current game untouched.
		try (FileInputStream in = context.openFileInput("data" + n)) {
			in.read(bytes);
		} catch (IOException e) {
			menus.showNoticeWithState(context.getString(R.string.no_data), 5);
			return;
		}
		resetData();
		slot = n;
		teamStates[0].load(bytes);
		for (int type = 0; type < 36; type++) {
			unitTypes[0][type].load(Arrays.copyOfRange(bytes, 44 * (type + 1), 44 * (type + 2)));
		}
		// From o: six party ids at o to o+5, 36 unlock flags from o+6, 12 ranks from o+42, a
		// 4-byte energy count at o+54, then bgm, sfx and language at o+58 to o+60.
		int o = 44 * 37;
		for (int i = 0; i < 6; i++) {
			partyMembers[0][i] = IntByteCodec.readLittleEndian(bytes, 1, o + i);
		}
		for (int i = 0; i < 36; i++) {
			charaUnlocked[i] = bytes[o + 6 + i] != 0;
		}
		for (int i = 0; i < 12; i++) {
			stageRanks[i] = IntByteCodec.readLittleEndian(bytes, 1, o + 42 + i);
		}
		energyCount = IntByteCodec.readLittleEndian(bytes, 4, o + 54);
		bgmVolume = IntByteCodec.readLittleEndian(bytes, 1, o + 58);
		sfxLevel = IntByteCodec.readLittleEndian(bytes, 1, o + 59);
		localeManager.setLanguage(bytes[o + 60]);
		// The music restarts at the loaded volume.
		music.playLooped(bgmVolume / 100.0f);
		toStageSelect();
	}

	private void saveGame() {
		// Same layout that loadGame reads, so the two must change together. One-byte fields hold
		// party ids up to 36, ranks up to 17 and volumes up to 100.
		byte[] bytes = new byte[44 * 37 + 61];
		System.arraycopy(teamStates[0].toBytes(), 0, bytes, 0, 44);
		for (int type = 0; type < 36; type++) {
			System.arraycopy(unitTypes[0][type].toBytes(), 0, bytes, 44 * (type + 1), 44);
		}
		int o = 44 * 37;
		for (int i = 0; i < 6; i++) {
			IntByteCodec.writeLittleEndian(partyMembers[0][i], bytes, 1, o + i);
		}
		for (int i = 0; i < 36; i++) {
			bytes[o + 6 + i] = (byte) (charaUnlocked[i] ? 1 : 0);
		}
		for (int i = 0; i < 12; i++) {
			IntByteCodec.writeLittleEndian(stageRanks[i], bytes, 1, o + 42 + i);
		}
		IntByteCodec.writeLittleEndian(energyCount, bytes, 4, o + 54);
		IntByteCodec.writeLittleEndian(bgmVolume, bytes, 1, o + 58);
		IntByteCodec.writeLittleEndian(sfxLevel, bytes, 1, o + 59);
		IntByteCodec.writeLittleEndian(localeManager.languageId, bytes, 1, o + 60);
		// MODE_PRIVATE replaces any earlier file in the slot.
		try (FileOutputStream out = context.openFileOutput("data" + slot, Context.MODE_PRIVATE)) {
			out.write(bytes);
		} catch (IOException e) {
			assetLoader.showToast("error");
			return;
		}
		menus.showNotice(context.getString(R.string.saved, slot));
	}

	// Stage select

	private void toStageSelect() {
		// The title music comes back only when leaving a battle; new and loaded games keep what is
		// playing.
		if (state == 2) {
			playMusic("bgm_title");
		}
		state = 1;
		menus.showBlankMenu();
		menus.showStage(page);
		menus.showCommandBar();
	}

	/** Pages run 12 (stage 0), 1 ... 11. */
	private void stageSelectButton(int region) {
		if (region <= 5) {
			// Regions 1-5 pick a sub-stage. At difficulty 1-3 it is (difficulty - 1) * 5 + region,
			// so difficulty 2, region 3 gives 8; difficulties 4 and 5 give 16 and 17 whatever the
			// region.
			startBattle(difficulty < 4 ? (difficulty - 1) * 5 + region : difficulty + 12);
			return;
		} else if (region == 6) {
			// Back from 12 goes to 11, and back from 1 wraps to 12; forward runs the other way.
			page = page == 1 ? 12 : page - 1;
		} else if (region == 7) {
			page = page == 12 ? 1 : page + 1;
		} else {
			String text = context.getString(R.string.select_level);
			int rank = stageRanks[page - 1];
			// The rank is the best sub-stage won, so winning 10 (top of difficulty 2) offers a
			// third difficulty, 15 a fourth and 16 a fifth.
			if (rank >= 16) {
				menus.showDifficultyFive(text);
			} else if (rank >= 15) {
				menus.showDifficultyFour(text);
			} else if (rank >= 10) {
				menus.showDifficultyThree(text);
			} else {
				menus.showDifficultyTwo(text);
			}
			// The difficulty dialog takes over, so the page is not redrawn.
			return;
		}
		menus.showStage(page);
	}

	// Battle

	private void playMusic(String name) {
		music.load(name);
		music.playLooped(bgmVolume / 100.0f);
	}

	private int countParty() {
		int count = 0;
		for (int member : partyMembers[0]) {
			if (member < 36) {
				count++;
			}
		}
		return count;
	}

	/** The enemy's castle and unit types come from the page's table, grown by difficulty. */
	private void startBattle(int number) {
		subStage = number;
		int[] table = assetLoader.loadTables("stage" + page + "_len", "stage" + page);
		// Team 1 starts from new objects, so nothing carries over from the last battle.
		teamStates[1] = new PlayerState();
		teamStates[1].setAmounts(table);
		for (int type = 0; type < 36; type++) {
			unitTypes[1][type] = new EconomyState();
		}
		// Only the types the table lists get stats; the rest keep a new EconomyState's values.
		applyTable(1, table, -1);
		for (EconomyState type : unitTypes[1]) {
			setCaps(type);
			// Growth runs difficulty - 1 times, so difficulty 1 keeps the table's stats.
			// Difficulty 4 and up moves stats toward the caps and 5 fills them, the caps having
			// come from the ungrown stats.
			for (int level = 1; level < difficulty; level++) {
				type.growAmounts();
			}
			if (difficulty >= 4) {
				type.moveTowardCap();
			}
			if (difficulty == 5) {
				type.fillCaps();
			}
		}
		for (int level = 1; level < difficulty; level++) {
			teamStates[1].growAmounts();
		}
		for (int team = 0; team < 2; team++) {
			// A castle's hp is ten times its maxHp, which healing and the display also use; energy
			// starts at initialCapacity.
			teamStates[team].hp = teamStates[team].maxHp * 10;
			energy[team] = teamStates[team].initialCapacity;
		}
		script.reset();
		script.loadScript(assetLoader.readAsset("script" + page, 150));
		// The enemy deploys only once its energy reaches currentValue, and its energy never passes
		// capacityMax. The first value is therefore clamped to what the enemy can reach and to the
		// byte range.
		script.clampFirstColumn((byte) Math.min(127, teamStates[1].capacityMax));
		for (int[] row : grid) {
			Arrays.fill(row, 0);
		}
		unitCount = 0;
		shots.clear();
		tick = 0;
		battleOver = false;
		// The party size at the start is what getPoint divides by at the end.
		deployLimit = countParty();
		// The AI gets these same arrays, so what it writes to units, grid and cooldowns is seen
		// here directly.
		battleAi = new BattleAi(20, 20, 2, this, moveCooldowns, units, grid, teamStates, unitTypes);
		state = 2;
		menus.hideStagePanel();
		menus.showUnitBar();
		playMusic("bgm_battle");
	}

	/** Puts a unit on the team's base row, in column col if that is free, if energy covers it. */
	private void deploy(int team, int type, int col) {
		int row = team == 0 ? 0 : 19;
		// A taken or negative column falls back to a scan of all 20 from a random start, wrapping:
		// start 17 checks 17, 18, 19, 0, 1 and so on. A full row deploys nothing.
		if (col < 0 || grid[row][col] != 0) {
			col = -1;
			for (int i = 0, start = random.nextBounded(20); i < 20 && col < 0; i++) {
				if (grid[row][(start + i) % 20] == 0) {
					col = (start + i) % 20;
				}
			}
		}
		// With too little energy, energy and the grid stay as they were.
		if (col >= 0 && energy[team] >= unitTypes[team][type].cost) {
			energy[team] -= unitTypes[team][type].cost;
			spawnUnit(row, col, team, type);
		}
	}

	/** Takes the first slot that holds no living or rising unit. */
	void spawnUnit(int row, int col, int team, int type) {
		int i = 0;
		// Dead units still waiting to rise keep their slot.
		while (i < unitCount && (units[i].alive || units[i].deathTimer > 0)) {
			i++;
		}
		if (i == units.length) {
			return;
		}
		// unitCount only grows when the free slot is the next unused one.
		unitCount = Math.max(unitCount, i + 1);
		EconomyState stats = unitTypes[team][type];
		GameUnit unit = new GameUnit(this, stats.maxHp, stats.attack);
		unit.speed = stats.speed;
		unit.type = (byte) type;
		unit.team = (byte) team;
		unit.slotIndex = i;
		unit.row = row;
		unit.column = col;
		unit.alive = true;
		unit.stance = (byte) (team == 0 ? 1 : 3);
		units[i] = unit;
		// The cell is marked at once, so a second deploy in the same tick sees it taken.
		grid[row][col] = i + 1;
		// A new unit waits a full delay before its first act.
		moveCooldowns[i] = actDelay(unit);
	}

	/** Ticks between a unit's acts: 10 at speed 10, fewer the faster it is. */
	private byte actDelay(GameUnit unit) {
		// 200 / (speed + 10): speed 10 gives 10 ticks, 30 gives 5 and 0 gives 20.
		return (byte) (200 / (unit.speed + 10));
	}

	void removeUnit(int slotIndex) {
		GameUnit unit = units[slotIndex];
		// The cell is cleared only if it still names this unit, so a unit that has since moved in
		// keeps it.
		if (grid[unit.row][unit.column] == slotIndex + 1) {
			grid[unit.row][unit.column] = 0;
		}
	}

	/**
	 * Steps run in a fixed order: the grid is rebuilt, timers and buffs tick, units whose cooldown
	 * runs out act, shots move, energy refills, and then the enemy script may deploy.
	 */
	private void battleTick() {
		tick++;
		// Rebuilding from living units drops dead units and any stale cell before anyone acts.
		for (int[] row : grid) {
			Arrays.fill(row, 0);
		}
		for (int i = 0; i < unitCount; i++) {
			if (units[i].alive) {
				grid[units[i].row][units[i].column] = i + 1;
			}
		}
		for (int i = 0; i < unitCount; i++) {
			GameUnit unit = units[i];
			// A dead unit rises at full hp on its own cell on the tick its timer reaches 0, but
			// only if that cell is empty. Otherwise the timer is spent and the unit stays down
			// with its slot free.
			if (!unit.alive && unit.deathTimer > 0 && --unit.deathTimer == 0
					&& grid[unit.row][unit.column] == 0) {
				unit.hp = unit.maxHp;
				unit.alive = true;
				grid[unit.row][unit.column] = i + 1;
			}
			if (unit.powerBuffTime > 0 && --unit.powerBuffTime == 0) {
				unit.powerBonus = 0;
			}
			if (unit.guardBuffTime > 0) {
				unit.guardBuffTime--;
			}
			// Defense is worked out every tick: the guard amount while guard time remains, else 0.
			unit.defense = unit.guardBuffTime > 0 ? unit.guardBuffAmount : 0;
			if (unit.supportBuffTime > 0) {
				unit.supportBuffTime--;
				// Support heals its amount on each tick it lasts: with an amount of 2, ten ticks
				// take 1 hp to 21.
				unit.heal(unit.supportBuffAmount);
			}
			if (unit.fadeTimer > 0) {
				unit.fadeTimer--;
			}
		}
		// Acting stops as soon as one act ends the battle.
		for (int i = 0; i < unitCount && !battleOver; i++) {
			if (units[i].alive && --moveCooldowns[i] <= 0) {
				battleAi.act(i, unitCount);
				moveCooldowns[i] = actDelay(units[i]);
			}
		}
		moveShots();
		// Every 10 ticks (half a second), each team gains capacitySpeed, up to capacityMax.
		if (tick % 10 == 0) {
			for (int team = 0; team < 2; team++) {
				energy[team] = Math.min(teamStates[team].capacityMax,
						energy[team] + teamStates[team].capacitySpeed);
			}
		}
		// A negative result from execute deploys nothing, and an inactive script leaves the column
		// to chance.
		if (!battleOver && energy[1] >= script.currentValue()) {
			int type = script.execute(tick);
			if (type >= 0) {
				deploy(1, type, script.active ? script.deployColumn : -1);
			}
		}
	}

	/** A shot moves a cell a tick and hits the first enemy in its way; a type-14 shot heals the first ally. */
	private void moveShots() {
		// Walking backwards lets remove(k) drop a shot without skipping the next one.
		for (int k = shots.size() - 1; k >= 0; k--) {
			int[] shot = shots.get(k);
			// Direction 1 is row + 1, 3 is row - 1, 2 is column + 1 and 0 is column - 1; any other
			// value leaves the shot where it is.
			shot[0] += shot[2] == 1 ? 1 : shot[2] == 3 ? -1 : 0;
			shot[1] += shot[2] == 2 ? 1 : shot[2] == 0 ? -1 : 0;
			// The cell is checked only after the move, so a shot never hits its own start cell;
			// leaving the 20x20 field removes it.
			if (shot[0] < 0 || shot[0] >= 20 || shot[1] < 0 || shot[1] >= 20) {
				shots.remove(k);
				continue;
			}
			int cell = grid[shot[0]][shot[1]];
			// (Same team) must equal (heal kind): damage shots hit enemies, kind 14 heals allies,
			// and every other unit is passed through. A shot moving +1 from row 2 first reaches a
			// unit on row 8 after six ticks.
			if (cell > 0 && units[cell - 1].alive
					&& (units[cell - 1].team == shot[3]) == (shot[5] == 14)) {
				if (shot[5] == 14) {
					units[cell - 1].heal(shot[4]);
				} else {
					units[cell - 1].hitWithEffect(shot[4], shot[5]);
				}
				shots.remove(k);
			}
		}
	}

	void spawnEffect(int index, int row, int col, int direction, int kind) {
		GameUnit unit = units[index];
		// Damage is fixed at firing as attack plus powerBonus, so a buff ending later does not
		// change a shot in flight.
		shots.add(new int[] { row, col, direction, unit.team, unit.attack + unit.powerBonus, kind });
	}

	void fireProjectile(int index, int direction) {
		fireProjectileAt(index, units[index].row, units[index].column, direction);
	}

	void fireProjectileAt(int index, int row, int col, int direction) {
		// The kind is the firer's type, which is how a type-14 unit's shots heal.
		spawnEffect(index, row, col, direction, units[index].type);
	}

	/**
	 * Overrides View.playSoundEffect, so any caller of that method on this view uses this table
	 * and the effect level.
	 */
	@Override
	public void playSoundEffect(int n) {
		if (sounds[n] != null) {
			sounds[n].playSound(sfxLevel / 100.0f);
		}
	}

	void damageTeam(int team, int amount) {
		teamStates[team].takeDamage(amount);
		// hp is floored at 0 and the other team wins; setEndResult ignores any later call.
		if (teamStates[team].hp <= 0) {
			teamStates[team].hp = 0;
			setEndResult(team == 0 ? 1 : 0);
		}
	}

	void castleHeal(int team) {
		// Heals 1 per call, up to ten times maxHp: with a cap of 500, 499 goes to 500 and no
		// further.
		teamStates[team].hp = Math.min(teamStates[team].maxHp * 10, teamStates[team].hp + 1);
	}

	/** Only the first call of a battle counts. A win raises the page's rank and gives a present. */
	void setEndResult(int winnerTeam) {
		if (battleOver) {
			return;
		}
		battleOver = true;
		// Sub-stage 3 gives 300 points on a win and 60 on a loss.
		resultPoints = subStage * (winnerTeam == 0 ? 100 : 20);
		if (winnerTeam == 0) {
			// The rank keeps the best: winning sub-stage 1 after 3 leaves 3.
			stageRanks[page - 1] = Math.max(stageRanks[page - 1], subStage);
			energyCount++;
		}
		menus.showResult(context.getString(winnerTeam == 0 ? R.string.win : R.string.lose), 90);
	}

	/** Row 0, the player's base, is drawn at the bottom of the stage square. */
	private void drawBattle(Canvas canvas) {
		// The field is a square of 20 cells spanning the screen width, centred vertically; width
		// lost to integer division is left black.
		int cell = screenWidth / 20, top = (screenHeight - screenWidth) / 2;
		paint.setColor(Color.rgb(40, 70, 40));
		canvas.drawRect(0, top, cell * 20, top + cell * 20, paint);
		for (int i = 0; i < unitCount; i++) {
			GameUnit unit = units[i];
			if (unit.alive) {
				// Rows are flipped with 19 - row, so team 0's row 0 is drawn at the bottom.
				int x = unit.column * cell, y = top + (19 - unit.row) * cell;
				paint.setColor(unit.team == 0 ? Color.BLUE : Color.RED);
				canvas.drawRect(x, y, x + cell, y + cell, paint);
				rect.set(x + 2, y + 2, x + cell - 2, y + cell - 2);
				canvas.drawBitmap(charaIcons[unit.type], null, rect, null);
				paint.setColor(Color.GREEN);
				// The green bar's width follows hp: 15 of 30 hp fills half a cell.
				canvas.drawRect(x, y + cell - 2, x + cell * unit.hp / unit.maxHp, y + cell, paint);
			}
		}
		paint.setColor(Color.YELLOW);
		for (int[] shot : shots) {
			canvas.drawCircle(shot[1] * cell + cell / 2, top + (19 - shot[0]) * cell + cell / 2,
					cell / 5, paint);
		}
		paint.setTextSize(cell);
		paint.setColor(Color.rgb(255, 120, 120));
		// The enemy castle's hp goes above the field; the player's hp and energy go below it.
		canvas.drawText(context.getString(R.string.Castle) + " " + teamStates[1].hp + "/"
				+ teamStates[1].maxHp * 10, 0, top - cell / 2, paint);
		paint.setColor(Color.rgb(140, 170, 255));
		canvas.drawText(context.getString(R.string.Castle) + " " + teamStates[0].hp + "/"
				+ teamStates[0].maxHp * 10 + "  " + energy[0] + "/" + teamStates[0].capacityMax,
				0, top + cell * 21, paint);
	}

	// Power-up

	/** Steps forward (step 1) or back (step 5) to the next filled party slot. */
	private int nextMember(int from, int step) {
		// Needs at least one filled slot, or it never returns; the change screen never removes the
		// last member. From slot 0 with step 5 it goes to slot 5.
		do {
			from = (from + step) % 6;
		} while (partyMembers[0][from] >= 36);
		return from;
	}

	private void showPowerUp() {
		if (castleShown) {
			menus.showCastleStatus();
		} else {
			menus.showUnitDetail(powerSlot);
		}
	}

	private void powerUpButton(int region) {
		// Regions 1 and 2 move back and forward through the party, 3-6 buy stats 0-3, 7 asks to
		// redistribute, 8 switches between unit and castle, and any other region cycles the step
		// amount through 1, 10 and 100.
		if (region == 1 || region == 2) {
			powerSlot = nextMember(powerSlot, region == 1 ? 5 : 1);
		} else if (region <= 6) {
			buyStat(region - 3);
		} else if (region == 7) {
			menus.showOkDialog(context.getString(R.string.redistribute_confirm), 6);
			// The confirm dialog takes over; menuButton redraws the screen after OK.
			return;
		} else if (region == 8) {
			castleShown = !castleShown;
		} else {
			unitStepAmount = unitStepAmount == 100 ? 1 : unitStepAmount * 10;
		}
		showPowerUp();
	}

	/** Buys stat i at the price the screen worked out; a unit's cost goes down. */
	private void buyStat(int i) {
		if (castleShown) {
			PlayerState castle = teamStates[0];
			// For the castle, stats 0-3 are maxHp, capacitySpeed, capacityMax and initialCapacity;
			// for a unit they are maxHp, attack, speed and cost.
			castle.points -= statCosts[i];
			castle.prices[i] = statBackup[i];
			if (i == 0) {
				castle.maxHp += statIncrements[i];
			} else if (i == 1) {
				castle.capacitySpeed += statIncrements[i];
			} else if (i == 2) {
				castle.capacityMax += statIncrements[i];
			} else {
				castle.initialCapacity += statIncrements[i];
			}
		} else {
			EconomyState type = unitTypes[0][partyMembers[0][powerSlot]];
			type.points -= statCosts[i];
			type.prices[i] = statBackup[i];
			if (i == 0) {
				type.maxHp += statIncrements[i];
			} else if (i == 1) {
				type.attack += statIncrements[i];
			} else if (i == 2) {
				type.speed += statIncrements[i];
			} else {
				// Cost goes down by the increment, so a cheaper unit is the upgrade.
				type.cost -= statIncrements[i];
			}
		}
	}

	/** Every point comes back and the stats and prices return to their base. */
	private void redistribute() {
		if (castleShown) {
			PlayerState castle = teamStates[0];
			// totalPoints is read before the reset and given back after it, so no point is lost.
			int total = castle.totalPoints;
			castle.reset();
			castle.setAmounts(baseTables[0]);
			castle.addPoints(total);
		} else {
			int member = partyMembers[0][powerSlot];
			// Types 0-17 are in the first table and 18-35 in the second: type 20 is rebuilt from
			// its own group in baseTables[1].
			applyTable(0, baseTables[member / 18], member);
			unitTypes[0][member].clearPrices();
			unitTypes[0][member].points = unitTypes[0][member].totalPoints;
		}
	}

	// Change

	private void changeButton(int region) {
		int[] party = partyMembers[0];
		if (region <= 2) {
			// Adding 30 mod 36 is a step of -6, so page 0 goes back to 30. A page-cell choice is
			// dropped when the page turns; a party-slot choice is kept.
			charaPage = (charaPage + (region == 1 ? 30 : 6)) % 36;
			if (selectedUnitSlot <= 6) {
				selectedUnitSlot = 0;
			}
		} else if (region <= 8) {
			// Only unlocked types can be chosen from the page.
			if (charaUnlocked[charaPage + region - 3]) {
				selectedUnitSlot = region - 2;
			}
		} else if (region <= 14 && selectedUnitSlot == 0) {
			// With nothing chosen, a party cell (regions 9-14) selects that slot as 7-12.
			selectedUnitSlot = region - 2;
		} else if (region <= 14) {
			// A character already in the party swaps places with the one in the chosen cell.
			int from = selectedUnitSlot - 7;
			// A page choice already in the party is found so it swaps instead of appearing twice:
			// with party 0-5 in order, choosing type 3 and tapping slot 0 gives 3, 1, 2, 0, 4, 5.
			int member = from >= 0 ? party[from] : charaPage + selectedUnitSlot - 1;
			for (int i = 0; i < 6 && from < 0; i++) {
				if (party[i] == member) {
					from = i;
				}
			}
			if (from >= 0) {
				party[from] = party[region - 9];
			}
			party[region - 9] = member;
			selectedUnitSlot = 0;
		} else if (region == 15) {
			selectedUnitSlot = 0;
		} else if (region == 16) {
			// Ids of 36 or more are empty slots, and showAbility ignores them.
			showAbility(selectedUnitSlot <= 6 ? charaPage + selectedUnitSlot - 1
					: party[selectedUnitSlot - 7]);
			return;
		} else {
			// The last party member can't be removed.
			if (countParty() > 1) {
				party[selectedUnitSlot - 7] = 36;
			}
			selectedUnitSlot = 0;
		}
		menus.showCharacterSelect();
	}

	private void showAbility(int type) {
		if (type >= 36) {
			return;
		}
		EconomyState stats = unitTypes[0][type];
		menus.showChoiceMenu(getCharaName(type), context.getString(R.string.MaxHp), "" + stats.maxHp,
				context.getString(R.string.Attack), "" + stats.attack,
				context.getString(R.string.Speed), "" + stats.speed,
				context.getString(R.string.Cost), "" + stats.cost,
				context.getString(R.string.rop), "" + stats.points);
	}

	// Option

	private void optionButton(int region) {
		// Region 1 saves, 2 rolls the chests, 3 to 5 open the sound, language and link menus, and
		// any other region asks to return to the title.
		if (region == 1) {
			saveGame();
		} else if (region == 2) {
			// [0] 0 is a character, [1] its id; otherwise points of grade [1] for character [2].
			for (int[] treasure : treasures) {
				// When [0] is 0 the chest unlocks type [1], drawn from 0-35. Otherwise it grants
				// grade [1], from 0-4, of points to type [2], which is drawn again until it is
				// unlocked, so at least one type must be unlocked.
				treasure[0] = random.nextBits(2);
				treasure[1] = random.nextBounded(treasure[0] == 0 ? 36 : 5);
				do {
					treasure[2] = random.nextBounded(36);
				} while (!charaUnlocked[treasure[2]]);
			}
			menus.showPresentMenu();
		} else if (region == 3) {
			menus.showBgmMenu();
		} else if (region == 4) {
			menus.showLanguageMenu();
		} else if (region == 5) {
			menus.showMazeMenu();
		} else {
			menus.showOkDialog(context.getString(R.string.title_confirm), 6);
		}
	}

	private void openChest(int[] treasure) {
		if (treasure[0] == 0) {
			charaUnlocked[treasure[1]] = true;
		} else {
			// Grade g gives (g + 1) * 100 points, so grade 4 gives 500.
			unitTypes[0][treasure[2]].addPoints((treasure[1] + 1) * 100);
		}
		// Every chest opened costs one from the win count.
		energyCount--;
		menus.showDecideMenu();
	}

	private void volumeButton(int region) {
		// Region 5 closes the menu. Regions 1 and 2 raise or lower the music by 10, and 3 and 4 do
		// the same for effects, clamped to 0-100, so 100 plus 10 stays 100.
		if (region == 5) {
			menus.showBlankMenu();
			return;
		}
		if (region <= 2) {
			bgmVolume = Math.max(0, Math.min(100, bgmVolume + (region == 1 ? 10 : -10)));
			// The music plays on at the new volume.
			music.playLooped(bgmVolume / 100.0f);
		} else {
			sfxLevel = Math.max(0, Math.min(100, sfxLevel + (region == 3 ? 10 : -10)));
			// Sound 1 plays at the new level as a sample.
			playSoundEffect(1);
		}
		menus.showBgmMenu();
	}

}
