/*
 * Keeps one panel at a time in static fields, so opening a panel replaces the one before and every
 * caller shares it. openList or openImage fill the state, setItem and setText change it,
 * moveSelection scrolls the rows to SaveStore.selection, and paint draws it until close. The
 * selected row lives in SaveStore, not here.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The panel the screens show: a title, then either rows with the selected row
 * (SaveStore.selection) highlighted, or an image over wrapped text in which the two
 * characters \n break a line. A style of 1 paints its own background, 0 leaves
 * it to what GameMIDlet.drawWorld paints behind a screen.
 */
public final class MenuList {
	private static final int BACKGROUND = 0x1A2A4A;
	private static final int HIGHLIGHT = 0xA06020;
	private static Font font = Font.getDefaultFont();
	private static boolean open;
	private static String title;
	private static String[] items;
	private static Image image;
	private static String text;
	/**
	 * firstRow is the index of the top row drawn; rows above it are scrolled out.
	 */
	private static int style, left, top, width, height, firstRow;

	public static final void setFont(Font font) {
		MenuList.font = font;
	}

	public static final void openList(int count, Image icon, String label, int kind, int x, int y, int w, int h, String body) {
		// openImage sets items to null, so the row array is allocated only after it.
		openImage(icon, label, kind, x, y, w, h, body);
		items = new String[count];
	}

	public static final void openImage(Image icon, String label, int kind, int x, int y, int w, int h, String body) {
		image = icon;
		title = label;
		style = kind;
		left = x;
		top = y;
		// -1 stands for the full screen in either dimension.
		width = w == -1 ? GameMIDlet.screenWidth : w;
		height = h == -1 ? GameMIDlet.screenHeight : h;
		text = body;
		items = null;
		firstRow = 0;
		open = true;
	}

	public static final void setItem(int index, Image icon, String label, int flags) {
		items[index] = label;
	}

	public static final void setText(String body) {
		text = body;
	}

	/** Keeps the selected row in view after SaveStore.selection has moved. */
	public static final void moveSelection(int delta) {
		// Estimates the visible rows from the height left under the title. For example, a height
		// of 208 and a 16-pixel font give (208 - 32 - 12) / 20 = 8 rows; then selection 10 from
		// firstRow 0 makes the top row 3. The count is at least 1, so a short panel still scrolls.
		int rows = Math.max(1, (height - 2 * font.getHeight() - 12) / (font.getHeight() + 4));
		if (SaveStore.selection < firstRow)
			firstRow = SaveStore.selection;
		else if (SaveStore.selection >= firstRow + rows)
			firstRow = SaveStore.selection - rows + 1;
	}

	public static final void close() {
		open = false;
		items = null;
		image = null;
	}

	public static final void paint(Graphics g) {
		if (!open)
			return;
		if (style != 0) {
			g.setColor(BACKGROUND);
			g.fillRect(left, top, width, height);
		}
		int line = font.getHeight() + 4;
		// Rows and text start one row height plus 8 pixels below the top, under the title.
		int y = top + line + 8;
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.drawString(title, left + width / 2, top + 4, Graphics.TOP | Graphics.HCENTER);
		if (items != null) {
			// Rows stop before one would cross the panel's bottom edge.
			for (int i = firstRow; i < items.length && y + line <= top + height; i++, y += line) {
				if (i == SaveStore.selection) {
					g.setColor(HIGHLIGHT);
					g.fillRect(left + 4, y, width - 8, line);
				}
				g.setColor(0xFFFFFF);
				g.drawString(items[i], left + width / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
			}
			return;
		}
		if (image != null) {
			g.drawImage(image, left + width / 2, y, Graphics.TOP | Graphics.HCENTER);
			y += image.getHeight() + 4;
		}
		String rest = text == null ? "" : text;
		while (rest.length() > 0) {
			// The separator is the two characters backslash and n, not a newline character.
			int end = rest.indexOf("\\n");
			String paragraph = end < 0 ? rest : rest.substring(0, end);
			rest = end < 0 ? "" : rest.substring(end + 2);
			do {
				int fit = paragraph.length();
				// While the line is too wide, cuts back to the last space before the cut, or drops
				// one character when no usable space is left. fit never falls below 1, so each
				// pass draws at least one character and the loop ends.
				while (fit > 1 && font.stringWidth(paragraph.substring(0, fit)) > width - 8) {
					int space = paragraph.lastIndexOf(' ', fit - 1);
					fit = space > 0 ? space : fit - 1;
				}
				g.drawString(paragraph.substring(0, fit), left + 4, y, Graphics.TOP | Graphics.LEFT);
				y += font.getHeight();
				// trim drops the space left at the start of the next line.
				paragraph = paragraph.substring(fit).trim();
			} while (paragraph.length() > 0);
		}
	}
}
