/*
 * Carries four text fields from the consent service and formats them as a block with Polish
 * labels.
 */
package pl.obsalix.rodo.dynamic

/**
 * The publisher's details from the consent service: address, e-mail, company name and the
 * partners the stored consent lets the data reach.
 */
class KeywordsData(
    val companyAddress: String,
    val companyEmail: String,
    val companyName: String,
    val partners: String,
) {
    /**
     * One line per field, company name first; empty fields keep their label.
     */
    override fun toString(): String =
        "Firma: $companyName\nAdres: $companyAddress\nE-mail: $companyEmail\nPartnerzy: $partners"
}
