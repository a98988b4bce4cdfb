package com.obvevia.android.core.repository.utility

import com.obvevia.android.core.to.PlsTO
import com.obvevia.android.core.to.StationTO

interface AddStationRepository {

    suspend fun loadStreamOptions(station: StationTO): List<PlsTO>
}
