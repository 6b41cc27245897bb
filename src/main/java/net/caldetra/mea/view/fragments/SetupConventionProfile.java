/*
 * Declares an empty public class with no fields or methods of its own.
 */
package net.caldetra.mea.view.fragments;

public class SetupConventionProfile {
}
