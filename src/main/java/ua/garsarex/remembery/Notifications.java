/*
 * Declares a class with no fields or methods.
 */
package ua.garsarex.remembery;

public class Notifications {
}
