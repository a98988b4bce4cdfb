package com.obvevia.android.core.repository.utility

import com.obvevia.android.core.presentation.common.CoroutineDispatcherProvider
import com.obvevia.android.core.to.PlsTO
import com.obvevia.android.core.to.StationTO
import com.obvevia.android.core.util.StationUtil
import kotlinx.coroutines.withContext

class AddStationRepositoryImpl(
    private val dispatcherProvider: CoroutineDispatcherProvider,
) : AddStationRepository {

    override suspend fun loadStreamOptions(station: StationTO): List<PlsTO> = withContext(dispatcherProvider.io) {
        StationUtil.getPlsStations(station).toList()
    }
}
