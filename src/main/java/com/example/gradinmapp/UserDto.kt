/*
 * Holds a user's id, email, name and role as immutable values.
 */
package com.example.gradinmapp

data class UserDto(
    val id: String,
    val email: String,
    val name: String,
    val role: String
)
