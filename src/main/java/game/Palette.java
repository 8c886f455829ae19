// Shared colour constants.
package game;

public final class Palette {

    /** Fill colour of the header bar of the boxed result panels. */
    public static int headerColor = 0x1B3F7A;
}
