/*
 * Static console helpers for the command-line client. They print text with simple HTML tags
 * removed, read lines and passwords through System.console or, when none exists, one shared reader
 * on standard input, and run numbered choice menus. In on-demand mode, status is printed as a
 * one-line JSON object instead of text.
 */
package com.dalvivik.connect.cli;

import com.dalvivik.connect.tunnel.AvVpnServiceStatus;
import com.dalvivik.nixconnect.dao.AppState;

import java.io.BufferedReader;
import java.io.Console;
import java.io.InputStreamReader;

public class CLIUtil
{
    /**
     * Shared by readInput and readPassword, so lines one call's buffer reads ahead from System.in
     * stay available to the next call.
     */
    private static final BufferedReader STDIN_READER = new BufferedReader(new InputStreamReader(System.in));

    public static void showStatus(AppState.Mode mode, AvVpnServiceStatus tunnelStatus, String status)
    {
        // In on-demand mode, CONNECTED prints {"odtConnectionStatus":"1"}, DISCONNECTING and
        // DISCONNECTED print "0", and any other status gives 0x63, printed in decimal.
        if(mode == AppState.Mode.ONDEMAND)
        {
            int odtStatus;
            switch (tunnelStatus)
            {
                case DISCONNECTING:
                case DISCONNECTED:
                    odtStatus = 0;
                    break;
                case CONNECTED:
                    odtStatus = 1;
                    break;
                default:
                    odtStatus = 0x63;
                    break;
            }
            System.out.println("{\"odtConnectionStatus\":\"" + odtStatus + "\"}");
        }
        else
        {
            // In other modes, only the supplied status text is printed; tunnelStatus is not used.
            CLIUtil.displayText(status);
        }
    }

    public static void showErrorDialog(String message)
    {
        CLIUtil.displayText("Error: " + message);
    }

    public static void showErrorDialog(String title, String message)
    {
        CLIUtil.displayText(title + ": " + message);
    }

    public static void showInfoDialog(String title, String mesg)
    {
        CLIUtil.displayText(title + ": " + mesg);
    }

    public static void showWarningDialog(String title, String mesg)
    {
        CLIUtil.displayText(title + ": " + mesg);
    }

    /**
     * Returns a zero-based index, or -1 at end of input; an empty entry selects the first option.
     */
    public static int showOptionDialog(Object message, String title, Object[] options)
    {
        CLIUtil.emptyLine();
        CLIUtil.displayText(title);
        CLIUtil.displayText(message.toString());
        CLIUtil.emptyLine();

        int nOptions = 0;
        for(Object option : options)
        {
            // Options are numbered from 1 in array order, using each option's toString.
            CLIUtil.displayText(++nOptions + "." + option);
        }

        int choice = -1;
        do
        {
            String option = CLIUtil.readInput("Enter your choice [1]:");
            // End of input returns -1 at once without showing an error.
            if(option == null) return -1;
            try
            {
                choice = Integer.parseInt(option);
            }
            catch (Exception e)
            {
                // Catches any parse failure; an empty entry selects option 1, and anything else is
                // rejected and asked again.
                choice = option.isEmpty()? 1 : -1;
            }

            if(choice < 1 || choice > nOptions)
            {
                CLIUtil.showErrorDialog("Invalid input, please try again.");
                CLIUtil.sleep(200);
            }
        }
        while(choice < 1 || choice > nOptions);

        // Converts the 1-based entry back to an array index: entering 2 returns 1.
        return choice-1;
    }

    public static final void showTitle(String title)
    {
        // The title is framed by two lines of 80 dashes.
        CLIUtil.displayText("-".repeat(80));
        CLIUtil.displayText(title);
        CLIUtil.displayText("-".repeat(80));
    }

    public static void displayText(String value)
    {
        if(value == null) return;
        // A null value prints nothing. "<html>" and "</html>" are removed and each "<br>" becomes
        // a space; these patterns have no regex metacharacters, so replaceAll matches them
        // literally.
        System.out.println(value.replaceAll("<html>", "").replaceAll("</html>", "").replaceAll("<br>", " "));
    }

    public static void emptyLine()
    {
        System.out.println();
    }

    public static String readInput(String prompt)
    {
        Console cnsl = null;
        String input = null;
        try
        {
            // System.console is null when the process has no interactive console, for example with
            // redirected input; the fallback then prints the prompt itself and reads a line from
            // the shared reader.
            cnsl = System.console();
            if(cnsl != null)
            {
                input = cnsl.readLine("%s ", prompt);
            }
            else
            {
                System.out.print(String.format("%s ", prompt));
                // One shared reader is kept so that lines it buffers from System.in remain
                // available to the next call.
                input = STDIN_READER.readLine();
                // The extra newline keeps the next output off the prompt line.
                System.out.println();
            }
        }
        catch(Exception ex)
        {
            // On an exception the stack trace is printed and input stays null, so callers treat it
            // like end of input.
            ex.printStackTrace();
        }

        // The returned line is trimmed; null means end of input or a read failure.
        return (input != null)? input.trim() : null;
    }

    public static char[] readPassword(String prompt)
    {
        Console cnsl = null;
        char[] password = null;
        try
        {
            cnsl = System.console();
            if(cnsl != null)
            {
                // With a console, readPassword reads without echoing the typed characters.
                password = cnsl.readPassword("%s ", prompt);
            }
            else
            {
                // The fallback reads a normal visible line, and unlike readInput it does not trim
                // it.
                System.out.print(String.format("%s ", prompt));
                String input = STDIN_READER.readLine();
                if(input != null)
                {
                    password = input.toCharArray();
                }
                System.out.println();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return password;
    }

    public static void sleep(long millis)
    {
        try
        {
            // An interrupt ends the sleep early and is otherwise ignored.
            Thread.sleep(millis);
        }
        catch(InterruptedException e)
        {
        }
    }
}
