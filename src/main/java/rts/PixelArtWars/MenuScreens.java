/*
 * Builds and swaps the on-screen panels for a game whose shared state lives in a BattleView. Three
 * GridRenderer fields hold the layers: a square stage panel centred vertically, a bottom bar
 * overlay, and a modal menu panel centred on screen. Each show method recycles or replaces one
 * panel, fills its grid with images, text and numbered buttons, and often sets game.menuMode. The
 * hit methods return -2 when a panel is skipped and otherwise pass the touch to that panel. All
 * three panel fields must be assigned, for example by hideStagePanel, hideOverlay and
 * showBlankMenu, before drawPanels, dispatchTouch or the hit methods run, because these
 * dereference them without null checks.
 */
package rts.PixelArtWars;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

class MenuScreens {
	/**
	 * Shared game state: screen size, resources, font, party and unit data. It is read for layout
	 * and written through menuMode, statIncrements, statCosts and statBackup.
	 */
	final BattleView game;

    /**
     * Height of the bottom bar in pixels, a fifth of the screen width once updatePanelHeight has
     * run; it stays 0 until then.
     */
    int panelHeight;

    /**
     * Modal dialog panel, drawn last in drawPanels over a dimmed screen. It is package-visible,
     * and hitStage and hitOverlay read its visible flag to hold back touches while a dialog is up.
     */
    GridRenderer menuPanel;

    /**
     * Square, full-width panel for the title, stage, unit, castle, character and option screens.
     * Each show method for these screens recycles the old bitmaps first through clearStagePanel.
     */
    private GridRenderer stagePanel;

    /**
     * Bottom bar panel, either the unit bar or the command bar, or an invisible 1x1 placeholder
     * after hideOverlay.
     */
    private GridRenderer overlayPanel;

	/**
	 * The four tier fields are final and are fixed by the constructor to 3, 4, 7 and 8.
	 */
	final int tierOne;

	final int tierTwo;

	final int tierThree;

	final int tierFour;

    /**
     * Stores the game reference and sets the tier constants. No panel is created here, so a show
     * or hide method must run for each panel before the drawing and touch methods are used.
     */
    MenuScreens(BattleView game) {
		this.game = game;
		tierOne = 3;
		tierTwo = 4;
		tierThree = 7;
		tierFour = 8;
	}

	/**
	 * Hit-tests the stage panel through selectTileAt, but only while no dialog is visible. While
	 * the menu panel is visible it returns -2, so taps cannot reach the stage behind the dialog.
	 */
	final int hitStage(float x, float y) {
		if (!menuPanel.visible) {
			return stagePanel.selectTileAt(x, y);
		} else {
			return -2;
		}
	}

	/**
	 * Integer division: a 1080-pixel-wide screen gives a 216-pixel bar. Call this before
	 * showUnitBar or showCommandBar, because both size and place the bar from panelHeight.
	 */
	final void updatePanelHeight() {
		this.panelHeight = game.screenWidth / 5;
	}

	/**
	 * Difficulty below 4 opens the five-button stage selector. Difficulty 4 and above opens the
	 * single-button detail page.
	 */
	final void showStage(int stage) {
		if (game.difficulty < 4) {
			this.showStageSelect(stage);
		} else {
			this.showStageDetail(stage);
		}
	}

	/**
	 * Draw order sets stacking: stage, then overlay, then menu on top. Each panel is drawn only
	 * when its visible flag is set.
	 */
	final void drawPanels(Canvas canvas) {
		if (this.stagePanel.visible) {
			this.stagePanel.drawFrame(canvas, 255);
		}
		if (this.overlayPanel.visible) {
			this.overlayPanel.drawFrame(canvas, 255);
		}
		if (this.menuPanel.visible) {
			// A black fill at alpha 150 darkens everything drawn so far, so the dialog stands out.
			// The menu then draws with 240 in the second argument, where the other panels use 255.
			canvas.drawColor(Color.argb(150, 0, 0, 0));
			this.menuPanel.drawFrame(canvas, 240);
		}
	}

	/**
	 * Result card screen for the six party slots in two rows of three. Each card shows the
	 * character icon, a "+" bonus and, for slots below 36, that unit type's points. Sets menuMode
	 * 3 and recycles the previous menu panel before building a 12x22 grid.
	 */
	final void showUnitCards(String title) {
		game.menuMode = 3;
		clearMenuPanel();
		// The panel is 7/8 of the screen width wide and 3/4 of it tall. The column spans below run
		// 0 to 12 and the row spans 0 to 22, matching the two grid numbers here.
		this.menuPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth * 7 / 8, game.screenWidth * 3 / 4, 12, 22,
				game.pixelFont);
		this.menuPanel.createBase();

		menuPanel.allocateRegions(4);
		menuPanel.allocateLayers(8);
		// Centres the panel. The y term reduces to (screenHeight - screenWidth*3/4)/2. For
		// example, an 800x1280 screen gives a 700x600 panel at x 50, y (1280-600)/2 = 340.
		this.menuPanel.setOffset(
				(game.screenWidth - game.screenWidth * 7 / 8) / 2,
				(game.screenHeight - game.screenWidth
						+ game.screenWidth - game.screenWidth * 3 / 4) / 2);

		// Title strip across rows 0 to 4, with the caller's title drawn over it.
		menuPanel.drawImage("command9", 0, 12, 0, 4);

		menuPanel.drawTextCentered(title, 0, 12, 0, 4);

		// Three card frames per row: columns 0-4, 4-8 and 8-12 on rows 4-11, and again on rows
		// 11-18 below.
		menuPanel.drawImage("command9", 0, 4, 4, 11);
		menuPanel.drawImage("command9", 4, 8, 4, 11);
		menuPanel.drawImage("command9", 8, 12, 4, 11);

		menuPanel.drawImage("command9", 0, 4, 11, 18);
		menuPanel.drawImage("command9", 4, 8, 11, 18);
		menuPanel.drawImage("command9", 8, 12, 11, 18);

		// The icons use partyMembers[0][0..5] directly, so every slot value must be a valid
		// charaIcons index, including those of 36 and above that get no points label further down.
		menuPanel.drawBitmapFit(game.charaIcons[game.partyMembers[0][0]], 0, 2,
				3, 9);
		menuPanel.drawBitmapFit(game.charaIcons[game.partyMembers[0][1]], 4, 6,
				3, 9);
		menuPanel.drawBitmapFit(game.charaIcons[game.partyMembers[0][2]], 8, 10,
				3, 9);

		menuPanel.drawBitmapFit(game.charaIcons[game.partyMembers[0][3]], 0, 2,
				10, 16);
		menuPanel.drawBitmapFit(game.charaIcons[game.partyMembers[0][4]], 4, 6,
				10, 16);
		menuPanel.drawBitmapFit(game.charaIcons[game.partyMembers[0][5]], 8, 10,
				10, 16);

		// Integer division of the result points by the deploy limit: 125 and 6 give 20, so the
		// remainder is dropped. A deployLimit of 0 throws ArithmeticException.
		int thisPoint = game.resultPoints / game.deployLimit;

		// The same bonus text goes beside every card, so each of the six slots is shown the same
		// share.
		this.menuPanel.createTextBitmap("+" + thisPoint, 100, 12, 2, 4, 22, 5,
				9, 255, 255, 255);
		this.menuPanel.createTextBitmap("+" + thisPoint, 100, 12, 6, 8, 22, 5,
				9, 255, 255, 255);
		this.menuPanel.createTextBitmap("+" + thisPoint, 100, 12, 10, 12, 22, 5,
				9, 255, 255, 255);
		this.menuPanel.createTextBitmap("+" + thisPoint, 100, 12, 2, 4, 22, 12,
				16, 255, 255, 255);
		this.menuPanel.createTextBitmap("+" + thisPoint, 100, 12, 6, 8, 22, 12,
				16, 255, 255, 255);
		this.menuPanel.createTextBitmap("+" + thisPoint, 100, 12, 10, 12, 22, 12,
				16, 255, 255, 255);
		// Runs after the bonus labels are built but before the per-unit points are read. The
		// labels therefore use thisPoint taken beforehand, and the points text reflects any change
		// getPoint makes to unitTypes.
		game.getPoint();
		// Slot values of 36 and above are treated as empty here, as in the party loops of
		// showUnitDetail, so no points text is drawn for them.
		if (game.partyMembers[0][0] < 36) {
			this.menuPanel.drawTextFit(
					game.unitTypes[0][game.partyMembers[0][0]].points + "", 100, 0, 4,
					9, 10);
		}
		if (game.partyMembers[0][1] < 36) {
			this.menuPanel.drawTextFit(
					game.unitTypes[0][game.partyMembers[0][1]].points + "", 100, 4, 8,
					9, 10);
		}
		if (game.partyMembers[0][2] < 36) {
			this.menuPanel.drawTextFit(
					game.unitTypes[0][game.partyMembers[0][2]].points + "", 100, 8, 12,
					9, 10);
		}
		if (game.partyMembers[0][3] < 36) {
			this.menuPanel.drawTextFit(
					game.unitTypes[0][game.partyMembers[0][3]].points + "", 100, 0, 4,
					16, 17);
		}
		if (game.partyMembers[0][4] < 36) {
			this.menuPanel.drawTextFit(
					game.unitTypes[0][game.partyMembers[0][4]].points + "", 100, 4, 8,
					16, 17);
		}
		if (game.partyMembers[0][5] < 36) {
			this.menuPanel.drawTextFit(
					game.unitTypes[0][game.partyMembers[0][5]].points + "", 100, 8, 12,
					16, 17);
		}

		// The OK button spans the full width on rows 18 to 22 and carries id 1. The leading number
		// of these button calls is the same id that clearRegion takes elsewhere.
		this.menuPanel.drawPairedBitmapsText(
				game.loadDrawableByName("command8"), game
						.loadDrawableByName("command11"), 1, 0, 12, 18, 22,
				"OK", 40);
	}

	/**
	 * Single-message result dialog on a 10x11 grid: a localized title, the caller's text fitted at
	 * the caller's size, and an OK button with id 1. Sets menuMode 1 and replaces menuPanel
	 * without recycling the old one first.
	 */
	final void showResult(String text, int size) {
		game.menuMode = 1;
		this.menuPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth * 7 / 8, game.screenWidth * 3 / 4, 10, 11,
				game.pixelFont);
		this.menuPanel.createBase();

		menuPanel.allocateRegions(2);
		menuPanel.allocateLayers(2);
		this.menuPanel.setOffset(
				(game.screenWidth - game.screenWidth * 7 / 8) / 2,
				(game.screenHeight - game.screenWidth
						+ game.screenWidth - game.screenWidth * 3 / 4) / 2);

		menuPanel.drawImage("command9", 0, 10, 0, 2);

		menuPanel.drawTextCentered(game.context.getString(R.string.Result), 0,
				10, 0, 2);

		menuPanel.drawImage("command9", 0, 10, 2, 9);

		menuPanel.drawTextFit(text, size, 0, 10, 2, 9);

		menuPanel.drawPairedBitmapsText(
				game.loadDrawableByName("command8"), game
						.loadDrawableByName("command11"), 1, 0, 10, 9, 11,
				"OK", 40);
	}

	/**
	 * Two-column list dialog: odd-numbered texts sit at the left (columns 1-5), even-numbered
	 * texts at the right (columns 5-9) on the same row. Pairs 1-4 take rows 5 to 13 in steps of 2.
	 * Rows 13 to 15 are left empty, and the fifth pair sits on rows 15-17. Sets menuMode 2 and
	 * recycles the old menu panel.
	 */
	final void showChoiceMenu(String title, String text1, String text2,
			String text3, String text4, String text5, String text6,
			String text7, String text8, String text9, String text10) {

		game.menuMode = 2;
		clearMenuPanel();
		this.menuPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth * 7 / 8, game.screenWidth * 3 / 4, 10, 22,
				game.pixelFont);
		this.menuPanel.createBase();

		menuPanel.allocateRegions(4);
		menuPanel.allocateLayers(8);
		this.menuPanel.setOffset(
				(game.screenWidth - game.screenWidth * 7 / 8) / 2,
				(game.screenHeight - game.screenWidth
						+ game.screenWidth - game.screenWidth * 3 / 4) / 2);

		menuPanel.drawImage("command9", 0, 10, 0, 4);

		menuPanel.drawTextCentered(title, 0, 10, 0, 4);

		menuPanel.drawImage("command9", 0, 10, 4, 18);

		menuPanel.createTextBitmap(text1, 100, 10, 1, 5, 22, 5, 7, 255, 255,
				255);
		menuPanel.createTextBitmap(text3, 100, 10, 1, 5, 22, 7, 9, 255, 255,
				255);
		menuPanel.createTextBitmap(text5, 100, 10, 1, 5, 22, 9, 11, 255, 255,
				255);
		menuPanel.createTextBitmap(text7, 100, 10, 1, 5, 22, 11, 13, 255, 255,
				255);
		menuPanel.createTextBitmap(text9, 100, 10, 1, 5, 22, 15, 17, 255, 255,
				255);

		// Right-hand values are drawn at size 80, the left labels at 100, so longer numbers fit
		// the narrower half.
		menuPanel.drawRightText(text2, 80, 10, 5, 9, 22, 5, 7, 255, 255,
				255);
		menuPanel.drawRightText(text4, 80, 10, 5, 9, 22, 7, 9, 255, 255,
				255);
		menuPanel.drawRightText(text6, 80, 10, 5, 9, 22, 9, 11, 255, 255,
				255);
		menuPanel.drawRightText(text8, 80, 10, 5, 9, 22, 11, 13, 255, 255,
				255);
		menuPanel.drawRightText(text10, 80, 10, 5, 9, 22, 15, 17, 255,
				255, 255);

		menuPanel.drawPairedBitmapsText(
				game.loadDrawableByName("command8"), game
						.loadDrawableByName("command11"), 1, 0, 10, 18, 22,
				"OK", 40);
	}

	/**
	 * Unlike hitStage, this checks initialized rather than visible, so an invisible placeholder
	 * from showBlankMenu can still be tested if its initialized flag is set.
	 */
	final int hitMenuPanel(float x, float y) {
		if (menuPanel.initialized) {
			return this.menuPanel.selectTileAt(x, y);
		} else {
			return -2;
		}
	}

	/**
	 * Releases bitmaps for every panel that exists. The fields are not cleared, so a panel must be
	 * rebuilt by a show or hide method before it is drawn again.
	 */
	final void disposePanels() {
		if (this.stagePanel != null) {
			this.stagePanel.recycleBitmaps();
		}
		if (this.menuPanel != null) {
			this.menuPanel.recycleBitmaps();
		}
		if (this.overlayPanel != null) {
			this.overlayPanel.recycleBitmaps();
		}
	}

	/**
	 * Stage page with five sub-stage buttons (ids 1-5), a level button (id 8) and left and right
	 * arrows (ids 6 and 7). Buttons are hidden by clearing their ids according to the cleared rank
	 * stored in stageRanks[pageStage - 1], so pageStage must be at least 1.
	 */
	private void showStageSelect(int pageStage) {
		// page 12 is shown as stage 0
		int shownStage = pageStage == 12 ? 0 : pageStage;

		clearStagePanel();
		// Full-width square panel with a 20x30 grid, offset by (screenHeight - screenWidth)/2 so
		// it sits in the vertical middle. On 800x1280 the offset is 240.
		this.stagePanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth, game.screenWidth, 20, 30,
				game.pixelFont);
		this.stagePanel.createBase();

		this.stagePanel.allocateRegions(9);
		this.stagePanel.allocateLayers(18);
		stagePanel.setOffset(0,
				(game.screenHeight - game.screenWidth) / 2);

		String stageString;
		
		// Pages 10 and 11 show fixed suffixes instead of a number, and page 12 shows 0 through
		// shownStage.
		if(pageStage == 10) {
			stageString = "-LAST";
		} else if(pageStage == 11) {
			stageString = "-EX";
		} else {
			stageString = (shownStage) + "";
		}
		
		this.stagePanel.drawImage("command9", 0, 15, 0, 5);
		this.stagePanel
				.drawTextCentered(game.context.getString(R.string.stage, stageString), 0, 15, 0, 5);
		
		// Sub-stage labels number from (difficulty-1)*5 + 1. At difficulty 3 the five buttons read
		// 11 to 15.
		this.stagePanel.drawPairedBitmapsText(stagePanel
				.loadDrawable("command8"), stagePanel
				.loadDrawable("command11"), 1, 3, 17, 5, 10, game.context.getString(R.string.stage_sub, stageString, (game.difficulty - 1) * 5
						+ 1),
				70);

		this.stagePanel.drawPairedBitmapsText(stagePanel
				.loadDrawable("command8"), stagePanel
				.loadDrawable("command11"), 2, 3, 17, 10, 15, game.context.getString(R.string.stage_sub, stageString, (game.difficulty - 1) * 5
						+ 2),
				70);

		this.stagePanel.drawPairedBitmapsText(stagePanel
				.loadDrawable("command8"), stagePanel
				.loadDrawable("command11"), 3, 3, 17, 15, 20, game.context.getString(R.string.stage_sub, stageString, (game.difficulty - 1) * 5
						+ 3),
				70);

		this.stagePanel.drawPairedBitmapsText(stagePanel
				.loadDrawable("command8"), stagePanel
				.loadDrawable("command11"), 4, 3, 17, 20, 25, game.context.getString(R.string.stage_sub, stageString, (game.difficulty - 1) * 5
						+ 4),
				70);

		this.stagePanel.drawPairedBitmapsText(stagePanel
				.loadDrawable("command8"), stagePanel
				.loadDrawable("command11"), 5, 3, 17, 25, 30,game.context.getString(R.string.stage_sub, stageString, (game.difficulty - 1) * 5
						+ 5),
				70);

		// Level button in the top-right corner, columns 15-20 and rows 0-5, showing the current
		// difficulty.
		this.stagePanel.drawPairedBitmapsText(stagePanel
				.loadDrawable("command8"), stagePanel
				.loadDrawable("command11"), 8, 15, 20, 0, 5,
				game.context.getString(R.string.level, game.difficulty), 70);

		// The level button is only kept once this page's rank is at least 5.
		if (game.stageRanks[pageStage - 1] < 5) {
			this.stagePanel.clearRegion(8);
		}

		// Hides sub-stage buttons from 5 downward while the button's overall number,
		// (difficulty-1)*5 + blank, is more than rank + 1. With difficulty 2 and rank 7 the limit
		// is 8: buttons 5 (10) and 4 (9) are cleared, and 3 (8) stops the loop. With difficulty 1
		// and rank 0, buttons 5 to 2 are cleared and only button 1 stays.
		int blank = 5;

		// The blank > 0 test stops the loop at id 1 even when every number is above the limit.
		while ((game.difficulty - 1) * 5 + blank > (game.stageRanks[pageStage - 1]) + 1
				&& blank > 0) {

			this.stagePanel.clearRegion(blank);

			blank--;
		}

		// Left arrow on columns 0-3, running the full height below the title, with id 6.
		stagePanel.drawPairedBitmapsText(stagePanel.loadDrawable("command7"),
				stagePanel.loadDrawable("command10"), 6, 0, 3, 5, 30, "<", 90);

		// Page 12 gets no left arrow.
		if (pageStage == 12) {
			this.stagePanel.clearRegion(6);
		}

		stagePanel.drawPairedBitmapsText(stagePanel.loadDrawable("command7"),
				stagePanel.loadDrawable("command10"), 7, 17, 20, 5, 30, ">", 90);

		// Right arrow rules: it stays on page 12, it is always hidden on page 11, and on other
		// pages it needs a rank of at least 5.
		if (pageStage == 12) {
			// do nothing
		} else if (pageStage == 11) {
			this.stagePanel.clearRegion(7);
		} else if (game.stageRanks[pageStage - 1] < 5) {
			this.stagePanel.clearRegion(7);
		}
	}

	/**
	 * Draws the cursor of the stage panel every time, and of the overlay only once it is
	 * initialized. The menu panel's cursor is not drawn here.
	 */
	final void drawStageAndOverlay(Canvas canvas) {
		this.stagePanel.drawCursor(canvas);

		if (overlayPanel.initialized) {
			this.overlayPanel.drawCursor(canvas);
		}
	}

	/**
	 * Yes/No confirmation on a 10x11 grid: Yes is id 1 on the left half (columns 0-5) and No is id
	 * 2 on the right half (columns 5-10). Sets menuMode 4 and replaces menuPanel directly.
	 */
	final void showYesNo(String text) {

		game.menuMode = 4;
		this.menuPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth * 7 / 8, game.screenWidth * 3 / 4, 10, 11,
				game.pixelFont);
		this.menuPanel.createBase();

		this.menuPanel.setOffset(
				(game.screenWidth - game.screenWidth * 7 / 8) / 2,
				(game.screenHeight - game.screenWidth
						+ game.screenWidth - game.screenWidth * 3 / 4) / 2);

		menuPanel.allocateRegions(4);
		menuPanel.allocateLayers(4);

		menuPanel.drawImage("command9", 0, 10, 0, 2);

		menuPanel
				.drawTextCentered(game.context.getString(R.string.menu), 0, 10, 0, 2);

		menuPanel.drawImage("command9", 0, 10, 2, 9);

		menuPanel.drawTextCentered(text, 0, 10, 2, 9);

		menuPanel.drawPairedBitmapsText(
				game.loadDrawableByName("command8"), game
						.loadDrawableByName("command11"), 1, 0, 5, 9, 11,
				game.context.getString(R.string.Yes), 40);

		menuPanel.drawPairedBitmapsText(
				game.loadDrawableByName("command8"), game
						.loadDrawableByName("command11"), 2, 5, 10, 9, 11,
				game.context.getString(R.string.No), 40);

	}

	/**
	 * Same layout as showYesNo, with fixed "OK" and "NO" labels on ids 1 and 2. The caller chooses
	 * menuMode so that the answer can be sent to different follow-up actions.
	 */
	final void showOkDialog(String text, int menuMode) {
		game.menuMode = menuMode;
		this.menuPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth * 7 / 8, game.screenWidth * 3 / 4, 10, 11,
				game.pixelFont);
		this.menuPanel.createBase();

		this.menuPanel.setOffset(
				(game.screenWidth - game.screenWidth * 7 / 8) / 2,
				(game.screenHeight - game.screenWidth
						+ game.screenWidth - game.screenWidth * 3 / 4) / 2);

		menuPanel.allocateRegions(4);
		menuPanel.allocateLayers(4);

		menuPanel.drawImage("command9", 0, 10, 0, 2);

		menuPanel
				.drawTextCentered(game.context.getString(R.string.menu), 0, 10, 0, 2);

		menuPanel.drawImage("command9", 0, 10, 2, 9);

		menuPanel.drawTextCentered(text, 0, 10, 2, 9);

		menuPanel.drawPairedBitmapsText(
				game.loadDrawableByName("command8"), game
						.loadDrawableByName("command11"), 1, 0, 5, 9, 11,
				"OK", 40);

		menuPanel.drawPairedBitmapsText(
				game.loadDrawableByName("command8"), game
						.loadDrawableByName("command11"), 2, 5, 10, 9, 11,
				"NO", 40);
	}

	/**
	 * Hit-tests the bottom bar only when it is built and no dialog is visible. Otherwise it
	 * returns -2.
	 */
	final int hitOverlay(float x, float y) {
		if (overlayPanel.initialized && !this.menuPanel.visible) {
			return this.overlayPanel.selectTileAt(x, y);
		}
		return -2;
	}

	/**
	 * Recycles the current stage panel's bitmaps before a new one replaces it. Does nothing on
	 * first use, while the field is still null.
	 */
	private void clearStagePanel() {
		if (this.stagePanel != null) {
			this.stagePanel.recycleBitmaps();
		}
	}

	/**
	 * Detail page used from difficulty 4 upward: one large button (id 1, columns 3-17, rows 5-30)
	 * instead of five. It keeps the level button and arrows with the same rank rules as
	 * showStageSelect. The EX and Last pages use fixed suffixes, and other pages pass the shown
	 * stage number.
	 */
	private void showStageDetail(int pageStage) {
		// page 12 is shown as stage 0
		int shownStage = pageStage == 12 ? 0 : pageStage;

		clearStagePanel();
		this.stagePanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth, game.screenWidth, 20, 30, game.pixelFont);
		this.stagePanel.createBase();

		this.stagePanel.allocateRegions(9);
		this.stagePanel.allocateLayers(18);
		stagePanel.setOffset(0,
				(game.screenHeight - game.screenWidth) / 2);

		this.stagePanel.drawImage("command9", 0, 15, 0, 5);
		
		if(pageStage == 10) {
			this.stagePanel.drawTextCentered(game.context.getString(R.string.stage, "-Last"), 0, 15, 0, 5);
			
			this.stagePanel.drawPairedBitmapsText(stagePanel
					.loadDrawable("command8"), stagePanel
					.loadDrawable("command11"), 1, 3, 17, 5, 30, game.context.getString(R.string.stage_sub_ex, "-Last"),
					70);
		} else if(pageStage == 11) {
			this.stagePanel.drawTextCentered(game.context.getString(R.string.stage, "-EX"), 0, 15, 0, 5);
			
			this.stagePanel.drawPairedBitmapsText(stagePanel
					.loadDrawable("command8"), stagePanel
					.loadDrawable("command11"), 1, 3, 17, 5, 30, game.context.getString(R.string.stage_sub_ex, "-EX"),
					70);
		} else {
			this.stagePanel
					.drawTextCentered(game.context.getString(R.string.stage, shownStage), 0, 15, 0, 5);
			
			this.stagePanel.drawPairedBitmapsText(stagePanel
					.loadDrawable("command8"), stagePanel
					.loadDrawable("command11"), 1, 3, 17, 5, 30, game.context.getString(R.string.stage_sub_ex, shownStage),
					70);
		}
		

		// The "Cleared" label appears only at difficulty 5, once this page's rank reaches 17 or
		// more.
		if (game.stageRanks[pageStage - 1] >= 17 && game.difficulty == 5) {

			this.stagePanel.drawTextLayers(game.context.getString(R.string.Cleared), 1, 70, 10, 3, 7, 5, 3, 4);
		}

		this.stagePanel.drawPairedBitmapsText(stagePanel
				.loadDrawable("command8"), stagePanel
				.loadDrawable("command11"), 8, 15, 20, 0, 5,
				game.context.getString(R.string.level, game.difficulty), 70);

		// As on the selector page, the level button needs a rank of at least 5.
		if (game.stageRanks[pageStage - 1] < 5) {
			this.stagePanel.clearRegion(8);
		}

		stagePanel.drawPairedBitmapsText(stagePanel.loadDrawable("command7"),
				stagePanel.loadDrawable("command10"), 6, 0, 3, 5, 30, "<", 90);

		if (pageStage == 12) {
			this.stagePanel.clearRegion(6);
		}

		stagePanel.drawPairedBitmapsText(stagePanel.loadDrawable("command7"),
				stagePanel.loadDrawable("command10"), 7, 17, 20, 5, 30, ">", 90);

		// On page 12 the right arrow is always kept. On page 11 it is always hidden, and on other
		// pages it is hidden below rank 5.
		if (pageStage == 12) {
			// do nothing
		} else if (pageStage == 11) {
			this.stagePanel.clearRegion(7);
		} else if (game.stageRanks[pageStage - 1] < 5) {
			this.stagePanel.clearRegion(7);
		}
	}

	/**
	 * Plain notice dialog: localized menu title, text fitted at size 90 on rows 2-9, and one
	 * full-width OK button with id 1. Sets menuMode 1.
	 */
	final void showNotice(String text) {
		game.menuMode = 1;
		this.menuPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth * 7 / 8, game.screenWidth * 3 / 4, 10, 11,
				game.pixelFont);
		this.menuPanel.createBase();

		this.menuPanel.allocateRegions(2);
		this.menuPanel.allocateLayers(2);
		this.menuPanel.setOffset(
				(game.screenWidth - game.screenWidth * 7 / 8) / 2,
				(game.screenHeight - game.screenWidth
						+ game.screenWidth - game.screenWidth * 3 / 4) / 2);

		menuPanel.drawImage("command9", 0, 10, 0, 2);

		menuPanel.drawTextCentered(game.context.getString(R.string.menu), 0,
				10, 0, 2);

		menuPanel.drawImage("command9", 0, 10, 2, 9);

		menuPanel.drawTextFit(text, 90, 0, 10, 2, 9);

		menuPanel.drawPairedBitmapsText(
				game.loadDrawableByName("command8"), game
						.loadDrawableByName("command11"), 1, 0, 10, 9, 11,
				"OK", 40);
	}

	/**
	 * Same notice layout as showNotice, but the caller sets menuMode, so dismissing it can lead
	 * somewhere other than mode 1.
	 */
	final void showNoticeWithState(String text, int menuMode) {
		game.menuMode = menuMode;
		this.menuPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth * 7 / 8, game.screenWidth * 3 / 4, 10, 11,
				game.pixelFont);
		this.menuPanel.createBase();

		this.menuPanel.allocateRegions(2);
		this.menuPanel.allocateLayers(2);
		this.menuPanel.setOffset(
				(game.screenWidth - game.screenWidth * 7 / 8) / 2,
				(game.screenHeight - game.screenWidth
						+ game.screenWidth - game.screenWidth * 3 / 4) / 2);

		menuPanel.drawImage("command9", 0, 10, 0, 2);

		menuPanel.drawTextCentered(game.context.getString(R.string.menu), 0,
				10, 0, 2);

		menuPanel.drawImage("command9", 0, 10, 2, 9);

		menuPanel.drawTextFit(text, 90, 0, 10, 2, 9);

		menuPanel.drawPairedBitmapsText(
				game.loadDrawableByName("command8"), game
						.loadDrawableByName("command11"), 1, 0, 10, 9, 11,
				"OK", 40);
	}

	/**
	 * Swaps the stage panel for a 1x1 placeholder and hides the dialog. menuPanel must already
	 * exist, because its visible flag is written here.
	 */
	final void hideStagePanel() {
		this.clearStagePanel();
		this.stagePanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth, game.screenWidth, 1, 1);
		this.menuPanel.visible = false;
		this.stagePanel.createBase();
	}

	/**
	 * Sends a move position to every initialized panel so each can update its hover state. All
	 * three fields must be non-null.
	 */
	final void dispatchTouch(float x, float y) {
		if (stagePanel.initialized) {
			stagePanel.hoverTile(x, y);
		}
		if (menuPanel.initialized) {
			menuPanel.hoverTile(x, y);
		}
		if (overlayPanel.initialized) {
			overlayPanel.hoverTile(x, y);
		}
	}

	/**
	 * Upgrade page for party slot pageUnit. It shows the unit's icon, name and points, and
	 * previous and next slot buttons (ids 1 and 2). There are four stat buttons (ids 3-6) with
	 * current, new and cost values, plus redistribution (7), castle ability (8) and step amount
	 * (9). Each stat row calls simulate, then reads spareStats before the next call overwrites it.
	 */
	final void showUnitDetail(int pageUnit) {
		this.clearStagePanel();
		// 12x32 grid: the header takes rows 0-8, the two stat rows 8-17 and 17-26, and the footer
		// buttons 26-32.
		this.stagePanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth, game.screenWidth, 12, 32, game.pixelFont);
		this.stagePanel.createBase();

		this.stagePanel.allocateRegions(16);
		this.stagePanel.allocateLayers(18);
		stagePanel.setOffset(0,
				(game.screenHeight - game.screenWidth) / 2);

		this.stagePanel.drawScaledBitmap(game.loadDrawableByName("command9"), 2,
				10, 0, 8);

		this.stagePanel.drawBitmapFit(game.charaIcons[game.partyMembers[0][pageUnit]],
				2, 4, 0, 8);

		this.stagePanel.drawTextCentered(" " + game.getCharaName(game.partyMembers[0][pageUnit]) + " ", 4,
				10, 0, 4);

		this.stagePanel.drawTextCentered(game.context.getString(R.string.rop)
				+ game.unitTypes[0][game.partyMembers[0][pageUnit]].points, 4, 10, 4, 8);

		stagePanel.drawPairedBitmaps(game.loadDrawableByName("command8"),
				game.loadDrawableByName("command11"), 1, 0, 2, 0, 8);

		// Adding 5 modulo 6 steps back one slot with wrap-around, so slot 0 goes to 5. Slots of 36
		// and above are skipped, so from 0 with slot 5 empty it lands on 4. If no slot holds a
		// value below 36, this loop and the next never end.
		int prevUnit = pageUnit;

		// step back to the previous filled party slot
		do {
			prevUnit += 5;
			prevUnit %= 6;
		} while(game.partyMembers[0][prevUnit] >= 36);
			
		// The previous slot's icon is layered onto button 1 at 50, so the arrow shows which unit
		// it leads to.
		this.stagePanel.applyBitmapLayers(game.charaIcons[game.partyMembers[0][prevUnit]],
				1, 50);

		stagePanel.drawPairedBitmaps(game.loadDrawableByName("command8"),
				game.loadDrawableByName("command11"), 2, 10, 12, 0, 8);
		
		// Adding 1 modulo 6 steps forward with wrap-around, so slot 5 goes to 0, skipping empty
		// slots as above.
		int nextUnit = pageUnit;

		// step forward to the next filled party slot
		do {
			nextUnit += 1;
			nextUnit %= 6;
		} while(game.partyMembers[0][nextUnit] >= 36);
		
		this.stagePanel.applyBitmapLayers(game.charaIcons[game.partyMembers[0][nextUnit]],
				2, 50);

		// simulate with stat index 0 fills spareStats: [0] is read as the cost, [1] is saved to
		// statBackup and [2] is the increment. These are copied into the game arrays so a later
		// purchase can use them without running simulate again.
		game.unitTypes[0][game.partyMembers[0][pageUnit]].simulate(0,
				game.unitStepAmount, game.spareStats);

		game.statIncrements[0] = game.spareStats[2];

		stagePanel.drawPairedBitmaps(game.loadDrawableByName("command8"),
				game.loadDrawableByName("command11"), 3, 0, 6, 8, 17);

		stagePanel.drawTextLayers(game.context.getString(R.string.MaxHp), 3, 100, 1, 0, 1,
				10, 1, 3);

		// Shown as current and new value: a maxHp of 100 with an increment of 10 reads "100->110".
		stagePanel.drawTextLayers(game.unitTypes[0][game.partyMembers[0][pageUnit]].maxHp
				+ "->"
				+ (game.unitTypes[0][game.partyMembers[0][pageUnit]].maxHp + game.statIncrements[0]),
				3, 100, 1, 0, 1, 10, 4, 6);

		stagePanel.drawTextLayers(game.context.getString(R.string.consumptionPoint), 3, 100, 1,
				0, 1, 10, 6, 7);

		int cost = game.spareStats[0];

		stagePanel.drawTextLayers("" + cost, 3, 100, 1, 0, 1,
				10, 7, 9);

		// A stat the unit cannot afford is hidden by clearing its button id. Equal cost and points
		// keeps it shown.
		if (cost > game.unitTypes[0][game.partyMembers[0][pageUnit]].points) {
			stagePanel.clearRegion(3);
		}

		game.statCosts[0] = cost;
		game.statBackup[0] = game.spareStats[1];

		// Index 1 is attack. spareStats now holds attack values, which is why the hp figures were
		// stored before this call.
		game.unitTypes[0][game.partyMembers[0][pageUnit]].simulate(1,
				game.unitStepAmount, game.spareStats);

		game.statIncrements[1] = game.spareStats[2];

		stagePanel.drawPairedBitmaps(game.loadDrawableByName("command8"),
				game.loadDrawableByName("command11"), 4, 6, 12, 8, 17);

		stagePanel.drawTextLayers(game.context.getString(R.string.Attack), 4, 100, 1, 0, 1,
				10, 1, 3);

		stagePanel.drawTextLayers(game.unitTypes[0][game.partyMembers[0][pageUnit]].attack
				+ "->"
				+ (game.unitTypes[0][game.partyMembers[0][pageUnit]].attack + game.statIncrements[1]),
				4, 100, 1, 0, 1, 10, 4, 6);

		stagePanel.drawTextLayers(game.context.getString(R.string.consumptionPoint), 4, 100, 1,
				0, 1, 10, 6, 7);

		cost = game.spareStats[0];

		stagePanel.drawTextLayers("" + cost, 4, 100, 1, 0, 1,
				10, 7, 9);

		if (cost > game.unitTypes[0][game.partyMembers[0][pageUnit]].points) {
			stagePanel.clearRegion(4);
		}

		game.statCosts[1] = cost;
		game.statBackup[1] = game.spareStats[1];

		// Index 2 is speed, using the same read, store and hide steps.
		game.unitTypes[0][game.partyMembers[0][pageUnit]].simulate(2,
				game.unitStepAmount, game.spareStats);

		game.statIncrements[2] = game.spareStats[2];

		stagePanel.drawPairedBitmaps(game.loadDrawableByName("command8"),
				game.loadDrawableByName("command11"), 5, 0, 6, 17, 26);

		stagePanel.drawTextLayers(game.context.getString(R.string.Speed), 5, 100, 1, 0, 1,
				10, 1, 3);

		stagePanel.drawTextLayers(game.unitTypes[0][game.partyMembers[0][pageUnit]].speed
				+ "->"
				+ (game.unitTypes[0][game.partyMembers[0][pageUnit]].speed + game.statIncrements[2]),
				5, 100, 1, 0, 1, 10, 4, 6);

		stagePanel.drawTextLayers(game.context.getString(R.string.consumptionPoint), 5, 100, 1,
				0, 1, 10, 6, 7);

		cost = game.spareStats[0];

		stagePanel.drawTextLayers("" + cost, 5, 100, 1, 0, 1,
				10, 7, 9);

		if (cost > game.unitTypes[0][game.partyMembers[0][pageUnit]].points) {
			stagePanel.clearRegion(5);
		}

		game.statCosts[2] = cost;
		game.statBackup[2] = game.spareStats[1];

		// Index 3 is cost. The increment is subtracted here, so an upgrade lowers the value: a
		// cost of 20 with an increment of 2 reads "20->18".
		game.unitTypes[0][game.partyMembers[0][pageUnit]].simulate(3,
				game.unitStepAmount, game.spareStats);

		game.statIncrements[3] = game.spareStats[2];

		stagePanel.drawPairedBitmaps(game.loadDrawableByName("command8"),
				game.loadDrawableByName("command11"), 6, 6, 12, 17, 26);

		stagePanel.drawTextLayers(game.context.getString(R.string.Cost), 6, 100, 1, 0,
				1, 10, 1, 3);

		stagePanel.drawTextLayers(game.unitTypes[0][game.partyMembers[0][pageUnit]].cost
				+ "->"
				+ (game.unitTypes[0][game.partyMembers[0][pageUnit]].cost - game.statIncrements[3]),
				6, 100, 1, 0, 1, 10, 4, 6);

		stagePanel.drawTextLayers(game.context.getString(R.string.consumptionPoint), 6, 100, 1,
				0, 1, 10, 6, 7);

		cost = game.spareStats[0];

		stagePanel.drawTextLayers("" + cost, 6, 100, 1, 0, 1,
				10, 7, 9);

		if (cost > game.unitTypes[0][game.partyMembers[0][pageUnit]].points) {
			stagePanel.clearRegion(6);
		}

		game.statCosts[3] = cost;
		game.statBackup[3] = game.spareStats[1];

		stagePanel.drawPairedBitmaps(game.loadDrawableByName("command8"),
				game.loadDrawableByName("command11"), 7, 0, 2, 26, 32);

		stagePanel.drawTextLayers(game.context.getString(R.string.Redistribution), 7, 100, 1, 0, 1,
				1, 0, 1);

		stagePanel.drawPairedBitmaps(game.loadDrawableByName("command8"),
				game.loadDrawableByName("command11"), 8, 2, 10, 26, 32);

		stagePanel.drawTextLayers(game.context.getString(R.string.CastleAbility), 8, 80, 1, 0, 1,
				1, 0, 1);

		stagePanel.drawPairedBitmaps(game.loadDrawableByName("command8"),
				game.loadDrawableByName("command11"), 9, 10, 12, 26, 32);

		// Shows the current step multiplier passed to each simulate call above.
		stagePanel.drawTextLayers("×" + game.unitStepAmount, 9, 100, 1, 0, 1,
				1, 0, 1);
	}

	/**
	 * Difficulty choice between two options. The grid is 2 columns by 11 rows, so each choice is
	 * one column wide at rows 9-11, with ids 1 and 2. Sets menuMode 2.
	 */
	final void showDifficultyTwo(String text) {
		game.menuMode = 2;
		this.menuPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth * 7 / 8, game.screenWidth * 3 / 4, 2, 11,
				game.pixelFont);
		this.menuPanel.createBase();

		menuPanel.allocateRegions(4);
		menuPanel.allocateLayers(4);

		this.menuPanel.setOffset(
				(game.screenWidth - game.screenWidth * 7 / 8) / 2,
				(game.screenHeight - game.screenWidth
						+ game.screenWidth - game.screenWidth * 3 / 4) / 2);

		menuPanel.drawImage("command9", 0, 2, 0, 2);

		menuPanel
				.drawTextCentered(game.context.getString(R.string.menu), 0, 2, 0, 2);

		menuPanel.drawImage("command9", 0, 2, 2, 9);

		menuPanel.drawTextFit(text, 90, 0, 2, 2, 9);

		menuPanel.drawRegionText(1, 0, 1, 9, 11, game.context.getString(R.string.normal), 80);

		menuPanel.drawRegionText(2, 1, 2, 9, 11, game.context.getString(R.string.hard), 80);
	}

	/**
	 * Hit-tests the stage panel through releaseTile, with no check on the dialog's visible state,
	 * unlike hitStage. Returns -2 before the panel is initialized.
	 */
	final int hitStageButton(float x, float y) {
		if (stagePanel.initialized) {
			return this.stagePanel.releaseTile(x, y);
		} else {
			return -2;
		}
	}

	/**
	 * Title screen on a 20x20 grid: a background over the whole grid, the app name, and three
	 * stacked buttons with ids 1 to 3.
	 */
	final void showTitleMenu() {
		this.clearStagePanel();
		this.stagePanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth, game.screenWidth, 20, 20,
				game.pixelFont);
		this.stagePanel.createBase();

		this.stagePanel.allocateRegions(6);
		this.stagePanel.allocateLayers(6);
		stagePanel.setOffset(0,
				(game.screenHeight - game.screenWidth) / 2);

		this.stagePanel.drawImage("command5", 0, 20, 0, 20);

		this.stagePanel.drawTextCentered(game.context.getString(R.string.app_name), 0, 20, 0,
				9);

		this.stagePanel.drawRegionText(1, 3, 17, 7, 10, game.context.getString(R.string.continue_),
				40);

		this.stagePanel.drawRegionText(2, 3, 17, 11, 14, game.context.getString(R.string.start),
				40);

		this.stagePanel.drawRegionText(3, 3, 17, 15, 18, game.context.getString(R.string.finish_app),
				40);
	}

	/**
	 * Three-way difficulty choice: a 3-column grid with one column per option and ids 1-3. Sets
	 * menuMode 3.
	 */
	final void showDifficultyThree(String text) {
		game.menuMode = 3;
		this.menuPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth * 7 / 8, game.screenWidth * 3 / 4, 3, 11,
				game.pixelFont);
		this.menuPanel.createBase();

		menuPanel.allocateRegions(6);
		menuPanel.allocateLayers(6);

		this.menuPanel.setOffset(
				(game.screenWidth - game.screenWidth * 7 / 8) / 2,
				(game.screenHeight - game.screenWidth
						+ game.screenWidth - game.screenWidth * 3 / 4) / 2);

		menuPanel.drawImage("command9", 0, 3, 0, 2);

		menuPanel
				.drawTextCentered(game.context.getString(R.string.menu), 0, 3, 0, 2);

		menuPanel.drawImage("command9", 0, 3, 2, 9);

		menuPanel.drawTextFit(text, 90, 0, 3, 2, 9);

		menuPanel.drawRegionText(1, 0, 1, 9, 11, game.context.getString(R.string.normal), 80);

		menuPanel.drawRegionText(2, 1, 2, 9, 11, game.context.getString(R.string.hard), 80);

		menuPanel.drawRegionText(3, 2, 3, 9, 11, game.context.getString(R.string.very_hard), 80);
	}

	/**
	 * Uses releaseTile on the dialog panel. Returns -2 until the panel is initialized.
	 */
	final int hitMenuButton(float x, float y) {
		if (menuPanel.initialized) {
			return this.menuPanel.releaseTile(x, y);
		} else {
			return -2;
		}
	}

	/**
	 * Castle upgrade page with the same simulate, read and hide pattern as showUnitDetail, but on
	 * teamStates[0] and using drawRegion for the buttons. Stat indexes 0-3 map to max hp, capacity
	 * speed, max capacity and initial capacity.
	 */
	final void showCastleStatus() {
		this.clearStagePanel();
		this.stagePanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth, game.screenWidth, 12, 32, game.pixelFont);
		this.stagePanel.createBase();

		this.stagePanel.allocateRegions(16);
		this.stagePanel.allocateLayers(18);
		stagePanel.setOffset(0,
				(game.screenHeight - game.screenWidth) / 2);

		this.stagePanel.drawScaledBitmap(game.loadDrawableByName("command9"), 0, 12,
				0, 8);

		this.stagePanel.drawTextCentered(game.context.getString(R.string.Castle), 2, 10, 0, 4);

		this.stagePanel.drawTextCentered(game.context.getString(R.string.rop) + game.teamStates[0].points,
				2, 10, 4, 8);

		game.teamStates[0].simulate(0, game.unitStepAmount, game.spareStats);

		game.statIncrements[0] = game.spareStats[2];

		stagePanel.drawRegion(3, 0, 6, 8, 17);

		stagePanel.drawTextLayers(game.context.getString(R.string.MaxHp), 3, 100, 1, 0, 1,
				10, 1, 3);

		// Max hp is shown times ten on both sides: a maxHp of 12 with an increment of 3 reads
		// "120->150". Capacity speed below is shown unscaled.
		stagePanel.drawTextLayers((game.teamStates[0].maxHp * 10)
				+ "->"
				+ (game.teamStates[0].maxHp + game.statIncrements[0])
				* 10, 3, 100, 1, 0, 1, 10, 4, 6);

		stagePanel.drawTextLayers(game.context.getString(R.string.consumptionPoint), 3, 100, 1,
				0, 1, 10, 6, 7);

		int cost = game.spareStats[0];

		stagePanel.drawTextLayers("" + cost, 3, 100, 1, 0, 1,
				10, 7, 9);

		// Buttons are hidden when the castle's points are below the cost, in the same way as the
		// unit page.
		if (cost > game.teamStates[0].points) {
			stagePanel.clearRegion(3);
		}

		game.statCosts[0] = cost;
		game.statBackup[0] = game.spareStats[1];

		game.teamStates[0].simulate(1, game.unitStepAmount, game.spareStats);

		game.statIncrements[1] = game.spareStats[2];

		stagePanel.drawRegion(4, 6, 12, 8, 17);

		stagePanel.drawTextLayers(game.context.getString(R.string.capacitySpeed), 4, 100, 1, 0, 1,
				10, 1, 3);

		stagePanel.drawTextLayers(game.teamStates[0].capacitySpeed
				+ "->"
				+ (game.teamStates[0].capacitySpeed + game.statIncrements[1]),
				4, 100, 1, 0, 1, 10, 4, 6);

		stagePanel.drawTextLayers(game.context.getString(R.string.consumptionPoint), 4, 100, 1,
				0, 1, 10, 6, 7);

		cost = game.spareStats[0];

		stagePanel.drawTextLayers("" + cost, 4, 100, 1, 0, 1,
				10, 7, 9);

		if (cost > game.teamStates[0].points) {
			stagePanel.clearRegion(4);
		}

		game.statCosts[1] = cost;
		game.statBackup[1] = game.spareStats[1];

		game.teamStates[0].simulate(2, game.unitStepAmount, game.spareStats);

		game.statIncrements[2] = game.spareStats[2];

		stagePanel.drawRegion(5, 0, 6, 17, 26);

		stagePanel.drawTextLayers(game.context.getString(R.string.capacityMax), 5, 100, 1, 0, 1,
				10, 1, 3);

		stagePanel.drawTextLayers((game.teamStates[0].capacityMax * 10)
				+ "->"
				+ (game.teamStates[0].capacityMax + game.statIncrements[2])
				* 10, 5, 100, 1, 0, 1, 10, 4, 6);

		stagePanel.drawTextLayers(game.context.getString(R.string.consumptionPoint), 5, 100, 1,
				0, 1, 10, 6, 7);

		cost = game.spareStats[0];

		stagePanel.drawTextLayers("" + cost, 5, 100, 1, 0, 1,
				10, 7, 9);

		if (cost > game.teamStates[0].points) {
			stagePanel.clearRegion(5);
		}

		game.statCosts[2] = cost;
		game.statBackup[2] = game.spareStats[1];

		game.teamStates[0].simulate(3, game.unitStepAmount, game.spareStats);

		game.statIncrements[3] = game.spareStats[2];

		stagePanel.drawRegion(6, 6, 12, 17, 26);

		stagePanel.drawTextLayers(game.context.getString(R.string.iniCapacity), 6, 100, 1, 0, 1,
				10, 1, 3);

		stagePanel.drawTextLayers((game.teamStates[0].initialCapacity * 10)
				+ "->"
				+ (game.teamStates[0].initialCapacity  + game.statIncrements[3])
				* 10, 6, 100, 1, 0, 1, 10, 4, 6);

		stagePanel.drawTextLayers(game.context.getString(R.string.consumptionPoint), 6, 100, 1,
				0, 1, 10, 6, 7);

		cost = game.spareStats[0];

		stagePanel.drawTextLayers("" + cost, 6, 100, 1, 0, 1,
				10, 7, 9);

		if (cost > game.teamStates[0].points) {
			stagePanel.clearRegion(6);
		}

		game.statCosts[3] = cost;
		game.statBackup[3] = game.spareStats[1];

		stagePanel.drawRegion(7, 0, 2, 26, 32);

		stagePanel.drawTextLayers(game.context.getString(R.string.Redistribution), 7, 100, 1, 0, 1,
				1, 0, 1);

		stagePanel.drawRegion(8, 2, 10, 26, 32);

		// Button 8 leads to the character ability page, the counterpart of the castle ability
		// button on showUnitDetail.
		stagePanel.drawTextLayers(game.context.getString(R.string.CharacterAbility), 8, 80, 1, 0, 1,
				1, 0, 1);

		stagePanel.drawRegion(9, 10, 12, 26, 32);

		stagePanel.drawTextLayers("×" + game.unitStepAmount, 9, 100, 1, 0, 1,
				1, 0, 1);
	}

	/**
	 * Four-way difficulty choice: a 4-column grid with ids 1-4. Sets menuMode 3, the same as the
	 * three-way version.
	 */
	final void showDifficultyFour(String text) {
		game.menuMode = 3;
		this.menuPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth * 7 / 8, game.screenWidth * 3 / 4, 4, 11,
				game.pixelFont);
		this.menuPanel.createBase();

		menuPanel.allocateRegions(8);
		menuPanel.allocateLayers(8);

		this.menuPanel.setOffset(
				(game.screenWidth - game.screenWidth * 7 / 8) / 2,
				(game.screenHeight - game.screenWidth
						+ game.screenWidth - game.screenWidth * 3 / 4) / 2);

		menuPanel.drawImage("command9", 0, 4, 0, 2);

		menuPanel
				.drawTextCentered(game.context.getString(R.string.menu), 0, 4, 0, 2);

		menuPanel.drawImage("command9", 0, 4, 2, 9);

		menuPanel.drawTextFit(text, 90, 0, 4, 2, 9);

		menuPanel.drawRegionText(1, 0, 1, 9, 11, game.context.getString(R.string.normal), 80);

		menuPanel.drawRegionText(2, 1, 2, 9, 11, game.context.getString(R.string.hard), 80);

		menuPanel.drawRegionText(3, 2, 3, 9, 11, game.context.getString(R.string.very_hard), 80);

		menuPanel.drawRegionText(4, 3, 4, 9, 11, game.context.getString(R.string.very_very_hard), 80);
	}

	/**
	 * Hit-tests the bottom bar through releaseTile. This checks only initialized, not whether a
	 * dialog is showing.
	 */
	final int hitOverlayButton(float x, float y) {
		if (overlayPanel.initialized) {
			return this.overlayPanel.releaseTile(x, y);
		} else {
			return -2;
		}
	}

	/**
	 * Character management page on a 12x8 grid. Prev and Next (ids 1 and 2) sit on row 0, six
	 * candidates from charaPage (ids 3-8) on rows 1-3, and the six party slots (ids 9-14) on rows
	 * 4-6. Action buttons with ids 15-17 are on rows 6-8. charaPage + 5 must be a valid index in
	 * charaUnlocked and charaIcons.
	 */
	final void showCharacterSelect() {
		this.clearStagePanel();
		this.stagePanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth, game.screenWidth, 12, 8,
				game.pixelFont);
		this.stagePanel.createBase();

		stagePanel.allocateRegions(20);
		stagePanel.allocateLayers(10);
		stagePanel.setOffset(0,
				(game.screenHeight - game.screenWidth) / 2);

		stagePanel.drawPairedBitmapsText(game.loadDrawableByName("command8"),
				game.loadDrawableByName("command11"), 1, 0, 3, 0, 1,
				game.context.getString(R.string.Prev), 60);

		stagePanel.drawPairedBitmapsText(game.loadDrawableByName("command8"),
				game.loadDrawableByName("command11"), 2, 9, 12, 0, 1,
				game.context.getString(R.string.Next), 60);

		this.stagePanel.drawScaledBitmap(game.loadDrawableByName("command9"), 3,
				9, 0, 1);

		this.stagePanel.drawTextCentered(game.context.getString(R.string.allCharacter), 3, 9, 0,
				1);

		stagePanel.drawBitmapRegion(game.loadDrawableByName("command9"), 3, 0,
				2, 1, 3);

		stagePanel.drawBitmapRegion(game.loadDrawableByName("command9"), 4, 2,
				4, 1, 3);

		stagePanel.drawBitmapRegion(game.loadDrawableByName("command9"), 5, 4,
				6, 1, 3);

		stagePanel.drawBitmapRegion(game.loadDrawableByName("command9"), 6, 6,
				8, 1, 3);

		stagePanel.drawBitmapRegion(game.loadDrawableByName("command9"), 7, 8,
				10, 1, 3);

		stagePanel.drawBitmapRegion(game.loadDrawableByName("command9"), 8, 10,
				12, 1, 3);

		// locked characters show icon 36 instead
		this.stagePanel.drawBitmapFit(
				game.charaUnlocked[game.charaPage] ? game.charaIcons[game.charaPage]
						: game.charaIcons[36], 0, 2, 1, 3);
		this.stagePanel
				.drawBitmapFit(
						game.charaUnlocked[game.charaPage + 1] ? game.charaIcons[game.charaPage + 1]
								: game.charaIcons[36], 2, 4, 1, 3);
		this.stagePanel
				.drawBitmapFit(
						game.charaUnlocked[game.charaPage + 2] ? game.charaIcons[game.charaPage + 2]
								: game.charaIcons[36], 4, 6, 1, 3);
		this.stagePanel
				.drawBitmapFit(
						game.charaUnlocked[game.charaPage + 3] ? game.charaIcons[game.charaPage + 3]
								: game.charaIcons[36], 6, 8, 1, 3);
		this.stagePanel
				.drawBitmapFit(
						game.charaUnlocked[game.charaPage + 4] ? game.charaIcons[game.charaPage + 4]
								: game.charaIcons[36], 8, 10, 1, 3);
		this.stagePanel
				.drawBitmapFit(
						game.charaUnlocked[game.charaPage + 5] ? game.charaIcons[game.charaPage + 5]
								: game.charaIcons[36], 10, 12, 1,
						3);

		this.stagePanel.drawScaledBitmap(game.loadDrawableByName("command9"), 0,
				12, 3, 4);

		stagePanel.drawTextFit(game.context.getString(R.string.usingCharacter), 60, 0, 12, 3, 4);

		this.stagePanel.drawBitmapRegion(game.loadDrawableByName("command9"), 9,
				0, 2, 4, 6);

		this.stagePanel.drawBitmapRegion(game.loadDrawableByName("command9"), 10,
				2, 4, 4, 6);

		this.stagePanel.drawBitmapRegion(game.loadDrawableByName("command9"), 11,
				4, 6, 4, 6);

		this.stagePanel.drawBitmapRegion(game.loadDrawableByName("command9"), 12,
				6, 8, 4, 6);

		this.stagePanel.drawBitmapRegion(game.loadDrawableByName("command9"), 13,
				8, 10, 4, 6);

		this.stagePanel.drawBitmapRegion(game.loadDrawableByName("command9"), 14,
				10, 12, 4, 6);

		// Party icons are drawn over the frames with ids 9-14. Slot values index charaIcons
		// directly.
		this.stagePanel.drawBitmapFit(game.charaIcons[game.partyMembers[0][0]],
				0, 2, 4, 6);
		this.stagePanel.drawBitmapFit(game.charaIcons[game.partyMembers[0][1]],
				2, 4, 4, 6);
		this.stagePanel.drawBitmapFit(game.charaIcons[game.partyMembers[0][2]],
				4, 6, 4, 6);
		this.stagePanel.drawBitmapFit(game.charaIcons[game.partyMembers[0][3]],
				6, 8, 4, 6);
		this.stagePanel.drawBitmapFit(game.charaIcons[game.partyMembers[0][4]],
				8, 10, 4, 6);
		this.stagePanel.drawBitmapFit(game.charaIcons[game.partyMembers[0][5]],
				10, 12, 4, 6);

		// selectedUnitSlot 0 means nothing is selected. Values 1-6 pick a candidate on the top row
		// and 7-12 a party slot.
		if (game.selectedUnitSlot > 0) {
			stagePanel.drawPairedBitmapsText(
					game.loadDrawableByName("command8"), game
							.loadDrawableByName("command11"), 15, 0, 4, 6, 8,
					game.context.getString(R.string.cancel), 100);
			stagePanel.drawPairedBitmapsText(
					game.loadDrawableByName("command8"), game
							.loadDrawableByName("command11"), 16, 4, 8, 6, 8,
					game.context.getString(R.string.ability), 100);

			stagePanel.drawPairedBitmapsText(
					game.loadDrawableByName("command8"), game
							.loadDrawableByName("command11"), 17, 8, 12, 6, 8,
					game.context.getString(R.string.exclude), 100);

			// Exclude is offered only for a party slot, so it is cleared when a candidate (1-6) is
			// selected.
			if (game.selectedUnitSlot <= 6) {
				this.stagePanel.clearRegion(17);
			}

			// The selection marker is two columns wide. Slot 3 covers columns 4-6 on rows 1-3.
			// Slot 8 maps to (8-1-6)*2 = 2, so columns 2-4 on rows 4-6, which is the second party
			// slot.
			if (game.selectedUnitSlot <= 6) {
				this.stagePanel.drawScaledBitmap(
						game.loadDrawableByName("select_positon"),
						(game.selectedUnitSlot - 1) * 2, game.selectedUnitSlot * 2, 1, 3);
			} else {
				this.stagePanel.drawScaledBitmap(
						game.loadDrawableByName("select_positon"),
						(game.selectedUnitSlot - 1 - 6) * 2,
						(game.selectedUnitSlot - 6) * 2, 4, 6);
			}
		} else {
			// With nothing selected, the three action buttons are still laid out with their ids
			// and then cleared at once, so none of them is shown.
			stagePanel.drawPairedBitmapsText(
					game.loadDrawableByName("command8"), game
							.loadDrawableByName("command11"), 15, 0, 4, 6, 8,
					game.context.getString(R.string.cancel), 100);
			this.stagePanel.clearRegion(15);
			stagePanel.drawPairedBitmapsText(
					game.loadDrawableByName("command8"), game
							.loadDrawableByName("command11"), 16, 4, 8, 6, 8,
					game.context.getString(R.string.ability), 100);
			this.stagePanel.clearRegion(16);
			stagePanel.drawPairedBitmapsText(
					game.loadDrawableByName("command8"), game
							.loadDrawableByName("command11"), 17, 8, 12, 6, 8,
					game.context.getString(R.string.exclude), 100);
			this.stagePanel.clearRegion(17);
		}
	}

	/**
	 * Five-way difficulty choice: a 5-column grid with ids 1-5 and labels at size 90. Sets
	 * menuMode 4.
	 */
	final void showDifficultyFive(String text) {
		game.menuMode = 4;
		this.menuPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth * 7 / 8, game.screenWidth * 3 / 4, 5, 11,
				game.pixelFont);
		this.menuPanel.createBase();

		menuPanel.allocateRegions(10);
		menuPanel.allocateLayers(10);

		this.menuPanel.setOffset(
				(game.screenWidth - game.screenWidth * 7 / 8) / 2,
				(game.screenHeight - game.screenWidth
						+ game.screenWidth - game.screenWidth * 3 / 4) / 2);

		menuPanel.drawImage("command9", 0, 5, 0, 2);

		menuPanel
				.drawTextCentered(game.context.getString(R.string.menu), 0, 5, 0, 2);

		menuPanel.drawImage("command9", 0, 5, 2, 9);

		menuPanel.drawTextFit(text, 90, 0, 5, 2, 9);

		menuPanel.drawRegionText(1, 0, 1, 9, 11, game.context.getString(R.string.normal), 90);

		menuPanel.drawRegionText(2, 1, 2, 9, 11, game.context.getString(R.string.hard), 90);

		menuPanel.drawRegionText(3, 2, 3, 9, 11, game.context.getString(R.string.very_hard), 90);

		menuPanel.drawRegionText(4, 3, 4, 9, 11, game.context.getString(R.string.very_very_hard), 90);

		menuPanel.drawRegionText(5, 4, 5, 9, 11, game.context.getString(R.string.very_very_very_hard),
				90);

	}

	/**
	 * Options page on a 2x7 grid: six buttons in a two-column layout with ids 1-6. The present
	 * button shows the current energy count.
	 */
	final void showOptionMenu() {
		this.clearStagePanel();
		this.stagePanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth, game.screenWidth, 2, 7, game.pixelFont);
		this.stagePanel.createBase();

		this.stagePanel.allocateRegions(12);
		this.stagePanel.allocateLayers(12);
		stagePanel.setOffset(0,
				(game.screenHeight - game.screenWidth) / 2);

		this.stagePanel.drawScaledBitmap(game.loadDrawableByName("command9"), 0, 2, 0,
				1);

		this.stagePanel.drawTextFit(game.context.getString(R.string.option), 80, 0, 2, 0,
				1);
		
		this.stagePanel.drawRegionText(1, 0, 1, 1, 3, game.context.getString(R.string.save), 50);

		this.stagePanel.drawRegionText(2, 1, 2, 1, 3, game.context.getString(R.string.present) +
				game.energyCount, 50);
		
		// With no energy left, the present button is cleared so it cannot be chosen.
		if(game.energyCount <= 0) {
			 this.stagePanel.clearRegion(2);
		}

		this.stagePanel.drawRegionText(3, 0, 1, 3, 5, game.context.getString(R.string.bgmse), 50);

		this.stagePanel.drawRegionText(4, 1, 2, 3, 5, game.context.getString(R.string.language), 50);

		this.stagePanel.drawRegionText(5, 0, 1, 5, 7, game.context.getString(R.string.al_app), 50);

		this.stagePanel.drawRegionText(6, 1, 2, 5, 7, game.context.getString(R.string.title_back), 50);
	}

	/**
	 * Recycles the dialog's bitmaps before some show methods replace it. Does nothing while
	 * menuPanel is null.
	 */
	private void clearMenuPanel() {
		if (this.menuPanel != null) {
			this.menuPanel.recycleBitmaps();
		}
	}

	/**
	 * Placeholder dialog: 1x1 and invisible, so drawPanels skips it and hitStage and hitOverlay
	 * pass touches through. Sets menuMode 0.
	 */
	final void showBlankMenu() {
		game.menuMode = 0;
		this.clearMenuPanel();
		this.menuPanel = new GridRenderer(game.resources, game.packageName, 1,
				1, 1, 1);
		this.menuPanel.visible = false;
		this.menuPanel.createBase();
	}

	/**
	 * Language choice with the same two-button layout as showYesNo: Japanese is id 1 on the left
	 * and English is id 2 on the right. Sets menuMode 4.
	 */
	final void showLanguageMenu() {
		game.menuMode = 4;
		this.menuPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth * 7 / 8, game.screenWidth * 3 / 4, 10, 11, game.pixelFont);
		this.menuPanel.createBase();

		this.menuPanel.setOffset(
				(game.screenWidth - game.screenWidth * 7 / 8) / 2,
				(game.screenHeight - game.screenWidth
						+ game.screenWidth - game.screenWidth * 3 / 4) / 2);

		menuPanel.allocateRegions(4);
		menuPanel.allocateLayers(4);

		menuPanel.drawImage("command9", 0, 10, 0, 2);

		menuPanel
				.drawTextCentered(game.context.getString(R.string.menu), 0, 10, 0, 2);

		menuPanel.drawImage("command9", 0, 10, 2, 9);

		menuPanel.drawTextCentered(game.context.getString(R.string.PSL), 0, 10, 2, 9);

		menuPanel.drawPairedBitmapsText(
				game.loadDrawableByName("command8"), game
						.loadDrawableByName("command11"), 1, 0, 5, 9, 11,
						"日本語", 40);

		menuPanel.drawPairedBitmapsText(
				game.loadDrawableByName("command8"), game
						.loadDrawableByName("command11"), 2, 5, 10, 9, 11,
						"English", 40);
	}

	/**
	 * Volume dialog on a 3x8 grid. Up and down arrows for BGM (ids 1 and 2) and for sound effects
	 * (ids 3 and 4) sit in column 0, with percentages shown in columns 1-3, and a back button with
	 * id 5. Sets menuMode 3.
	 */
	final void showBgmMenu() {
		game.menuMode = 3;
		this.menuPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth * 7 / 8, game.screenWidth * 3 / 4, 3, 8,
				game.pixelFont);
		this.menuPanel.createBase();

		this.menuPanel.setOffset(
				(game.screenWidth - game.screenWidth * 7 / 8) / 2,
				(game.screenHeight - game.screenWidth
						+ game.screenWidth - game.screenWidth * 3 / 4) / 2);

		menuPanel.allocateRegions(10);
		menuPanel.allocateLayers(10);

		// The arrow images are looked up by resource name and decoded on every call, then layered
		// onto the arrow buttons.
		int id = game.resources.getIdentifier("arrow_up", "drawable", game.packageName);
		Bitmap up = BitmapFactory.decodeResource(game.resources, id);

		id = game.resources.getIdentifier("arrow_down", "drawable", game.packageName);
		Bitmap down = BitmapFactory.decodeResource(game.resources, id);

		menuPanel.drawImage("command9", 0, 3, 0, 1);
		menuPanel.drawTextCentered(game.context.getString(R.string.bgm), 0, 3, 0, 1);

		// The BGM up arrow is on row 1 and the down arrow on row 2. The sound effect pair repeats
		// this on rows 4 and 5.
		menuPanel.drawRegion(1, 0, 1, 1, 2);
		menuPanel.applyBitmapLayers(up, 1, 40);
		menuPanel.drawRegion(2, 0, 1, 2, 3);
		menuPanel.applyBitmapLayers(down, 2, 40);

		menuPanel.drawImage("command9", 1, 3, 1, 3);
		menuPanel.drawTextCentered(game.bgmVolume + "%", 1, 3, 1, 3);

		menuPanel.drawImage("command9", 0, 3, 3, 4);
		menuPanel.drawTextCentered(game.context.getString(R.string.se), 0, 3, 3, 4);

		menuPanel.drawRegion(3, 0, 1, 4, 5);
		menuPanel.applyBitmapLayers(up, 3, 40);
		menuPanel.drawRegion(4, 0, 1, 5, 6);
		menuPanel.applyBitmapLayers(down, 4, 40);

		menuPanel.drawImage("command9", 1, 3, 4, 6);
		menuPanel.drawTextCentered(game.sfxLevel + "%", 1, 3, 4, 6);

		menuPanel.drawRegionText(5, 0, 3, 6, 8, game.context.getString(R.string.back), 60);
	}

	/**
	 * Load dialog on a 3x22 grid: six save slots in two rows of three (ids 1-6) and a full-width
	 * back button (id 7). Sets menuMode 1; showStartMenu uses the same layout with mode 2.
	 */
	final void showLoadMenu() {
		game.menuMode = 1;
		this.menuPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth * 7 / 8, game.screenWidth * 3 / 4, 3, 22,
				game.pixelFont);
		this.menuPanel.createBase();

		menuPanel.allocateRegions(14);
		menuPanel.allocateLayers(14);

		this.menuPanel.setOffset(
				(game.screenWidth - game.screenWidth * 7 / 8) / 2,
				(game.screenHeight - game.screenWidth
						+ game.screenWidth - game.screenWidth * 3 / 4) / 2);

		menuPanel.drawImage("command9", 0, 3, 0, 4);
		menuPanel.drawTextCentered(game.context.getString(R.string.load), 0, 3, 0, 4);

		menuPanel.drawRegionText(1, 0, 1, 4, 11, game.context.getString(R.string.data, 1),
				40);
		menuPanel.drawRegionText(2, 1, 2, 4, 11, game.context.getString(R.string.data, 2),
				40);
		menuPanel.drawRegionText(3, 2, 3, 4, 11, game.context.getString(R.string.data, 3),
				40);
		
		menuPanel.drawRegionText(4, 0, 1, 11, 18, game.context.getString(R.string.data, 4),
				40);
		menuPanel.drawRegionText(5, 1, 2, 11, 18, game.context.getString(R.string.data, 5),
				40);
		menuPanel.drawRegionText(6, 2, 3, 11, 18, game.context.getString(R.string.data, 6),
				40);

		menuPanel.drawRegionText(7, 0, 3, 18, 22, game.context.getString(R.string.back), 40);
	}

	/**
	 * Same slot layout as showLoadMenu, with the start title and menuMode 2, so the chosen slot id
	 * is handled as a new start.
	 */
	final void showStartMenu() {
		game.menuMode = 2;
		this.menuPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth * 7 / 8, game.screenWidth * 3 / 4, 3, 22,
				game.pixelFont);
		this.menuPanel.createBase();

		menuPanel.allocateRegions(14);
		menuPanel.allocateLayers(14);

		this.menuPanel.setOffset(
				(game.screenWidth - game.screenWidth * 7 / 8) / 2,
				(game.screenHeight - game.screenWidth
						+ game.screenWidth - game.screenWidth * 3 / 4) / 2);

		menuPanel.drawImage("command9", 0, 3, 0, 4);
		menuPanel.drawTextCentered(game.context.getString(R.string.start), 0, 3, 0, 4);

		menuPanel.drawRegionText(1, 0, 1, 4, 11, game.context.getString(R.string.data, 1),
				40);
		menuPanel.drawRegionText(2, 1, 2, 4, 11, game.context.getString(R.string.data, 2),
				40);
		menuPanel.drawRegionText(3, 2, 3, 4, 11, game.context.getString(R.string.data, 3),
				40);
		
		menuPanel.drawRegionText(4, 0, 1, 11, 18, game.context.getString(R.string.data, 4),
				40);
		menuPanel.drawRegionText(5, 1, 2, 11, 18, game.context.getString(R.string.data, 5),
				40);
		menuPanel.drawRegionText(6, 2, 3, 11, 18, game.context.getString(R.string.data, 6),
				40);

		menuPanel.drawRegionText(7, 0, 3, 18, 22, game.context.getString(R.string.back), 40);
	}

	/**
	 * Present dialog on a 5x33 grid with a back button (id 1) at the bottom. Fifteen treasure
	 * boxes form three rows of five.
	 */
	final void showPresentMenu() {
		game.menuMode = 2;
		this.menuPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth * 7 / 8, game.screenWidth * 3 / 4, 5, 33,
				game.pixelFont);
		this.menuPanel.createBase();

		menuPanel.allocateRegions(34);
		menuPanel.allocateLayers(34);

		this.menuPanel.setOffset(
				(game.screenWidth - game.screenWidth * 7 / 8) / 2,
				(game.screenHeight - game.screenWidth
						+ game.screenWidth - game.screenWidth * 3 / 4) / 2);

		int id = game.resources.getIdentifier("treasure1", "drawable", game.packageName);
		Bitmap treasure = BitmapFactory.decodeResource(game.resources, id);

		menuPanel.drawImage("command9", 0, 5, 0, 6);
		menuPanel.drawTextCentered(game.context.getString(R.string.present), 0, 5, 0, 6);

		menuPanel.drawRegionText(1, 0, 5, 27, 33, game.context.getString(R.string.back), 40);

		// Box ids are i*5 + column + 2, running 2 to 16. Row i spans grid rows i*7+6 to i*7+13:
		// 6-13, 13-20 and 20-27. For i = 1 and column 2 the id is 9, in columns 2-3 and rows
		// 13-20.
		for (int i = 0; i < 3; i++) {
			menuPanel.drawRegion(i * 5 + 1 + 1, 0, 1, i * 7 + 6, i * 7 + 13);
			menuPanel.applyBitmapLayers(treasure, i * 5 + 1 + 1, 40);
			menuPanel.drawRegion(i * 5 + 2 + 1, 1, 2, i * 7 + 6, i * 7 + 13);
			menuPanel.applyBitmapLayers(treasure, i * 5 + 2 + 1, 40);
			menuPanel.drawRegion(i * 5 + 3 + 1, 2, 3, i * 7 + 6, i * 7 + 13);
			menuPanel.applyBitmapLayers(treasure, i * 5 + 3 + 1, 40);
			menuPanel.drawRegion(i * 5 + 4 + 1, 3, 4, i * 7 + 6, i * 7 + 13);
			menuPanel.applyBitmapLayers(treasure, i * 5 + 4 + 1, 40);
			menuPanel.drawRegion(i * 5 + 5 + 1, 4, 5, i * 7 + 6, i * 7 + 13);
			menuPanel.applyBitmapLayers(treasure, i * 5 + 5 + 1, 40);
		}
	}

	/**
	 * Result view of the present boxes, with the same grid and box ids as showPresentMenu, a
	 * different image, a decide button (id 1) and menuMode 7. The contents of each box are drawn
	 * from game.treasures[k], where k = i*5 + j matches box id k + 2.
	 */
	final void showDecideMenu() {
		game.menuMode = 7;
		this.menuPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth * 7 / 8, game.screenWidth * 3 / 4, 5, 33,
				game.pixelFont);
		this.menuPanel.createBase();

		menuPanel.allocateRegions(34);
		menuPanel.allocateLayers(34);

		this.menuPanel.setOffset(
				(game.screenWidth - game.screenWidth * 7 / 8) / 2,
				(game.screenHeight - game.screenWidth
						+ game.screenWidth - game.screenWidth * 3 / 4) / 2);

		int id = game.resources.getIdentifier("treasure2", "drawable", game.packageName);
		Bitmap treasure = BitmapFactory.decodeResource(game.resources, id);

		menuPanel.drawImage("command9", 0, 5, 0, 6);
		menuPanel.drawTextCentered(game.context.getString(R.string.present), 0, 5, 0, 6);

		menuPanel.drawRegionText(1, 0, 5, 27, 33, game.context.getString(R.string.decide), 40);

		for (int i = 0; i < 3; i++) {
			menuPanel.drawRegion(i * 5 + 1 + 1, 0, 1, i * 7 + 6, i * 7 + 13);
			menuPanel.applyBitmapLayers(treasure, i * 5 + 1 + 1, 40);
			menuPanel.drawRegion(i * 5 + 2 + 1, 1, 2, i * 7 + 6, i * 7 + 13);
			menuPanel.applyBitmapLayers(treasure, i * 5 + 2 + 1, 40);
			menuPanel.drawRegion(i * 5 + 3 + 1, 2, 3, i * 7 + 6, i * 7 + 13);
			menuPanel.applyBitmapLayers(treasure, i * 5 + 3 + 1, 40);
			menuPanel.drawRegion(i * 5 + 4 + 1, 3, 4, i * 7 + 6, i * 7 + 13);
			menuPanel.applyBitmapLayers(treasure, i * 5 + 4 + 1, 40);
			menuPanel.drawRegion(i * 5 + 5 + 1, 4, 5, i * 7 + 6, i * 7 + 13);
			menuPanel.applyBitmapLayers(treasure, i * 5 + 5 + 1, 40);
		}

		// plusSigns is declared outside the loops, so a box whose grade is outside 0-4 reuses the
		// previous box's string, which is empty before the first graded box.
		String plusSigns = "";
		Bitmap icon;

		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 5; j++) {
				// Entry [0] selects the kind. When it is 0, [1] is the icon index. Otherwise [2]
				// is the icon and [1] is a grade shown as grade + 1 plus signs, so a grade of 2
				// shows "+++".
				if (game.treasures[i * 5 + j][0] == 0) {
					icon = game.charaIcons[game.treasures[i * 5 + j][1]];
					menuPanel.drawBitmapLayered(icon, i * 5 + j + 2, 100, 3, 1,
							2, 2, 0, 1, 100);
				} else {
					icon = game.charaIcons[game.treasures[i * 5 + j][2]];

					menuPanel.drawBitmapLayered(icon, i * 5 + j + 2, 100, 6, 1,
							3, 2, 0, 1, 100);
					
					if (game.treasures[i * 5 + j][1] == 0) {
						plusSigns = "+";
					} else if (game.treasures[i * 5 + j][1] == 1) {
						plusSigns = "++";
					} else if (game.treasures[i * 5 + j][1] == 2) {
						plusSigns = "+++";
					} else if (game.treasures[i * 5 + j][1] == 3) {
						plusSigns = "++++";
					} else if (game.treasures[i * 5 + j][1] == 4) {
						plusSigns = "+++++";
					}
					menuPanel.drawTextLayers(plusSigns, i * 5 + j + 2, 100, 6, 3, 5, 2, 0, 1);
				}
			}
		}
	}

	/**
	 * Info dialog on a 10x22 grid with two text and icon panels: ids 1 and 2 use icons 34 and 35.
	 * A back button with id 3 sits on rows 18-22. Sets menuMode 5.
	 */
	final void showMazeMenu() {
		game.menuMode = 5;
		this.menuPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth * 7 / 8, game.screenWidth * 3 / 4, 10, 22,
				game.pixelFont);
		this.menuPanel.createBase();

		menuPanel.allocateRegions(6);
		menuPanel.allocateLayers(6);

		this.menuPanel.setOffset(
				(game.screenWidth - game.screenWidth * 7 / 8) / 2,
				(game.screenHeight - game.screenWidth
						+ game.screenWidth - game.screenWidth * 3 / 4) / 2);

		menuPanel.drawImage("command9", 0, 10, 0, 4);
		menuPanel.drawTextCentered(game.context.getString(R.string.menu), 0, 10, 0, 4);

		// The button carries empty text, and its label, icon and second text are layered onto id 1
		// separately afterwards.
		menuPanel.drawRegionText(1, 0, 10, 4, 11, "",
				100);
		
		menuPanel.drawTextLayers(game.context.getString(R.string.getMazeF), 1, 100, 1, 0, 1, 5, 0, 3);
		
		menuPanel.drawBitmapLayered(game.charaIcons[34], 1, 100, 10, 3, 4, 6, 2, 5, 255);

		menuPanel.drawTextLayers(game.context.getString(R.string.getMazeS), 1, 100, 10, 4, 9, 5, 3, 5);

		menuPanel.drawRegionText(2, 0, 10, 11, 18,"",
				100);
		
		menuPanel.drawTextLayers(game.context.getString(R.string.getIceF), 2, 100, 1, 0, 1, 5, 0, 3);
		
		menuPanel.drawBitmapLayered(game.charaIcons[35], 2, 100, 10, 3, 4, 6, 2, 5, 255);

		menuPanel.drawTextLayers(game.context.getString(R.string.getIceS), 2, 100, 10, 4, 9, 5, 3, 5);

		menuPanel.drawPairedBitmapsText(
				game.loadDrawableByName("command8"), game
						.loadDrawableByName("command11"), 3, 0, 10, 18, 22,
				game.context.getString(R.string.back), 40);
	}

	/**
	 * Recycles the bar's bitmaps before it is replaced. Does nothing while overlayPanel is null.
	 */
	private void clearOverlay() {
		if (this.overlayPanel != null) {
			this.overlayPanel.recycleBitmaps();
		}
	}

	/**
	 * Invisible 1x1 placeholder bar, so that drawPanels, dispatchTouch and the overlay hit methods
	 * can run without a real bar.
	 */
	final void hideOverlay() {
		this.clearOverlay();
		this.overlayPanel = new GridRenderer(game.resources, game.packageName,
				1, 1, 1, 1);
		this.overlayPanel.visible = false;
		this.overlayPanel.createBase();
	}

	/**
	 * Bottom bar with one cell for each party slot (ids 1-6), each showing that slot's icon. Its
	 * height comes from panelHeight, and its offset puts the bottom edge at the bottom of the
	 * screen, so updatePanelHeight must run first.
	 */
	final void showUnitBar() {
		this.clearOverlay();
		this.overlayPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth, panelHeight, 6, 1);
		this.overlayPanel.createBase();

		this.overlayPanel.createOverlay();

		this.overlayPanel.setOffset(0, game.screenHeight - panelHeight);
		this.overlayPanel.drawImage("command", 0, 6, 0, 1);

		this.overlayPanel.drawBitmapAt(game.charaIcons[game.partyMembers[0][0]],
				1, 0, 1, 0, 1);
		this.overlayPanel.drawBitmapAt(game.charaIcons[game.partyMembers[0][1]],
				2, 1, 2, 0, 1);
		this.overlayPanel.drawBitmapAt(game.charaIcons[game.partyMembers[0][2]],
				3, 2, 3, 0, 1);
		this.overlayPanel.drawBitmapAt(game.charaIcons[game.partyMembers[0][3]],
				4, 3, 4, 0, 1);
		this.overlayPanel.drawBitmapAt(game.charaIcons[game.partyMembers[0][4]],
				5, 4, 5, 0, 1);
		this.overlayPanel.drawBitmapAt(game.charaIcons[game.partyMembers[0][5]],
				6, 5, 6, 0, 1);

	}

	/**
	 * Bottom bar with four command buttons: battle, power up, change and option, with ids 1-4. It
	 * uses panelHeight in the same way as showUnitBar.
	 */
	final void showCommandBar() {
		this.clearOverlay();
		this.overlayPanel = new GridRenderer(game.resources, game.packageName,
				game.screenWidth, panelHeight, 4, 1, game.pixelFont);
		this.overlayPanel.createBase();

		this.overlayPanel.setOffset(0, game.screenHeight - panelHeight);

		this.overlayPanel.drawScaledBitmap(
				game.loadDrawableByName("command12"), 0, 4, 0, 1);

		// Each command gets a filled cell with its id, and the label is then fitted into the same
		// cell.
		overlayPanel.fillRegion(1, 0, 1, 0, 1);

		overlayPanel.drawTextFit(game.context.getString(R.string.Battle), 70, 0, 1, 0, 1);

		overlayPanel.fillRegion(2, 1, 2, 0, 1);

		overlayPanel.drawTextFit(game.context.getString(R.string.PowerUp), 70, 1, 2, 0, 1);

		overlayPanel.fillRegion(3, 2, 3, 0, 1);

		overlayPanel.drawTextFit(game.context.getString(R.string.Change), 70, 2, 3, 0, 1);

		overlayPanel.fillRegion(4, 3, 4, 0, 1);

		overlayPanel.drawTextFit(game.context.getString(R.string.Option), 70, 3, 4, 0, 1);
	}

}
