/*
 * Holds a user's profile fields, each of them nullable and mutable.
 */
package app.alvatia.others

data class UserData(
    var username: String?,
    var firstName: String?,
    var lastName: String?,
    var phoneNumber: String?,
    var thumbnailImageUrl: String?,
    var fullImageUrl: String?,
    var emailId: String?,
    var dateOfBirth: String?,
    var gender: String?
)
