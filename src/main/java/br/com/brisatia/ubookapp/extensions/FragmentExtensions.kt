/*
 * Builds the fragments' view models with a factory tied to the owner's saved state and arguments,
 * and creates each model by reflection.
 */
package br.com.brisatia.ubookapp.extensions

import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Builds the screens' view models, which all have a no-argument constructor. */
fun Fragment.getViewModelFactory(owner: Fragment = this): ViewModelProvider.Factory =
    object : AbstractSavedStateViewModelFactory(owner, owner.arguments) {
        // The key and handle go unused, and a model with no accessible no-argument constructor
        // fails at creation.
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
            modelClass.getDeclaredConstructor().newInstance()
    }
