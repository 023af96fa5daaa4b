package br.com.brisatia.ubookapp.model

/** The login form. */
data class StartLogin(var username: String, var password: String)
