package pl.obsalix.rodo.dynamic

/**
 * The publisher's details from the consent service: a address, b e-mail, c company name,
 * d the partners the stored consent lets the data reach.
 */
class KeywordsData(
    private val companyAddress: String,
    private val companyEmail: String,
    private val companyName: String,
    private val partners: String,
) {
    fun a(): String = companyAddress
    fun b(): String = companyEmail
    fun c(): String = companyName
    fun d(): String = partners

    override fun toString(): String =
        "Firma: $companyName\nAdres: $companyAddress\nE-mail: $companyEmail\nPartnerzy: $partners"
}
