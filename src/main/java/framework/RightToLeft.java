package framework;


/**
 * Whether text is drawn and wrapped reversed, for a right-to-left language.
 */
public final class RightToLeft
{
    /**
     * Nothing in this class changes it, so isEnabled() always returns false.
     */
    private static boolean enabled = false;

    public static boolean isEnabled()
    {
        return enabled;
    }
}
