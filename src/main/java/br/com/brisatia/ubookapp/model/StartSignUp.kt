package br.com.brisatia.ubookapp.model

/** The sign-up form; `username` is the e-mail. */
data class StartSignUp(var nickname: String, var password: String, var passwordConfirm: String, var username: String)
