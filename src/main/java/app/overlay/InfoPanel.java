/*
 * Builds a label-plus-description panel from the "title" and "description" templates in the
 * resources' settings and draws it open or closed. The full constructor picks text sizes by the
 * size index, multiplies sizes and positions by scale, loads fonts, colors and backgrounds, then
 * wraps the description. wrapText calls measureLines, which reads lineHeight and descPosition and
 * sets textWidth, textHeight and maxScroll, so those two must be set before wrapping, as the
 * constructor does. drawPanel renders the current state, while open, close, toggle and scrollBy
 * change it, and containsPoint and isOverBackground test points against it.
 */
package app.overlay;

import processing.core.PApplet;
import graphics.Bitmap2;
import graphics.Font;
import json.ConfigArray;
import json.JsonObject;


/**
 * Displays a label and associated description.
 *
 */
public class InfoPanel {

  public final PApplet applet;
  public String label;
  public float textHeight, textWidth;
  public float lineHeight;
  public String wrappedText;

  /** Scale applied to the title backgrounds. */
  public float backgroundScale = 1.f;
  public boolean hasLabel, hasText;

  /**
   * Set from the "cpl" entries; a size other than 0, 1 or 2 leaves it, titleSize and descSize at
   * 0.
   */
  public int charsPerLine;

  public int wrapWidth;
  
  public int titleSize, descSize;

  public Bitmap2 closedBackground, openBackground, descBackground;
  public Font titleFont;
  public Font descFont;

  /**
   * Values from alignmentFor; each stays 0 when the template check on "text align" skips its
   * assignment.
   */
  public int titleAlign, descAlign;

  /** Specified in actual pixels. */
  public int[] titlePosition, descPosition;
  public int titleColor, descColor;
  
  /** Whether the description is visible. */
  public boolean open;
  /** How far the description should be scrolled, in pixels. */
  public int scroll, maxScroll;


  /**
   * Sets only the two references; fonts, backgrounds and positions stay unset until the full
   * constructor fills them.
   */
  public InfoPanel(final PApplet applet, final MapSource resources) {
    this.applet = applet;
    this.resources = resources;
  }

  public final MapSource resources;

  /**
   * size 0, 1 and 2 select the small, medium and big entries; scale multiplies both the point
   * sizes and the configured pixel positions.
   */
  public InfoPanel(final PApplet applet, final MapSource resources, final String label,
      final String description, int size, float scale) {
    this(applet, resources);
    JsonObject descTemplate = this.resources.getSettings().h("description");
    JsonObject titleTemplate = this.resources.getSettings().h("title");

    // Specify text size (unscaled points).
    switch(size) {
      case 0: // small
        titleSize = titleTemplate.h("text sizes").f("small");
        descSize = descTemplate.h("text sizes").f("small");
        charsPerLine = descTemplate.h("text sizes").f("cpl small");
        break;
      case 1: // medium
        titleSize = titleTemplate.h("text sizes").f("medium");
        descSize = descTemplate.h("text sizes").f("medium");
        charsPerLine = descTemplate.h("text sizes").f("cpl medium");
        break;
      case 2: // big
        titleSize = titleTemplate.h("text sizes").f("big");
        descSize = descTemplate.h("text sizes").f("big");
        charsPerLine = descTemplate.h("text sizes").f("cpl big");
        break;

    }
    // For example, a configured size of 20 with scale 1.5 gives 30 before s1.
    titleSize = applet.s1(PApplet.q1(titleSize) * scale);
    descSize = applet.s1(PApplet.q1(descSize) * scale);
    titleFont = this.resources.loadFont(titleTemplate.i("font"), titleSize);
    descFont = this.resources.loadFont(descTemplate.i("font"), descSize);

    if(titleTemplate.j("text align")) {
      titleAlign = alignmentFor(titleTemplate.i("text align"));
    }
    if(descTemplate.j("text align")) {
      descAlign = alignmentFor(descTemplate.i("text align"));
    }

    // lineHeight is taken with descFont selected between A1 and v1, as 1.2 times the sum of d2 and
    // e2; it must exist before wrapText runs.
    applet.A1();
    applet.f2(descFont);
    lineHeight = (applet.d2() + applet.e2()) * 1.2f;
    applet.v1();

    ConfigArray titleColors = titleTemplate.g("text color");
    titleColor = applet.O(titleColors.f(0), titleColors.f(1), titleColors.f(2), titleColors.f(3));
    ConfigArray descColors = descTemplate.g("text color");
    descColor = applet.O(descColors.f(0), descColors.f(1), descColors.f(2), descColors.f(3));

    ConfigArray titlePos = titleTemplate.g("text position");

    // the values in the configuration file are pixel positions before scaling
    titlePosition = new int[2];
    titlePosition[0] = applet.s1(scale * titlePos.f(0));
    // position from top of screen must account for text size
    titlePosition[1] = applet.s1(scale * titlePos.f(1) + 0.5f * titleSize);
    PApplet.y1("Position des titres : (" + titlePosition[0] + "," +
        titlePosition[1] + ") / (" + titlePos.f(0) + ", " + titlePos.f(1) + ")");

    ConfigArray descPos = descTemplate.g("text position");

    descPosition = new int[2];
    descPosition[0] = applet.s1(scale * descPos.f(0));
    // Here descSize is added after s1; a y of 100, scale 2 and descSize 24 give 224.
    descPosition[1] = applet.s1(scale * descPos.f(1)) + descSize;
    PApplet.y1("Position de la description : (" + descPosition[0] + "," +
        descPosition[1] + ") / (" + descPos.f(0) + ", " + descPos.f(1) + ")");

    // The prefix is joined directly to each file name, so it must carry its own separator; without
    // "image path" it is empty.
    String filePath = (this.resources.getSettings().j("image path"))?
        this.resources.getTranslation(this.resources.getSettings().i("image path")) : "";
    closedBackground = this.resources.loadImageFile(filePath + titleTemplate.i("background closed"));
    openBackground = this.resources.loadImageFile(filePath + titleTemplate.i("background open"));
    descBackground = this.resources.loadImageFile(filePath + descTemplate.i("background"));
    // A single factor, from applet.p over the closed background's k, is later used for both title
    // backgrounds.
    backgroundScale = PApplet.q1(applet.p) / PApplet.q1(closedBackground.k);

    // Text and a label are optional.
    hasText = false;
    wrappedText = "";
    wrapWidth = charsPerLine;
    // With a null or empty description measureLines never runs, so textWidth, textHeight and
    // maxScroll stay 0 and the log below prints zeros.
    if((description != null) && (description.length() > 0)) {
      wrappedText = wrapText(description, wrapWidth);
      hasText = true;
    }
    hasLabel = false;
    this.label = "";
    if((label != null) && (label.length() > 0)) {
      this.label = label;
      hasLabel = true;
    }
    open = false;

    PApplet.y1("Dimension de la description : " + textWidth + " par " + textHeight + "   décalage vertical maximal : " + maxScroll);
  }

  /** Maps an alignment name to the applet's text alignment value. */
  public static int alignmentFor(final String horizontal) {
    // Any string other than "CENTER" or "RIGHT", including "LEFT", yields 21.
    if(horizontal.equals("CENTER")) {
      return 3;
    } else if(horizontal.equals("RIGHT")) {
      return 22;
    } else {
      return 21;
    }
  }

  /** Limits the line width to charsPerLine. */
  public String wrapText(final String unwrapped, final int charsPerLine) {
    // Each br tag, in any case and with optional spaces before its closing, becomes a blank line.
    final String wrapped = unwrapped.replaceAll("(?i)<br\\p{javaSpaceChar}*(?:/>|>)", "\n\n");
    StringBuilder sb = new StringBuilder(wrapped);
    int start = 0;
    while (true) {
      // A break goes at the first space at or after charsPerLine characters, so lines can run
      // longer; with 10, "aaa bbb ccc ddd eee" becomes "aaa bbb ccc" and "ddd eee".
      int limit = start + charsPerLine;
      int space = sb.indexOf(" ", limit);
      if(space < 0) {
        break;
      }
      // an existing line break within this line restarts the count after it
      start = sb.indexOf("\n", start);
      // A newline past the limit, or none at all (-1), falls through and the space becomes the
      // break.
      if((start >= 0) && (start < limit)) {
        ++start;
        continue;
      }
      sb.setCharAt(space, '\n');
      // The next count starts at the new break, so the next limit includes it.
      start = space;
    }
    // Measuring the wrapped text keeps textHeight and maxScroll in line with what drawPanel shows.
    measureLines(sb.toString());
    return sb.toString();
  }

  /** Draws the panel; the description background is scaled by size. */
  public void drawPanel(float size) {
    applet.A1();
    applet.E0(0); // corner image mode
    if(open) {
      applet.D0(descBackground, 0, 0, descBackground.k * size, descBackground.l * size);
      applet.f2(descFont);
      applet.b2(descAlign);
      applet.p0(descColor);
      applet.h2(lineHeight);
      // The text moves up by scroll; with scroll 50 and descPosition[1] 224 it is drawn at 174.
      applet.a2(wrappedText, descPosition[0], descPosition[1] - scroll);
      // The open title background is drawn after the description text, and the label after both
      // backgrounds in either state.
      if(hasLabel) {
        applet.D0(openBackground, 0, 0,
            openBackground.k * backgroundScale, openBackground.l * backgroundScale);
      }
    } else {
      if(hasLabel) {
        applet.D0(closedBackground, 0, 0,
            closedBackground.k * backgroundScale, closedBackground.l * backgroundScale);
      }
    }
    
    if(hasLabel) {
      applet.f2(titleFont);
      applet.p0(titleColor);
      applet.b2(titleAlign);
      applet.a2(label, titlePosition[0], titlePosition[1]);
    }
    applet.v1();
  }

  public void measureLines(String text) {
    // The -1 limit keeps trailing empty lines, so the blank lines from br tags count toward
    // textHeight.
    String[] s = text.split("\r\n|\r|\n", -1);
    PApplet.y1("Nombre de lignes dans la description : " + s.length);
    textHeight = lineHeight * PApplet.q1(s.length);
    textWidth = 0f;
    for(int i = 0; i < s.length; ++i) {
      float w = applet.i2(s[i]);
      textWidth = PApplet.P0(textWidth, w);
    }
    // With textHeight 60, lineHeight 20, descPosition[1] 224 and applet.q 250, the second value is
    // 304 - 250 = 54.
    maxScroll = PApplet.Q0(0, applet.s1(textHeight + lineHeight) + descPosition[1] - applet.q);
  }

  public boolean containsPoint(final float viewSpaceX, final float viewSpaceY,
                               final float backgroundScale) {
    // The backgroundScale parameter shadows the field, so the caller's value scales the open
    // background height.
    return open && hasText && (viewSpaceX < textWidth + descPosition[0]) &&
        (viewSpaceY > openBackground.l * backgroundScale);
  }

  public void close() { open = false; }

  public boolean isOpen() { return open; }
  public boolean isOverBackground(float x, float y, float scale) {
    // Uses the closed background's size whether or not the panel is open.
    return x < PApplet.q1(closedBackground.k) * scale && y < scale * PApplet.q1(closedBackground.l);
  }


  /** Opens only if there is text. */
  public void open() { open = hasText; }

  /** Sets the scroll offset, clamped to [0, maxScroll]. */
  public void scrollBy(final int deltaPixels) {
    // deltaPixels replaces scroll rather than being added to it.
    scroll = applet.Q0(0, applet.U0(deltaPixels, maxScroll));
  }

  /** Opens only if there is text. */
  public void toggle() {
    // An open panel closes; a closed one opens only when hasText is true.
    open = !open && hasText;
  }

}
