/*
 * Validation error that carries the list of missing field names along with its title and cause.
 */
package app.validation

class MissingFieldsException(
    missingFields: ArrayList<String>,
    title: String?,
    cause: MissingFieldsException?
) : ValidationException(title, cause) {
    val fields: ArrayList<String> = missingFields
}
