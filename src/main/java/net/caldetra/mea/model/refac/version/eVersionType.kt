/*
 * Names the two kinds of version, GLOBAL and CONVENTION.
 */
package net.caldetra.mea.model.refac.version

enum class eVersionType{
    GLOBAL,
    CONVENTION,
}
