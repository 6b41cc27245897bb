/*
 * Holds one profile meta entry parsed from JSON and mirrors each field into the inherited
 * PersonMetaFields columns. Setters write both the local field and the parent. Getters fall back
 * to the parent value when the local one is missing, so an entry loaded from storage reads like
 * one parsed from JSON. Options are stored in the parent as one bracketed, comma-separated string
 * and parsed back into a list.
 */
package net.caldetra.mea.model.refac.profile

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Arrays

import net.caldetra.mea.model.greenDao.PersonMetaFields
import net.caldetra.mea.util.Utils

class ProfileMeta: PersonMetaFields(), Serializable {

    @Expose @SerializedName("person_id") private var personId: String? = null
    @Expose @SerializedName("convention_id") private var conventionId: Long? = null
    @Expose @SerializedName("data_id") private var dataId: Long? = null
    @Expose @SerializedName("field_id") private var fieldId: Long? = null
    @Expose @SerializedName(value = "data_value", alternate = ["field_value"]) private var dataVal: String? = null
    @Expose @SerializedName("options") private var optionsList: List<String>? = null

    fun getParsedDataId(): Long? {
        return this.dataId
    }

    fun setDataId(dataId: Long?) {
        this.dataId = dataId
        // A null id throws here, after the local field has already been assigned.
        super.setDataId(dataId!!)
    }

    fun getParsedFieldId(): Long? {
        return this.fieldId
    }

    fun setFieldId(fieldId: Long?) {
        this.fieldId = fieldId
        super.setFieldId(fieldId!!)
    }
    
    fun setConventionId(conventionId: Long?){
        this.conventionId = conventionId
        super.setConvention_id(conventionId)
    }
    
    fun getConventionId(): Long? {
        // The parent value is read once and cached, so later parent changes are not seen while the
        // local value is non-null.
        if (this.conventionId == null) this.conventionId = super.getConvention_id()
        return this.conventionId
    }

    fun setPersonId(personId: String?){
        this.personId = personId
        super.setPerson_id(personId)
    }
    
    fun getPersonId(): String? {
        // A null or contentless id is refilled from the parent through setPersonId, which writes
        // the same value back to the parent.
        if (!Utils.hasContent(this.personId)) setPersonId(super.getPerson_id())
        return this.personId
    }
    
    fun setDataVal(dataVal: String?){
        this.dataVal = dataVal
        super.setDataValue(dataVal)
    }
    
    fun getDataVal(): String? {
        if (!Utils.hasContent(this.dataVal)) setDataVal(super.getDataValue())
        return this.dataVal
    }

    fun setOptionsList(optionsList: List<String>?) {
        this.optionsList = optionsList

        // A null list, an empty list or a blank first entry stores "[]"; a list of a and b stores
        // "[a, b]".
        if (isArrayListEmpty(optionsList)) {
            super.setOptions("[]")
        } else {
            super.setOptions(Arrays.toString(optionsList?.toTypedArray()))
        }
    }

    fun getOptionsList(): List<String>? {
        val option = super.getOptions()
        // Stored values of two chars or fewer, such as "[]", leave the cached list unchanged; "[a,
        // b]" loses its brackets, splits on commas and trims to a and b.
        if (option != null && option.length > 2){
            val tempList = option.substring(1, option.lastIndex).split(",").map { it.trim() }
            this.optionsList = ArrayList(tempList)
        }
        return this.optionsList
    }

    private fun isArrayListEmpty(optionsList: List<String>?): Boolean {
        if (optionsList == null || optionsList.size <= 0 || !Utils.hasContent(optionsList[0])) {
            return true
        }
        return false
    }
    
    /**
     * Throws if dataId or fieldId is null, before any column is written.
     */
    fun mapToDb() {
        super.setDataId(this.dataId!!)
        super.setFieldId(this.fieldId!!)
        super.setConvention_id(this.getConventionId())
        super.setPerson_id(this.getPersonId())
        super.setDataValue(this.getDataVal())

        // Empty options are stored as "" here rather than "[]"; getOptionsList treats both as
        // empty.
        if (isArrayListEmpty(this.getOptionsList())) {
            super.setOptions("")
        } else {
            super.setOptions(Arrays.toString(this.getOptionsList()?.toTypedArray()))

        }
    }
}
