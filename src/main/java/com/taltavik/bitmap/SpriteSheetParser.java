/*
 * Reads `<name>.sprites` as text, loads `<name>.png`, and cuts one Bitmap region for each `<spr`
 * tag found, keeping the trim offset and the untrimmed size of each sprite. The text is parsed by
 * plain substring searches, each continuing from the previous match, so the attributes are
 * expected in the order name, x, y, w, h, fx, fy, fw, fh. loadRegions keeps only the cropped
 * bitmaps, in file order.
 */
package com.taltavik.bitmap;

public class SpriteSheetParser
{
	/**
	 * Cropped image; its path gets "/" plus the sprite's name appended.
	 */
	public Bitmap region;

	/**
	 * Offset and size read from the fx, fy, fw and fh attributes.
	 */
	public int offsetX;
	public int offsetY;
	public int originalWidth;
	public int originalHeight;

	public static SpriteSheetParser[] parseSprites(String spritesheetFile)
	{
		if (spritesheetFile.endsWith("/"))
			spritesheetFile = spritesheetFile.substring(0, spritesheetFile.length() - 1);

		// load spritesheet into string
		String spriteSheetData = FileUtil.readText(spritesheetFile + ".sprites");
		int index = 0;
		int spriteCount = 0;
		// The count starts searching at offset 1, so a `<spr` at the very first character is not
		// counted.
		while ((index = spriteSheetData.indexOf("<spr", index + 1)) != -1)
		{
			spriteCount++;
		}
		SpriteSheetParser[] sprites = new SpriteSheetParser[spriteCount];

		// parse
		index = 0;
		Bitmap spritesheet = new Bitmap(spritesheetFile + ".png");
		for (int i = 0; i < sprites.length; i++)
		{
			sprites[i] = new SpriteSheetParser();

			// name
			int start = spriteSheetData.indexOf("<spr", index);
			// Adding 6 skips past `name="`; the value runs to the next quote.
			start = spriteSheetData.indexOf("name=\"", start) + 6;
			int end = spriteSheetData.indexOf("\"", start);
			String spriteName = spriteSheetData.substring(start, end);

			// x
			start = spriteSheetData.indexOf("x=\"", start) + 3;
			end = spriteSheetData.indexOf("\"", start);
			// Because each search starts where the last one ended, the x search follows name, the
			// y search follows x, and so on; attributes out of this order would be read from the
			// wrong place.
			int x = Integer.parseInt(spriteSheetData.substring(start, end));

			// y
			start = spriteSheetData.indexOf("y=\"", start) + 3;
			end = spriteSheetData.indexOf("\"", start);
			int y = Integer.parseInt(spriteSheetData.substring(start, end));

			// w
			start = spriteSheetData.indexOf("w=\"", start) + 3;
			end = spriteSheetData.indexOf("\"", start);
			int width = Integer.parseInt(spriteSheetData.substring(start, end));

			// h
			start = spriteSheetData.indexOf("h=\"", start) + 3;
			end = spriteSheetData.indexOf("\"", start);
			int height = Integer.parseInt(spriteSheetData.substring(start, end));

			// fx
			start = spriteSheetData.indexOf("fx=\"", start) + 4;
			end = spriteSheetData.indexOf("\"", start);
			sprites[i].offsetX = Integer.parseInt(spriteSheetData.substring(start, end));

			// fy
			start = spriteSheetData.indexOf("fy=\"", start) + 4;
			end = spriteSheetData.indexOf("\"", start);
			sprites[i].offsetY = Integer.parseInt(spriteSheetData.substring(start, end));

			// fw
			start = spriteSheetData.indexOf("fw=\"", start) + 4;
			end = spriteSheetData.indexOf("\"", start);
			sprites[i].originalWidth = Integer.parseInt(spriteSheetData.substring(start, end));

			// fh
			start = spriteSheetData.indexOf("fh=\"", start) + 4;
			end = spriteSheetData.indexOf("\"", start);
			sprites[i].originalHeight = Integer.parseInt(spriteSheetData.substring(start, end));

			// crop bitmap
			sprites[i].region = Bitmap.subBitmap(spritesheet, x, y, width, height);
			sprites[i].region.path += "/" + spriteName;

			// The next sprite is searched for from the end of this sprite's fh value.
			index = spriteSheetData.indexOf("<spr", end);
		}

		// return
		return sprites;
	}

	/**
	 * Parses the sheet and returns only the region bitmaps, in the order the tags appear.
	 */
	public static Bitmap[] loadRegions(String rootPath)
	{
		SpriteSheetParser[] spritesheet = parseSprites(rootPath);

		Bitmap[] bitmaps = new Bitmap[spritesheet.length];
		for (int i = 0; i < bitmaps.length; i++)
		{
			bitmaps[i] = spritesheet[i].region;
		}

		return bitmaps;
	}
}
