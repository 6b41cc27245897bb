package net.caldetra.mea.interfaces;

/**
 * An entity with a numeric primary key; the generic importers of DatabaseController load, compare
 * and delete rows by it.
 */
public interface Id {

    long getId();
}
