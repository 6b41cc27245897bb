/*
 * Enumerates three file kinds: image, document and generic file.
 */
package net.caldetra.mea.controll.refac

enum class eFileType {
    IMAGE,
    DOCUMENT,
    FILE
}
