/*
 * Extension that builds a DummyMeta from a ProfileMeta, substituting an empty options list when
 * none exist.
 */
@file:JvmName("DummyMetaKt")

package net.caldetra.mea.model.refac.profile

fun ProfileMeta.getDummy(): DummyMeta {
    return DummyMeta(
            fieldId = this.getParsedFieldId(),
            fieldVal = this.getDataVal(),
            options = getOptionsList() ?: ArrayList()
    )
}
