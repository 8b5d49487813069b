/*
 * Stand-in for the JSR-179 location API (the phone's GPS device), which no
 * package serves for MicroEmulator. The criteria for choosing a provider:
 * the stand-in has one provider, so none are set.
 */
package javax.microedition.location;

public class Criteria {
}
