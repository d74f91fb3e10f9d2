/*
 * Draws a tiled screen area into an offscreen base bitmap and maps its grid cells to region IDs so
 * that touches can be resolved. createBase must run first. allocateRegions must come before
 * allocateLayers, which sizes the per-region layer table from the region count. createOverlay
 * enables the highlight. Each region can own two prerendered layer bitmaps, slot 1 shown at rest
 * and slot 0 while pressed, and update copies the right one into the base when the touch state
 * changes. Touch input flows through selectTileAt, then hoverTile, then releaseTile, while
 * drawFrame runs update and then render once per frame.
 */
package rts.PixelArtWars;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;

public class GridRenderer
{
	Resources res;
	String packName;
	Bitmap baseBitmap;
	Canvas baseCanvas;
	
	Bitmap overlayBitmap;
	Canvas overlayCanvas;
	
	Bitmap[] layerBitmaps;
	Canvas[] layerCanvases;
	
	int offsetX = 0;
	int offsetY = 0;
	
	int cursorX = 0;
	int cursorY = 0;

	/**
	 * render changes its color alpha and the text methods change its size and alignment, so each
	 * drawing call sees whatever the previous one left.
	 */
	Paint paint;	//Shared paint object

	/**
	 * Region ID per cell, indexed [column][row]. Cells that are never filled stay 0.
	 */
	int[][] tileMap;
	/**
	 * Holds x0, x1, y0 and y1 for each region, in cell units.
	 */
	byte[][] regions;
	/**
	 * Holds two layer indices per region: slot 1 is the resting layer and slot 0 the pressed one.
	 */
	byte[][] layerIds;

	int width;
	int height;
	float cellWidth;
	float cellHeight;
	int tilesX;
	int tilesY;

	boolean initialized = false;
	boolean loaded = false;

	boolean overlayEnabled = false;
	/**
	 * Opacity at which render draws the overlay. updateHighlight ramps it once per frame.
	 */
	int highlightAlpha;
	
	boolean regionsEnabled = false;
	
	int layerCount = 0;
	boolean tilesReady = false;

	//0 none 1 highlighted 2 exited
	byte touchState = 0;
	int selectedTile = 0;
	/**
	 * Set by the touch methods and cleared by update after it redraws the selected region's layer.
	 */
	boolean dirty = false;

	float lastTouchState = 0.0f;
	float lastTextSize = 0.0f;
	boolean visible = true;
	
	Typeface typeface = null;
	
	GridRenderer(Resources res, String packName, int w, int h, int tx, int ty){
		this.res = res;
		this.packName = packName;
		width = w;
		height = h;
		tilesX = tx;
		tilesY = ty;
	}
	
	GridRenderer(Resources res, String packName, int w, int h, int tx, int ty, Typeface tf){
		this.res = res;
		this.packName = packName;
		width = w;
		height = h;
		tilesX = tx;
		tilesY = ty;
		this.typeface = tf;
	}

	/**
	 * Stretches to exactly w by h without keeping the aspect ratio. A 32 by 16 image scaled to 64
	 * by 64 uses ratios 2 and 4.
	 */
	private Bitmap scaleToSize(Bitmap image, float w, float h){
		float ratioX = w / image.getWidth();
		float ratioY = h / image.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(ratioX, ratioY); 
		return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, false);
	}
	
	private void updateHighlight(){
		// While pressed, the alpha climbs 25 per frame from the 50 set on touch (75, 100, 125,
		// 150) and stops there. Otherwise it drops 15 per frame, clamped at 0, and the frame after
		// it reaches 0 the overlay is cleared.
		if(overlayEnabled){
			if(touchState == 1){
				if(highlightAlpha < 150){
					highlightAlpha += 25;
				}	
			}else{
				if(highlightAlpha > 0){
					highlightAlpha -= 15;
					if(highlightAlpha <= 0){
						highlightAlpha = 0;
					}
				}else{
					overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
					highlightAlpha = 0;
				}	
			}
		}
	}

	/**
	 * Returns the region ID under the point, or -1 outside the base area. A hit starts a press
	 * with highlight alpha 50 and moves the cursor to that cell.
	 */
	public int selectTileAt(float x, float y){
		int touchedID = -1;
		if(x >= offsetX && x < offsetX + width){
			if(y >= offsetY && y < offsetY + height){
				// Example: width 400 and 4 columns give cellWidth 100, so a touch 250 px right of
				// offsetX lands in column 2.
				int tx = (int)((x - offsetX) / cellWidth);
				int ty = (int)((y - offsetY) / cellHeight);
				touchedID = tileMap[tx][ty];
				//Select tile, and activate touch action.
				selectedTile = touchedID;
				touchState = 1;
				dirty = true;
				highlightAlpha = 50;
				setCursor(tx,ty);
			}	
		}
		return touchedID;	
	}
	
	public Bitmap loadDrawable(String name){
		int id = res.getIdentifier(name, "drawable", packName);
		return BitmapFactory.decodeResource(res, id);
	}
	
	public void createBase(){
		initialized = true;
		baseBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		baseCanvas = new Canvas(baseBitmap);
		paint = new Paint();
		paint.setTextSize(200);
		paint.setARGB(255,255,255,255);
		if(typeface != null){
			paint.setTypeface(typeface);
		}
		// Cell size can be fractional. Pixel positions elsewhere multiply cell indices by these
		// values.
		cellWidth = (float)width / (float)tilesX;
		cellHeight = (float)height / (float)tilesY;
		tileMap = new int[tilesX][tilesY];
	}

	public void allocateRegions(int number){
		// Coordinates are stored as bytes, so grid positions are expected to fit in a byte.
		regions = new byte[number][4];
		regionsEnabled = true;
	}

	public void setCursor(int x, int y){
		if(overlayEnabled){
			// Clearing the overlay removes the previous cursor. Without an overlay, the position
			// is not recorded.
			overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			cursorX = x;
			cursorY = y;	
		}
	}
	
	public void drawRegion(int rectID, int x0, int x1, int y0, int y1){
		// Records the region, builds both layers with plain backgrounds, and draws the resting
		// slot-1 layer into the base.
		fillRegion(rectID, x0, x1, y0, y1);		
		addLayer(rectID, true);
		addLayer(rectID, false);	
		drawLayer(rectID, true);
	}
	
	public void drawRegionText(int rectID, int x0, int x1, int y0, int y1, String text, int factor){
		fillRegion(rectID, x0, x1, y0, y1);		
		addLayer(rectID, true);
		// Text goes onto each layer right after it is created, so both the pressed and the resting
		// images carry it.
		BitmapRenderer.drawCenteredText(paint, layerBitmaps[layerIds[rectID][1]], text, factor);
		addLayer(rectID, false);
		BitmapRenderer.drawCenteredText(paint, layerBitmaps[layerIds[rectID][0]], text, factor);
		drawLayer(rectID, true);
	}	
	
	public void addLayer(int rectID, boolean clearTile){
		// Layer size spans the region's cells: x0 1 and x1 3 with cellWidth 100 give 200 px. The
		// height gets one extra pixel.
		int bitmapWidth = (int)((regions[rectID][1] - regions[rectID][0]) * cellWidth);
		int bitmapHeight = (int)(((regions[rectID][3] - regions[rectID][2]) * cellHeight) + 1);
		// layerCount must stay below the maxLayers passed to allocateLayers. Indices are stored as
		// bytes in layerIds.
		layerBitmaps[layerCount] = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		layerCanvases[layerCount] = new Canvas(layerBitmaps[layerCount]);
		layerCanvases[layerCount].drawBitmap(BitmapRenderer.createBackground(bitmapWidth, bitmapHeight, clearTile), 0, 0, paint);
		// clearTile true writes slot 1, the resting layer; false writes slot 0, the pressed one.
		layerIds[rectID][clearTile ? 1 : 0] = (byte)layerCount; 
		layerCount++;	
	}

	public void applyBitmapLayers(Bitmap image, int rectID, int alpha){
		// The bitmap returned by BitmapRenderer replaces the stored layer in both slots before the
		// resting one is redrawn.
		layerBitmaps[layerIds[rectID][1]] = BitmapRenderer.overlayCentered(layerBitmaps[layerIds[rectID][1]],image, alpha);
		layerBitmaps[layerIds[rectID][0]] = BitmapRenderer.overlayCentered(layerBitmaps[layerIds[rectID][0]],image, alpha);		
		drawLayer(rectID, true);
	}	
	
	//Draws bitmap fit to rectangular region.
	public void drawScaledBitmap(Bitmap image, int x0, int x1, int y0, int y1){	
		// Stretches the image over cells [x0,x1) by [y0,y1) without keeping its aspect ratio.
		float scaledWidth = (x1 - x0) * cellWidth;
		float scaledHeight = (y1 - y0) * cellHeight;
		image = scaleToSize(image, scaledWidth, scaledHeight);
		baseCanvas.drawBitmap(image, x0 * cellWidth, y0 * cellHeight, paint);
	}
	
	public void drawBitmapRegion(Bitmap image, int rectID, int x0, int x1, int y0, int y1){	
		drawScaledBitmap(image, x0, x1, y0, y1);
		// Unlike drawRegion, no layers are built here. Only the cells and the bounds are recorded.
		fillRegion(rectID, x0, x1, y0, y1);
	}

	public void drawBitmapLayered(
			Bitmap subImage, int rectID,
			int scale, int xIndex, int xLeft, int xRight, 
			int yIndex, int yTop, int yBottom, int alpha)
	{
		layerBitmaps[layerIds[rectID][1]] = BitmapRenderer.drawSubImage(layerBitmaps[layerIds[rectID][1]], subImage, scale, xIndex, xLeft, xRight, yIndex, yTop, yBottom, alpha);
		layerBitmaps[layerIds[rectID][0]] = BitmapRenderer.drawSubImage(layerBitmaps[layerIds[rectID][0]], subImage, scale, xIndex, xLeft, xRight, yIndex, yTop, yBottom, alpha);		
		drawLayer(rectID, true);
	}
	
	public void drawPairedBitmaps(Bitmap imageWithActiveTile, Bitmap imageWithPassiveTile, int rectID, int x0, int x1, int y0, int y1){	
		// The active image becomes resting slot 1 and the passive image pressed slot 0, each
		// stretched to the region size.
		fillRegion(rectID, x0, x1, y0, y1);		
		addBitmapLayer(imageWithActiveTile, rectID, true);
		addBitmapLayer(imageWithPassiveTile, rectID, false);
		drawLayer(rectID, true);
	}

	
	public void drawPairedBitmapsText(Bitmap imageWithActiveTile, Bitmap imageWithPassiveTile, int rectID, int x0, int x1, int y0, int y1, String text, int factor){		
		fillRegion(rectID, x0, x1, y0, y1);		
		addBitmapLayer(imageWithActiveTile, rectID, true);
		BitmapRenderer.drawCenteredText(paint, layerBitmaps[layerIds[rectID][1]], text, factor);

		addBitmapLayer(imageWithPassiveTile, rectID, false);
		BitmapRenderer.drawCenteredText(paint, layerBitmaps[layerIds[rectID][0]], text, factor);
		drawLayer(rectID, true);
	}	
	
	public void addBitmapLayer(Bitmap image, int rectID, boolean clearTile){
		int bitmapWidth = (int)((regions[rectID][1] - regions[rectID][0]) * cellWidth);
		int bitmapHeight = (int)(((regions[rectID][3] - regions[rectID][2]) * cellHeight) + 1);
		layerBitmaps[layerCount] = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		layerCanvases[layerCount] = new Canvas(layerBitmaps[layerCount]);
		// The source is stretched to the layer size, so its aspect ratio is not kept.
		image = scaleToSize(image, bitmapWidth, bitmapHeight);
		layerCanvases[layerCount].drawBitmap(image, 0, 0, paint);
		layerIds[rectID][clearTile ? 1 : 0] = (byte)layerCount; 
		layerCount++;	
	}
	
	public void drawCursor(Canvas canvas){
		if(overlayEnabled){
			Paint cursorPaint = new Paint();
			cursorPaint.setColor(Color.argb(255, 255, 255, 255));
			// With regions, the white rectangle covers the whole selected region. Otherwise it
			// covers the single cell at the cursor. Its visibility depends on the alpha render
			// applies to the overlay.
			if(regionsEnabled){
				overlayCanvas.drawRect(regions[selectedTile][0] * cellWidth, regions[selectedTile][2] * cellHeight,
						regions[selectedTile][1] * cellWidth, regions[selectedTile][3] * cellHeight, cursorPaint);
			}else{
				overlayCanvas.drawRect(cursorX * cellWidth, cursorY * cellHeight,
						(cursorX + 1) * cellWidth, (cursorY + 1) * cellHeight, cursorPaint);			
			}
		}
	}

	public void drawFrame(Canvas c, int fadeAlpha){
		// update runs first so that a state change from touch input shows in the same frame.
		update();	
		render(c, fadeAlpha);
	}
	
	//Draws a drawable resource scaled to a rectangular region.
	public void drawImage(String resName, int x0, int x1, int y0, int y1){
		int id = res.getIdentifier(resName, "drawable", packName);
		Bitmap image = BitmapFactory.decodeResource(res, id);
		float scaledWidth = (x1 - x0) * cellWidth;
		float scaledHeight = (y1 - y0) * cellHeight;
		image = scaleToSize(image, scaledWidth, scaledHeight);
		baseCanvas.drawBitmap(image, x0 * cellWidth, y0 * cellHeight, paint);
	}
	
	/**
	 * Text is measured at size 10, so widthRatio is the size at which the text fills the width.
	 * Example: a 200 px region with text 50 px wide gives 40. A 60 px height caps that at 60, so
	 * the ratio is 40. A factor of 80 (a percentage) then gives size 32.
	 */
	public void drawTextFit(String str, int factor, int x0, int x1, int y0, int y1){
		paint.setTextSize(10);
		float widthRatio = 10 * ((x1 - x0) * cellWidth) / paint.measureText(str);
		float heightRatio = (y1 - y0) * cellHeight;
		float ratio = (widthRatio < heightRatio) ? widthRatio : heightRatio;
		float textSize = ratio * factor / 100.0f;
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		// Horizontal centering multiplies by the cell width cast to int. The baseline drops by a
		// third of the text size to sit the glyphs near the vertical middle.
		baseCanvas.drawText(str, (x0 * cellWidth) + (((x1 - x0) * (int)cellWidth) >> 1), (y0 * cellHeight) + (((y1 - y0) * (int)cellHeight) >> 1) + ((int)textSize / 3), paint);
	}

	public void drawTextLayers(String str, int rectID, int factor, int xIndex, int xLeft, int xRight, int yIndex, int yTop, int yBottom){
		layerBitmaps[layerIds[rectID][1]] = BitmapRenderer.drawTextInCell(paint, layerBitmaps[layerIds[rectID][1]], str, factor, xIndex, xLeft, xRight, yIndex, yTop, yBottom);
		layerBitmaps[layerIds[rectID][0]] = BitmapRenderer.drawTextInCell(paint, layerBitmaps[layerIds[rectID][0]], str, factor, xIndex, xLeft, xRight, yIndex, yTop, yBottom);
		drawLayer(rectID, true);
	}
	
	public void createTextBitmap(String str, int factor, int xIndex, int xLeft, int xRight,
								int yIndex, int yTop, int yBottom, int r, int g, int b)
	{
		// The renderer returns a bitmap that becomes the base, and the canvas is rebuilt so later
		// drawing targets it.
		baseBitmap = BitmapRenderer.drawFittedText(typeface, baseBitmap, str, factor, xIndex, xLeft, xRight, yIndex, yTop, yBottom, r, g, b);
		baseCanvas = new Canvas(baseBitmap);
	}
	
	public int hoverTile(float x, float y){
		int touchedID = -1;	
		// Once the touch has left, further moves are ignored until releaseTile resets the state,
		// and -1 is returned.
		if(touchState != 2){
			
			// A one-pixel inset makes the edge count as outside. Moving onto a different region or
			// outside ends the press with state 2, and dirty is set so that update restores the
			// resting layer.
			if(x >= offsetX + 1 && x < offsetX + width - 1){
				if(y >= offsetY + 1 && y < offsetY + height - 1){
					touchedID = tileMap[(int)((x - offsetX) / cellWidth)][(int)((y - offsetY) / cellHeight)];
					if(selectedTile != touchedID){
						touchState = 2;
						dirty = true;			
					}
				}else{
					touchState = 2;
					dirty = true;
				}
			}else{
				touchState = 2;
				dirty = true;
			}
			
		}
		return touchedID;
	}
	
	//Returns the selected tile if the touch ends on it, otherwise -1.
	public int releaseTile(float x, float y){
		int touchedID = -1;
		if(x >= offsetX && x < offsetX + width && y >= offsetY && y < offsetY + height){
			int releasedID = tileMap[(int)((x - offsetX) / cellWidth)][(int)((y - offsetY) / cellHeight)];
			if(selectedTile == releasedID && touchState == 1){
				touchedID = selectedTile;
			}
		}
		// State is reset and dirty is set on every release, so update redraws the resting layer
		// even when the release happens outside the area.
		touchState = 0;
		dirty = true;
		return touchedID;
	}
	
	public void createOverlay(){
		overlayEnabled = true;
		overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		overlayCanvas = new Canvas(overlayBitmap);
	}
	
	public void allocateLayers(int maxLayers){
		// Reads regions.length, so allocateRegions must have run first. tilesReady then lets
		// update swap layers.
		layerIds = new byte[regions.length][2];
		layerBitmaps = new Bitmap[maxLayers];
		layerCanvases = new Canvas[maxLayers];
		tilesReady = true;
	}
	
	public void setOffset(int originX, int originY){
		offsetX = originX;
		offsetY = originY;
	}
	
	public void fillRegion(int rectID, int x0, int x1, int y0, int y1){
		// Bounds are recorded only when regions exist, but tileMap is always filled for the
		// half-open cell range. Later fills overwrite earlier IDs.
		if(regionsEnabled){
			regions[rectID][0] = (byte)x0;
			regions[rectID][1] = (byte)x1;
			regions[rectID][2] = (byte)y0;
			regions[rectID][3] = (byte)y1;
		}
		for(int x = x0; x < x1; x++){
			for(int y = y0; y < y1; y++){
				tileMap[x][y] = rectID;
			}
		}
	}
	
	public void render(Canvas canvas, int fadeAlpha){
		// The paint's alpha sets the base bitmap's opacity, so fadeAlpha 0 hides it and 255 shows
		// it fully. That color also stays on the shared paint.
		paint.setColor(Color.argb(fadeAlpha, 255, 255, 255));
		canvas.drawBitmap(baseBitmap, offsetX, offsetY, paint);
		
		if(overlayEnabled){
			Paint overlayPaint = new Paint();
			overlayPaint.setColor(Color.argb(highlightAlpha, 255, 255, 255));
			canvas.drawBitmap(overlayBitmap, offsetX, offsetY, overlayPaint);
		}
		lastTouchState = touchState;		
	}
	
	public void drawTextCentered(String str, int x0, int x1, int y0, int y1){
		paint.setTextSize(10);
		float widthRatio = 10 * ((x1 - x0) * cellWidth) / paint.measureText(str);
		float heightRatio = (y1 - y0) * cellHeight;
		float ratio = (widthRatio < heightRatio) ? widthRatio : heightRatio;
		// The size is 62/64 of the fitted ratio, so a ratio of 64 gives 62 px text.
		paint.setTextSize(62.0f * ratio / 64.0f);
		paint.setTextAlign(Paint.Align.CENTER);
		baseCanvas.drawText(str, 
			(x0 * cellWidth) + (((x1 - x0) * (int)cellWidth) >> 1), 
			(y0 * cellHeight) + (((y1 - y0) * (int)cellHeight) >> 1) + ((int)ratio / 3), 
			paint);
		// Records the region's pixel height.
		lastTextSize = heightRatio;
	}
		
	public void drawRightText(String text, int factor, int xIndex, int xLeft, int xRight, int yIndex, 
			int yTop, int yBottom, int r, int g, int b){
		
		baseBitmap = BitmapRenderer.drawRightText(typeface, baseBitmap, text, factor, xIndex, xLeft, xRight, yIndex,	
				yTop, yBottom, r, g, b);
		baseCanvas = new Canvas(baseBitmap);		
	}
	
	public void drawBitmapFit(Bitmap image, int x0, int x1, int y0, int y1){	
		int w = (int)((x1 - x0) * cellWidth);
		int h = (int)((y1 - y0) * cellHeight);
		
		// Comparing cross products tells whether the image is proportionally wider than the
		// region. Example: a 200 by 100 region and a 400 by 100 image give 40000 > 20000, so the
		// width is fitted, the height becomes 50, and the image sits 25 px down.
		if(image.getWidth() * h > image.getHeight() * w){
			int scaledHeight = image.getHeight() * w / image.getWidth();
			Bitmap scaledBitmap = scaleToSize(image, w, scaledHeight);
			baseCanvas.drawBitmap(scaledBitmap, 
					(x0 * cellWidth),
					(y0 * cellHeight) + (h >> 1) - (scaledBitmap.getHeight() >> 1),
					paint);
		}else{
			// Otherwise the height is fitted and the image is centered horizontally.
			int scaledWidth = image.getWidth() * h / image.getHeight();
			Bitmap scaledBitmap = scaleToSize(image, scaledWidth, h);
			baseCanvas.drawBitmap(scaledBitmap, 
					(x0 * cellWidth)+ (w >> 1) - (scaledBitmap.getWidth() >> 1),
					(y0 * cellHeight),
					paint);
		}
	}
	
	public void drawBitmapAt(Bitmap image, int rectID, int x0, int x1, int y0, int y1){	
		drawBitmapFit(image, x0, x1, y0, y1);
		fillRegion(rectID, x0, x1, y0, y1);		
	}
	
	public void drawLayer(int rectID, boolean clearTile){		
		// The layer is drawn with its top-left corner at the region's first cell.
		byte layerId = layerIds[rectID][clearTile ? 1 : 0];	
		baseCanvas.drawBitmap(layerBitmaps[layerId],
				regions[rectID][0] * cellWidth, regions[rectID][2] * cellHeight, paint);
	}
	
	public void recycleBitmaps(){

		// Each bitmap is recycled and its field set to null. Only layer slots below layerCount are
		// visited.
		if(baseBitmap != null){
			baseBitmap.recycle();
			baseBitmap = null;		
		}

		if(overlayBitmap != null){
			overlayBitmap.recycle();
			overlayBitmap = null;
		}
		
		for(int i = 0; i< layerCount; i++){
			if(layerBitmaps[i] != null){
				layerBitmaps[i].recycle();
				layerBitmaps[i] = null;
			}
		}
		
	}
	
	public void clearRegion(int rectID){
		// Tiles go to 0 first so the region stops answering touches, then both layers are darkened
		// and the resting one is redrawn.
		clearTiles(rectID);
		fadeRegion(rectID);
	}
	
	public void update(){
		
		// Region 0 is never swapped, and neither is any region whose slot-0 layer index is 0. A
		// pressed region shows slot 0, and any other state restores slot 1. The highlight still
		// fades every frame.
		if(tilesReady && dirty && selectedTile > 0){
			if(layerIds[selectedTile][0] > 0){
				if(touchState == 1){
					drawLayer(selectedTile, false);
				}else{
					drawLayer(selectedTile, true);
				}
			}
			dirty = false;
		}
		updateHighlight();
	}
	
	//Erase the tiles of one region
	public void clearTiles(int rectID){
		// Reads the stored bounds, so the region must have been recorded by fillRegion while
		// regions were enabled.
		for(int x = regions[rectID][0]; x < regions[rectID][1]; x++){
			for(int y = regions[rectID][2]; y < regions[rectID][3]; y++){
				tileMap[x][y] = 0;
			}
		}
	}
	
	public void fadeRegion(int rectID){
		// Both layers receive a black tint at alpha 150 from BitmapRenderer.
		layerBitmaps[layerIds[rectID][1]]
				= BitmapRenderer.tintBitmap(layerBitmaps[layerIds[rectID][1]], 150, 0, 0, 0);
		layerBitmaps[layerIds[rectID][0]]
				= BitmapRenderer.tintBitmap(layerBitmaps[layerIds[rectID][0]], 150, 0, 0, 0);
		drawLayer(rectID, true);
	}
	
}
