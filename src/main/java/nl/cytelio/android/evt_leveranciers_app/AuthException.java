/*
 * Checked exception type with no members of its own, thrown and caught by type alone.
 */
package nl.cytelio.android.evt_leveranciers_app;

public class AuthException extends Exception
{
}
