package com.zentevo.services.plc.plcprograms.ui;

import com.zentevo.services.plc.plcprograms.constants.Constants;
import com.zentevo.services.plc.plcprograms.FBComputer;
import com.zentevo.services.plc.plcprograms.variables.Variable;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.LineMetrics;
import java.util.Vector;

/**
 * Classe utilitaire pour les classes de l'interface.
 * Comport les outils de paint
 *
 */
public class CellViewUtils {

	public final static double ONE_HALF = 1d / 2d;
	public final static double ONE_THIRD = 1d / 3d;
	public final static double TWO_THIRD = 2d / 3d;
	public final static double FOURTH = 1d / 4d;
	public final static double FIFTH = 1d / 5d;
	public final static double TENTH = 1d / 10d;

	// TEXT ALIGNMENT
	public final static int ALIGN_LEFT = 0;
	public final static int ALIGN_CENTER = 1;
	public final static int ALIGN_RIGHT = 2;


	public final static double SFC_FONT_SIZE_COEFF = 0.36d;
	public final static double LADDER_FONT_SIZE_COEFF = 0.65d;
	public final static double FBD_FONT_SIZE_COEFF = 0.6d;

	/**
	 * Mode 0 is ladder, 1 FBD and 2 SFC. Any other value falls back to the ladder coefficient.
	 */
	public static double getFontSizeCoeff(int mode) {
		switch(mode) {
		case Constants.CODE_MODE_LADDER: return LADDER_FONT_SIZE_COEFF;
		case Constants.CODE_MODE_FBD: return FBD_FONT_SIZE_COEFF;
		case Constants.CODE_MODE_SFC: return SFC_FONT_SIZE_COEFF;
		default: return LADDER_FONT_SIZE_COEFF;
		}
	}

	/**
	 * Example: margin 40 gives 2 * (10 - 2) = 16. A margin of 8 gives 0, and a smaller margin
	 * gives a negative size.
	 */
	private static int getFontSize(int margin) {
		return (int) (2d * (FOURTH * margin - 2d));
	}

	public static int getFontSize(int margin, int mode) {
		// FBD skips the coefficient and uses integer division, so margin 45 gives 4. Ladder with
		// margin 40 gives (int) (16 * 0.65) = 10.
		if(mode == 1) {
			return margin / 10;
		}
		return (int) (getFontSize(margin) * getFontSizeCoeff(mode));
	}


	//*******************************************************************************
	//**************** BASIC PAINTING the critical part ******************************
	//*******************************************************************************

	/**
	 * Dessine un cercle de type boolean d'un diametre donn\E9.
	 * @param xcoord
	 * @param ycoord
	 * @param ladder_hsize
	 * @param g
	 */
	public static void paintCircle(double xcoord, double ycoord, int ladder_hsize, Color toFill, Graphics g) {
		paintCircle((int)xcoord, (int)ycoord, ladder_hsize, toFill, g);
	}

	/**
	 * The size is used as both width and height of the bounding box, so it acts as a diameter. The
	 * coordinates are the top-left corner of that box, not the centre. The fill goes first so the
	 * outline stays on top, and the caller's colour is put back.
	 */
	public static void paintCircle(int xcoord, int ycoord, int ladder_hsize, Color toFill, Graphics g) {
		int iRadius = ladder_hsize;
		if(toFill != null) {
			Color curColor = g.getColor();
			g.setColor(toFill);
			g.fillArc(xcoord, ycoord, iRadius, iRadius, 0, 360);
			g.setColor(curColor);
		}
		g.drawArc(xcoord, ycoord, iRadius, iRadius, 0, 360);
	}

	public static void paintRect(double x, double y, double w, double h, Color toFill, Graphics g){
		paintRect((int)x, (int)y, (int)w, (int)h, toFill,g);
	}

	/**
	 * A null fill draws only the outline, in the current colour.
	 */
	public static void paintRect(int x, int y, int w, int h, Color toFill, Graphics g){
		fillRect(x, y, w, h, toFill, g);
		g.drawRect(x,y,w,h);
	}

	/**
	 * A null fill draws nothing. The current colour is always restored.
	 */
	public static void fillRect(int x, int y, int w, int h, Color toFill, Graphics g) {
		if(toFill != null){
			Color curColor = g.getColor();
			g.setColor(toFill);
			g.fillRect(x,y,w,h);
			g.setColor(curColor);
		}
	}

	/**
	 * Affiche une variable au coordonn\E9es donn\E9es
	 * @param xcoord ancrage au centre
	 * @param ycoord ancrage au centre
	 */
	public static synchronized void paintVariable(double xcoord, double ycoord, int size, Variable var, String defaultText, String value, Color bgColor, int alignment, Graphics g) {

		var.getType();
		// The boolean branch changes the current colour to show the state, and that colour is used
		// for the text. It is restored at the end.
		Color tmpColor = g.getColor();

		String text = null;
		Color bg = bgColor;

		if(var.isBoolean()) {
			// If the value does not parse, the current colour is kept.
			Boolean b = getBoolean(value);
			if(b != null) {
				if(b.booleanValue()) {
					g.setColor(CellViewColors.getColorOn());
				} else g.setColor(CellViewColors.getColorOff());
			}
			text = defaultText;

		} else { // num\E9rique
			// Numeric variables always get a yellow box when a value is present, whatever bgColor
			// is.
			bg = Color.YELLOW;

			if(value != null && !value.equals("")) {
				text = value;
				// Undefined variables are shown as "name=value".
				if(var.isUndefined()) {
					StringBuffer sbText = new StringBuffer(defaultText).append("=").append(value);
					text = sbText.toString();
				}
			} else { // la variable n'est pas trouv\E9e
				text = defaultText;
				// With no value, the box is red unless Variable.shouldBeValue accepts the default
				// text, in which case there is no box.
				if(!Variable.shouldBeValue(text)) {
					bg = Color.RED;
				} else bg = null;
			}
		}

		// text is null only when defaultText is null. In that case nothing is drawn.
		if(text != null) {
			paintString(xcoord, ycoord, size, text, bg, alignment, g);
		}
		g.setColor(tmpColor);
	}


	/**
	 * Centre la chaine sur la coordonn\E9e.xpos, ypos est le haut de la zone de texte
	 */
	public static int paintString(double x, double y, int fontSize, String str, Graphics g) {
		return paintString((int)x, (int)y, fontSize, str, ALIGN_CENTER, g);
	}

	/**
	 * Ecrit la chaine align\E9e selon la r\E8gle suivante :
	 * si aligment = 1 alors la chaine est centr\E9e sur la coord x
	 * si aligment = 0 alors la chaine est \E9crite \E0 partir de la coord x vers la droite
	 * si aligment = 2 alors la chaine est \E9crite \E0 partir de la coord x vers la gauche
	 *
	 * @return la largeur de la chaine
	 */
	public static int paintString(double x, double y, int fontSize, String str, int alignment, Graphics g) {
		return paintString((int)x, (int)y, fontSize, str, alignment, g);
	}

	public static int paintString(double x, double y, int fontSize, String str, Color toFill, int alignment, Graphics g) {
		return paintString((int)x, (int)y, fontSize, str, toFill, alignment, g);
	}

	public static int paintString(int x, int y, int fontSize, String str, int alignment, Graphics g) {
		return paintString(x, y, fontSize, str, null, alignment, g);
	}

	/**
	 * This static cache is shared by every caller. sizedFont is currentFont derived to
	 * staticFontResizedSize. It is rebuilt only when the Graphics font or the requested size
	 * changes.
	 */
	private static Font sizedFont = null;
	private static Font currentFont = null;
	private static int staticFontResizedSize = -1;

	/**
	 * optimise le redimensionnemnt des polices
	 * @param newFontResizedSize
	 * @param g
	 */
	private static void updateStaticFonts(int newFontResizedSize, Graphics g) {
		// The check compares against the font the Graphics holds now. Callers that set sizedFont
		// must call restoreFont before the next update, or the sized font becomes the new base.
		if(currentFont == null || !(g.getFont().equals(currentFont))) {
			currentFont = g.getFont();
			sizedFont = currentFont.deriveFont((float) newFontResizedSize);
			staticFontResizedSize = newFontResizedSize;
		}
		if(staticFontResizedSize != newFontResizedSize) {
			sizedFont = currentFont.deriveFont((float) newFontResizedSize);
			staticFontResizedSize = newFontResizedSize;
		}
	}


	private static int getstaticFontResizedSize() {
		return staticFontResizedSize;
	}


	private static Font getResizedFont() {
		return sizedFont;
	}

	private static void applyStaticFontSize(int newFontResizedSize, Graphics g) {
		updateStaticFonts(newFontResizedSize, g);
		g.setFont(sizedFont);
	}

	/**
	 * This puts back the base font recorded by the last update, which is not necessarily the font
	 * g held before the call.
	 */
	private static void restoreFont(Graphics g) {
		if(currentFont != null) {
			g.setFont(currentFont);
		}
	}

	/**
	 * Affiche la chaine en fonction de l'alignement choisi, la coord y \E9tant
	 * le haut de la zone de texte
	 */
	public static synchronized int paintString(int x, int y, int fontSize, String str, Color toFill, int alignment, Graphics g) {
		updateStaticFonts(fontSize, g);
		return paintString(x, y, sizedFont, str, toFill, alignment, g);
	}

	public static synchronized int paintString(int x, int y, Font font, String str, Color toFill, int alignment, Graphics g) {
		// The measuring below re-syncs the cache to font, so the caller's font is kept here and
		// put back at the end.
		Font callerFont = g.getFont();
		updateStaticFonts(getstaticFontResizedSize(), g);
		g.setFont(font);

		int heightCorrectionFactor = 0, heightZoneFactor = 0;
		// The text is measured with the cached base font at font's size, not with font itself.
		int[] strDim = getStringDimension(str, font, g);
		heightZoneFactor = strDim[1];
		heightCorrectionFactor = strDim[2];
		int fontWidth = strDim[0];

		// ALIGN_LEFT and any unknown value leave x unchanged.
		switch(alignment) {
		case ALIGN_CENTER:
			x -= fontWidth/2;
			break;
		case ALIGN_RIGHT:
			x -= fontWidth;
			break;
		}


		// The box starts at y, the top of the text zone, and is one ascent tall.
		if(toFill != null) {
			heightCorrectionFactor = strDim[2];
			Color tmpC = g.getColor();
			g.setColor(toFill);
			g.fillRect( x,
					y,
					fontWidth, heightCorrectionFactor);
			g.setColor(tmpC);
		}
		// The baseline sits strDim[1] below the top of the zone.
		g.drawString(str, x, y+ heightZoneFactor);
		g.setFont(callerFont);
		return fontWidth;
	}

	/**
	 * Calcule le rectangle occup\E9 par la chaine en fonction de l'alignement choisi,
	 * la coord y \E9tant le haut de la zone de texte
	 */
	public static RectangleComparable getRectangle(int x, int y, int fontSize, String str, int alignment, Graphics g) {
		// Uses the same alignment rules as paintString. The height is strDim[1]. The font held by
		// g is not changed.
		int heightZoneFactor = 0;
		int[] strDim = getStringDimension(str, fontSize, g);
		heightZoneFactor = strDim[1];
		int fontWidth = strDim[0];

		switch(alignment) {
		case ALIGN_CENTER:
			x -= fontWidth/2;
			break;
		case ALIGN_RIGHT:
			x -= fontWidth;
			break;
		}
		return new RectangleComparable(x,y, fontWidth, heightZoneFactor);
	}

	public static int getStringHeight(String str, int fontSize, Graphics g){
		updateStaticFonts(fontSize, g);
		return getStringHeight(str, getResizedFont(), g);
	}

	/**
	 * Returns the ascent only, with descent left out.
	 */
	public static int getStringHeight(String str, Font font, Graphics g){
		// LineMetrics : pour total height sans descent
		FontMetrics fontMetrics = g.getFontMetrics(font);
		LineMetrics lineMetrics = fontMetrics.getLineMetrics(str, g);
		return (int)lineMetrics.getAscent();
	}

	public static int[] getStringDimension(String str, Font font, Graphics g) {
		return getStringDimension(str,font.getSize(),g);
	}


	/**
	 *
	 * @param str
	 * @param fontSize
	 * @param g
	 * @return donne les dimensions du texte sous la forme suivante :
	 * donStrDim[0] = largeur
	 * donStrDim[1] = hauteur correspondant au lineMetrics.getAscent() - lineMetrics.getDescent()
	 * donStrDim[2] = hauteur correspondant au lineMetrics.getAscent()
	 */
	public static int[] getStringDimension(String str, int fontSize, Graphics g) {
		// This updates only the cache and leaves g's font as it is.
		updateStaticFonts(fontSize, g);
		// FontMetrics : pour la width
		FontMetrics fontMetrics = g.getFontMetrics(getResizedFont());
		// LineMetrics : pour total height sans descent
		LineMetrics lineMetrics = fontMetrics.getLineMetrics(str, g);
		int[] strDim = new int[3];
		strDim[0] = fontMetrics.stringWidth(str);
		//pour la height
		strDim[1] = (int) (lineMetrics.getAscent() - lineMetrics.getDescent());
		strDim[2] = (int) lineMetrics.getAscent();
		return strDim;
	}

	/**
	 * centre la chaine sur l'axe et sur une ligne split\E9e en deux zones
	 * (zone1 = Xmin-(Xmin+Xmax/2); zone2 = (Xmin+Xdim/2)-Xmax
	 */
	public static int paintStringCentered(double Xmin, double Xdim, double Xmax,
									int fontSize, String str, Graphics g) {
		return paintStringCentered((int)Xmin, (int)Xdim, (int)Xmax, fontSize, str, g);
	}

	/**
	 * centre la chaine sur l'axe et sur une ligne split\E9e en deux zones
	 * (zone1 = Xmin-(Xmin+Xmax/2); zone2 = (Xmin+Xdim/2)-Xmax
	 */
	public static int paintStringCentered(int Xmin, int Xdim, int Xmax,
			int fontSize, String str, Graphics g) {

		// Xdim is used as the right edge: Xmin 10, Xdim 110 and width 40 give x = 40. Xmax is the
		// vertical axis: Xmax 50 and height 9 give (100 + 9) / 2 = 54 in integer arithmetic.
		Font callerFont = g.getFont();
		applyStaticFontSize(fontSize, g);
		// pour la largeur
		int[] strDim = getStringDimension(str, fontSize, g);
		//pour la hauteur
		float yPos = (2*Xmax + strDim[1])/2;

		g.drawString(str, Xmin+(Xdim-Xmin-strDim[0])/2, (int)yPos);
		g.setFont(callerFont);
		return strDim[0];
	}


	public static int getStringWidth(int fontSize, String str, Graphics g){
		applyStaticFontSize(fontSize, g);
		FontMetrics fontMetrics = g.getFontMetrics();
		int strWidth = fontMetrics.stringWidth(str);
		restoreFont(g);
		return strWidth;
	}

	public static void paintString(int xpos,
			int ypos,
			int fontSize,
			String text,
			Graphics g){
		// ypos is the top of the text zone. The baseline is ascent minus descent below it.
		applyStaticFontSize(fontSize, g);
		FontMetrics fontMetrics = g.getFontMetrics();
		LineMetrics lm = fontMetrics.getLineMetrics(text, g);
		g.drawString(text, xpos, (int)(ypos + (lm.getAscent() - lm.getDescent())));
		restoreFont(g);
	}

	public final static String END_POINT_STR = "...";

	/**
	 * g\E9n\E8re une chaine de caract\E8res plus courte en lui ajoutant ... \E0 la fin si elle d\E9passe la largeur
	 * donn\E9e
	 * @param text chaine d'entr\E9e
	 * @param width largeur maximale de la chaine
	 * @param g graphics actuel
	 */
	public static String trunckString(String text, int fontSize, int width, Graphics g) {
		applyStaticFontSize(fontSize, g);
		FontMetrics fontMetrics = g.getFontMetrics();
		// pour la largeur
		int strW = fontMetrics.stringWidth(text);
		// Text that already fits is returned unchanged.
		if(strW <= width) {
			restoreFont(g);
			return text;
		}
		LineMetrics lm = fontMetrics.getLineMetrics(text, g);
		int strHeight = (int) (lm.getAscent() - lm.getDescent());
		StringBuffer buf = new StringBuffer();
		int appendW = fontMetrics.stringWidth(END_POINT_STR);
		int i = text.length();
		// This shortens from the end while the measured prefix plus "..." is wider than width.
		// With a very small width the result can be "..." alone.
		while(strW > width && i > 0) {
			strW = appendW + fontMetrics.stringWidth(text.substring(0, i));
			i--;
		}
		buf.append(text.substring(0, i)).append(END_POINT_STR);
		restoreFont(g);
		return buf.toString();
	}

	public static String[] splitString(String line, int fontSize, int width, Graphics g) {
		Vector list = new Vector();
		applyStaticFontSize(fontSize, g);
		FontMetrics fontMetrics = g.getFontMetrics();
		// pour la largeur
		int strW = fontMetrics.stringWidth(line);
		// A line that fits is returned as a single element.
		if (strW>width) {
			String[] words = line.split("\\s");
			int begin_i = 0, end_i = 0;
			char c;
			int i = 0;

			for (; i<line.length(); i++) {
				c = line.charAt(i);
				strW = fontMetrics.stringWidth(line.substring(begin_i, i));
				// The break falls at the last whitespace seen before the running width from
				// begin_i reaches width. That whitespace stays at the end of the emitted line.
				if (strW >= width) {
					String subLine = line.substring(begin_i, end_i+1);
					if (subLine.length()>0)
						list.add(subLine);
					begin_i = end_i + 1;
				} else {
					if (Character.isWhitespace(c)) {
						end_i = i;
					}
				}
			}

			// Whatever follows the last break becomes the final line.
			if (begin_i<line.length() && line.length()>0) {
				list.add(line.substring(begin_i, line.length()));
			}
		} else {
			list.add(line);
		}

		String[] rs = new String[list.size()];
		for(int i = 0; i < list.size(); i++) {
			rs[i] = removeFirstAndLastCR(list.get(i).toString());
		}
		restoreFont(g);
		return rs;
	}

	/**
	 * Every CR and LF anywhere in the text is removed. Null is returned as null.
	 */
	public static String removeFirstAndLastCR(String text) {
	    if (text!=null) {
	        text = text.replaceAll("\\r","");
	        text = text.replaceAll("\\n","");
	    }
	    return text;
	}



	protected static void drawLine(double x1,
			double y1,
			double x2,
			double y2,
			Color color,
			Graphics g) {
		// A null colour draws in the current colour.
		if (color!=null) {
			Color tmpColor = g.getColor();
			g.setColor(color);
			drawLine(x1, y1, x2, y2, g);
			g.setColor(tmpColor);
		} else drawLine(x1, y1, x2, y2, g);
	}

	protected static void drawLine(double x1,
			double y1,
			double x2,
			double y2,
			Graphics g) {
		// Coordinates are truncated toward zero.
		g.drawLine((int)x1,
				(int)y1,
				(int)x2,
				(int)y2);
	}

	protected static void fillRect(double x,
			double y,
			double width,
			double height,
			Graphics g) {
		g.fillRect((int)x, (int)y, (int)width, (int)height);
	}

	protected static void drawPolygon(int[] x,
			int[] y,
			int npoints,
			Color color,
			Graphics g) {
		// The fill uses color and the outline uses the current colour. A null colour draws only
		// the outline.
		if (color!=null) {
			Color tmpColor = g.getColor();
			g.setColor(color);
			g.fillPolygon(x, y, npoints);
			g.setColor(tmpColor);
		}
		g.drawPolygon(x, y, npoints);
	}


	public static Boolean getBoolean(String str) {
		return FBComputer.getBoolean(str);
	}
}
