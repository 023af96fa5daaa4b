package br.com.brisatia.ubookapp.model

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import com.brisatia.domain.Response

/**
 * Base data holder for view models: a status and an optional response.
 */
open class BaseViewModelData(var status: ViewModelDataStatusEnum, var response: Response?)
