/*
 * Works out which key codes the handset uses for its left and right soft keys, its center key and
 * its clear key, and publishes them in public static fields that other classes read, such as the
 * text editor's clear-key check. init must run once with a live Canvas before those fields are
 * used. It first settles on a vendor tag from the platform property, from which optional vendor
 * classes load, and from key names. Each finder then branches on that shared tag to choose between
 * fixed codes and key-name probes. init also reads the KeyPad-Type application property to switch
 * the text editor into QWERTY entry.
 */
package framework;

import javax.microedition.lcdui.Canvas;


/**
 * All state is static, so one detection result is shared by every screen that reads these fields.
 */
public final class PhoneKeys
{
    /**
     * Key codes filled by init; they hold 0 until init has run.
     */
    public static int leftKey;
    public static int rightKey;
    public static int centerKey;
    public static int clearKey;
    /**
     * Vendor tag from detectVendor: one of "nokia", "SE", "samsung", "motorola", "siemens", "LG"
     * or "NA". The find methods branch on it, so it must be set before they run.
     */
    private static String vendor;
    /**
     * Set by init from a case-insensitive match on the platform property, independently of the
     * vendor tag.
     */
    private static boolean sonyOrMotorola = false;

    public static boolean isSonyOrMotorola()
    {
        return sonyOrMotorola;
    }


    public static void init(Canvas c)
    {
        // A null property leaves the flag false; the lowercase copy makes the match
        // case-insensitive, so a platform string containing "SONY" or "Motorola" sets it either
        // way.
        String platform = System.getProperty("microedition.platform");
        if (platform != null && (platform.toLowerCase().indexOf("sony") != -1 || platform.toLowerCase().indexOf("motorola") != -1))
        {
            sonyOrMotorola = true;
        }

        // vendor must be assigned before the four finders, which all branch on it; a null tag
        // would make equals throw there, and each finder would then return its default through its
        // catch block.
        vendor = detectVendor(c);
        leftKey = findLeftSoftKey(c);
        rightKey = findRightSoftKey(c);
        centerKey = findCenterKey(c);
        clearKey = findClearKey(c);

        // The application property lookup may fail or be absent, and any exception is swallowed so
        // key detection still completes. Only a non-empty value that DrawUtils.equalsIgnoreCase
        // matches to QWERTY turns QWERTY mode on; any other value leaves the editor's mode as it
        // was.
        try
        {
            String keyType = FrameWorkMidlet.getInstance().getAppProperty("KeyPad-Type");
            if (keyType != null)
            {
                if (keyType.length() > 0)
                {
                    if (DrawUtils.equalsIgnoreCase(keyType, "QWERTY"))
                    {
                        T9TextEditor.setQwertyMode(1);
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns the first vendor tag whose test passes, so the order of the checks is the order of
     * precedence: platform property substrings, then optional classes, then soft-key names, then
     * more optional classes, with "NA" when nothing matches.
     */
    private static String detectVendor(Canvas c)
    {

        try
        {
            // This match is case-sensitive. A null property makes indexOf throw, and the catch
            // moves on to the class probes.
            String platform = System.getProperty("microedition.platform");
            if (platform.indexOf("Nokia") != -1)
            {
                return "nokia";
            }
            else if (platform.indexOf("SonyEricsson") != -1)
            {
                return "SE";
            }
        }
        catch (Throwable t)
        {
        }

        try
        {
            // Class.forName throws when the class is not on the device, so a successful load alone
            // is the evidence. Each probe sits in its own try, so a miss falls through to the next
            // one.
            Class.forName("com.samsung.util.Vibration");
            return "samsung";
        }
        catch (Throwable t)
        {
        }

        try
        {
            Class.forName("com.motorola.multimedia.Vibrator");
            return "motorola";
        }
        catch (Throwable t)
        {
        }
        try
        {
            Class.forName("com.motorola.graphics.j3d.Effect3D");
            return "motorola";
        }
        catch (Throwable t)
        {
        }

        try
        {
            Class.forName("com.motorola.multimedia.Lighting");
            return "motorola";
        }
        catch (Throwable t)
        {
        }

        try
        {
            Class.forName("com.motorola.multimedia.FunLight");
            return "motorola";
        }
        catch (Throwable t)
        {
        }

        // Each further key code is only probed when the previous one is rejected
        try
        {
            // A name that is returned but lacks SOFT ends this chain without trying 21 or -20,
            // because those probes live only in the catch blocks. Only an exception, such as a
            // null name making toUpperCase throw, moves on to the next code.
            String keyName = c.getKeyName(-21);
            if (keyName.toUpperCase().indexOf("SOFT") > -1)
            {
                return "motorola";
            }
        }
        catch (Throwable t)
        {
            try
            {
                String keyName = c.getKeyName(21);
                if (keyName.toUpperCase().indexOf("SOFT") > -1)
                {
                    return "motorola";
                }
            }
            catch (Throwable t2)
            {
                try
                {
                    String keyName = c.getKeyName(-20);
                    if (keyName.toUpperCase().indexOf("SOFT") > -1)
                    {
                        return "motorola";
                    }
                }
                catch (Throwable t3)
                {
                }
            }
        }

        try
        {
            Class.forName("com.siemens.mp.io.File");
            return "siemens";
        }
        catch (Throwable t)
        {
        }

        try
        {
            Class.forName("mmpp.media.MediaPlayer");
            return "LG";
        }
        catch (Throwable t)
        {
        }


        try
        {
            Class.forName("mmpp.phone.Phone");
            return "LG";
        }
        catch (Throwable t)
        {
        }

        try
        {
            Class.forName("mmpp.lang.MathFP");
            return "LG";
        }
        catch (Throwable t)
        {
        }
        try
        {
            Class.forName("mmpp.media.BackLight");
            return "LG";
        }
        catch (Throwable t)
        {
        }
        // Tag for no match; the key finders answer it by scanning key codes instead of using fixed
        // ones.
        return "NA";
    }

    /**
     * Picks the left soft key code, starting from -6 and returning -6 on any Throwable, for
     * example a null key name or a null vendor tag.
     */
    private static int findLeftSoftKey(Canvas c)
    {
        try
        {
            int x = -6;

            if (vendor.equals("motorola"))
            {
                String softKey1Name = "";
                String softKey2Name = "";
                String softKey3Name = "";
                // Each lookup is guarded separately, so a code the device rejects leaves an empty
                // name, which none of the later tests can match.
                try
                {
                    softKey1Name = c.getKeyName(-21).toUpperCase();
                }
                catch (IllegalArgumentException e)
                {
                }
                try
                {
                    softKey2Name = c.getKeyName(21).toUpperCase();
                }
                catch (IllegalArgumentException ex)
                {
                }
                try
                {
                    softKey3Name = c.getKeyName(-20).toUpperCase();
                }
                catch (IllegalArgumentException ex)
                {
                }

                // Names with SOFT and 1 win over names with SOFT and LEFT, whichever code carries
                // them; within each group the codes are tried in the order -21, 21, -20.
                if (softKey1Name.indexOf("SOFT") >= 0 && softKey1Name.indexOf("1") >= 0)
                {
                    x = -21;
                }
                else if (softKey2Name.indexOf("SOFT") >= 0 && softKey2Name.indexOf("1") >= 0)
                {
                    x = 21;
                }
                else if (softKey3Name.indexOf("SOFT") >= 0 && softKey3Name.indexOf("1") >= 0)
                {
                    x = -20;
                }
                else if (softKey1Name.indexOf("SOFT") >= 0 && softKey1Name.indexOf("LEFT") >= 0)
                {
                    x = -21;
                }
                else if (softKey2Name.indexOf("SOFT") >= 0 && softKey2Name.indexOf("LEFT") >= 0)
                {
                    x = 21;
                }
                else if (softKey3Name.indexOf("SOFT") >= 0 && softKey3Name.indexOf("LEFT") >= 0)
                {
                    x = -20;
                }
            }
            else if (vendor.equals("nokia"))
            {
                x = -6;
            }
            else if (vendor.equals("samsung"))
            {
                x = -6;
            }

            else if (vendor.equals("siemens"))
            {
                // Only code -1 is checked. If its name lacks SOFT, or has SOFT but neither 1 nor
                // LEFT, the default -6 stays.
                String keyName = c.getKeyName(-1).toUpperCase();
                if (keyName.indexOf("SOFT") >= 0)
                {
                    if (keyName.indexOf("1") >= 0)
                    {
                        x = -1;
                    }
                    else if (keyName.indexOf("LEFT") >= 0)
                    {
                        x = -1;
                    }
                }
            }
            else if (vendor.equals("SE"))
            {
                x = -6;
            }
            else if (vendor.equals("NA"))
            {
                // Scans every code from -125 to 125, skipping 0, and keeps the first name with
                // SOFT plus 1 or LEFT. Codes that throw IllegalArgumentException leave an empty
                // name and are passed over. Because the scan runs upward, a match at -6 beats one
                // at 7, for example.
                for (int i = -125; i <= 125; ++i)
                {
                    if (i == 0)
                    {
                        ++i;
                    }
                    String keyName = "";
                    try
                    {
                        keyName = c.getKeyName(i).toUpperCase();
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                    if (keyName.indexOf("SOFT") >= 0)
                    {
                        if (keyName.indexOf("1") >= 0)
                        {
                            x = i;
                            break;
                        }
                        else if (keyName.indexOf("LEFT") >= 0)
                        {
                            x = i;
                            break;
                        }
                    }
                }
            }

            // Guard that turns a zero result into the default -6.
            if (x == 0)
            {
                x = -6;
            }
            return x;
        }
        catch (Throwable t)
        {
            return -6;
        }
    }

    /**
     * Counterpart of findLeftSoftKey for the right soft key; it starts from -7, keeps -7 on every
     * unmatched path and returns -7 on any Throwable.
     */
    private static int findRightSoftKey(Canvas c)
    {
        try
        {
            int x = -7;

            if (vendor.equals("motorola"))
            {
                String softKey1Name = "";
                String softKey2Name = "";
                String softKey3Name = "";
                try
                {
                    softKey1Name = c.getKeyName(21).toUpperCase();
                }
                catch (IllegalArgumentException e)
                {
                }

                try
                {
                    softKey2Name = c.getKeyName(-22).toUpperCase();
                }
                catch (IllegalArgumentException e)
                {
                }
                try
                {
                    softKey3Name = c.getKeyName(22).toUpperCase();
                }
                catch (IllegalArgumentException ex)
                {
                }

                // Names carrying SOFT and 2 are preferred over names carrying SOFT and RIGHT; the
                // code assigned is the one fixed in each branch.
                if (softKey2Name.indexOf("SOFT") >= 0 && softKey2Name.indexOf("2") >= 0)
                {
                    x = -22;
                }
                else if (softKey1Name.indexOf("SOFT") >= 0 && softKey1Name.indexOf("2") >= 0)
                {
                    x = -22;
                }
                else if (softKey3Name.indexOf("SOFT") >= 0 && softKey3Name.indexOf("2") >= 0)
                {
                    x = 22;
                }
                else if (softKey2Name.indexOf("SOFT") >= 0 && softKey2Name.indexOf("RIGHT") >= 0)
                {
                    x = -21;
                }
                else if (softKey1Name.indexOf("SOFT") >= 0 && softKey1Name.indexOf("RIGHT") >= 0)
                {
                    x = 22;
                }
                else if (softKey3Name.indexOf("SOFT") >= 0 && softKey3Name.indexOf("RIGHT") >= 0)
                {
                    x = -22;
                }
            }
            else if (vendor.equals("nokia"))
            {
                x = -7;
            }
            else if (vendor.equals("samsung"))
            {
                x = -7;
            }

            else if (vendor.equals("siemens"))
            {
                // Only code -4 is examined. A name with SOFT and either 4 or RIGHT selects it;
                // otherwise -7 remains.
                String keyName = c.getKeyName(-4).toUpperCase();
                if (keyName.indexOf("SOFT") >= 0)
                {
                    if (keyName.indexOf("4") >= 0)
                    {
                        x = -4;
                    }
                    else if (keyName.indexOf("RIGHT") >= 0)
                    {
                        x = -4;
                    }
                }
            }

            else if (vendor.equals("SE"))
            {
                x = -7;
            }
            else if (vendor.equals("NA"))
            {
                // Same upward scan as for the left key, but a SOFT name qualifies with 2, 4 or
                // RIGHT, tested in that order within one name. The lowest matching code wins.
                for (int i = -125; i <= 125; ++i)
                {
                    if (i == 0)
                    {
                        ++i;
                    }
                    String keyName = "";
                    try
                    {
                        keyName = c.getKeyName(i).toUpperCase();
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                    if (keyName.indexOf("SOFT") >= 0)
                    {
                        if (keyName.indexOf("2") >= 0)
                        {
                            x = i;
                            break;
                        }
                        else if (keyName.indexOf("4") >= 0)
                        {
                            x = i;
                            break;
                        }
                        else if (keyName.indexOf("RIGHT") >= 0)
                        {
                            x = i;
                            break;
                        }
                    }
                }
            }

            if (x == 0)
            {
                x = -7;
            }
            return x;
        }
        catch (Throwable t)
        {
            return -7;
        }
    }

    /**
     * Center key code, 8 unless a vendor branch says otherwise. Code -23 is used only when its
     * name contains SOFT, -5 likewise for "nokia", and "SE" gets -5 without a name check. Any
     * Throwable, including a null key name, gives 8.
     */
    private static int findCenterKey(Canvas c)
    {
        try
        {
            int x = 8;
            if (vendor.equals("motorola"))
            {
                String keyName = c.getKeyName(-23).toUpperCase();
                if (keyName.indexOf("SOFT") >= 0)
                {
                    x = -23;
                }
            }

            else if (vendor.equals("nokia"))
            {
                String keyName = c.getKeyName(-5).toUpperCase();
                if (keyName.indexOf("SOFT") >= 0)
                {
                    x = -5;
                }
            }
            else if (vendor.equals("samsung"))
            {
            }
            else if (vendor.equals("siemens"))
            {
            }
            else if (vendor.equals("SE"))
            {
                x = -5;
            }
            return x;
        }
        catch (Throwable t)
        {
            return 8;
        }
    }

    /**
     * Every branch, and the catch, yields -8. The name lookups change nothing except that an
     * exception while reading a name also ends in -8.
     */
    private static int findClearKey(Canvas c)
    {
        try
        {
            int x = -8;
            if (vendor.equals("motorola"))
            {
            }
            else if (vendor.equals("nokia"))
            {
                String keyName = c.getKeyName(-8).toUpperCase();
                if (keyName.indexOf("CLEAR") >= 0)
                {
                    x = -8;
                }
                else
                {
                    x = -8;
                }
            }
            else if (vendor.equals("samsung"))
            {
                String keyName = c.getKeyName(-8).toUpperCase();
                if (keyName.indexOf("CLEAR") >= 0)
                {
                    x = -8;
                }
                else
                {
                    x = -8;
                }
            }
            else if (vendor.equals("siemens"))
            {
            }
            else if (vendor.equals("SE"))
            {
                String keyName = c.getKeyName(-8).toUpperCase();
                if (keyName.indexOf("CLEAR") >= 0)
                {
                    x = -8;
                }
                else if (keyName.indexOf("C") >= 0)
                {
                    x = -8;
                }
                else
                {
                    x = -8;
                }
            }

            return x;
        }
        catch (Throwable t)
        {
            return -8;
        }
    }
}
