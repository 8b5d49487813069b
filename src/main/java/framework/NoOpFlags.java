package framework;


public final class NoOpFlags
{
    private static boolean enabled = false;

    public static boolean isEnabled()
    {
        return false;
    }
}
