/*
 * Builds the Koin dependency graph for the app, layering the application object and its database
 * adapter, then data sources, repositories and view-model factories, with each constructor
 * argument filled by a get() matched on parameter type. Stored data flows from DBAdapter through
 * one legacy SQLite data source into the persistence repositories, while Shoutcast cache and
 * remote sources feed the Shoutcast repositories. The presentation factories sit at the top and
 * receive repositories. Every binding except the view-model factories is a single, so any state
 * those objects hold is shared app-wide. obveViaModules must be given the running application,
 * which the compatibility module captures.
 */
package com.obvevia.android.core.di

import com.obvevia.android.core.data.source.shoutcast.RbApplicationShoutcastGenresCacheDataSource
import com.obvevia.android.core.data.source.shoutcast.ScApiShoutcastStationsRemoteDataSource
import com.obvevia.android.core.data.source.shoutcast.ShoutcastGenresCacheDataSource
import com.obvevia.android.core.data.source.shoutcast.ShoutcastGenresRemoteDataSource
import com.obvevia.android.core.data.source.shoutcast.ShoutcastStationsRemoteDataSource
import com.obvevia.android.core.data.source.shoutcast.SwitchableShoutcastGenresRemoteDataSource
import com.obvevia.android.core.data.source.sqlite.AlarmSqliteDataSource
import com.obvevia.android.core.data.source.sqlite.DbAdapterLegacySqliteDataSource
import com.obvevia.android.core.data.source.sqlite.FavoritesSqliteDataSource
import com.obvevia.android.core.data.source.sqlite.GlobalSqliteDataSource
import com.obvevia.android.core.data.source.sqlite.SettingsSqliteDataSource
import com.obvevia.android.core.db.DBAdapter
import com.obvevia.android.core.presentation.addstation.AddStationViewModelFactory
import com.obvevia.android.core.presentation.alarm.CheckWakeUpAlarmStatusViewModelFactory
import com.obvevia.android.core.presentation.alarm.EditWakeUpAlarmViewModelFactory
import com.obvevia.android.core.presentation.alarm.StartWakeUpAlarmViewModelFactory
import com.obvevia.android.core.presentation.common.CoroutineDispatcherProvider
import com.obvevia.android.core.presentation.common.DefaultCoroutineDispatcherProvider
import com.obvevia.android.core.presentation.home.HomeViewModelFactory
import com.obvevia.android.core.presentation.search.shoutcast.SearchResultsShoutcastViewModelFactory
import com.obvevia.android.core.presentation.search.shoutcast.SearchShoutcastGenresViewModelFactory
import com.obvevia.android.core.presentation.settings.SettingsViewModelFactory
import com.obvevia.android.core.repository.home.HomeRepository
import com.obvevia.android.core.repository.home.HomeRepositoryImpl
import com.obvevia.android.core.repository.persistence.AlarmRepository
import com.obvevia.android.core.repository.persistence.AlarmRepositoryImpl
import com.obvevia.android.core.repository.persistence.FavoritesRepository
import com.obvevia.android.core.repository.persistence.FavoritesRepositoryImpl
import com.obvevia.android.core.repository.persistence.GlobalRepository
import com.obvevia.android.core.repository.persistence.GlobalRepositoryImpl
import com.obvevia.android.core.repository.persistence.SettingsRepository
import com.obvevia.android.core.repository.persistence.SettingsRepositoryImpl
import com.obvevia.android.core.repository.shoutcast.SearchResultsShoutcastRepository
import com.obvevia.android.core.repository.shoutcast.SearchResultsShoutcastRepositoryImpl
import com.obvevia.android.core.repository.shoutcast.ShoutcastGenresRepository
import com.obvevia.android.core.repository.shoutcast.ShoutcastGenresRepositoryImpl
import com.obvevia.android.core.repository.utility.AddStationRepository
import com.obvevia.android.core.repository.utility.AddStationRepositoryImpl
import com.obvevia.android.core.util.RBApplication
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * One dispatcher provider is shared by every constructor that asks for
 * CoroutineDispatcherProvider.
 */
private val dispatcherModule = module {
    single<CoroutineDispatcherProvider> { DefaultCoroutineDispatcherProvider() }
}

private val legacySqliteDataSourceModule = module {
    // A single legacy data source instance backs all SQLite data source interfaces.
    single { DbAdapterLegacySqliteDataSource(get<DBAdapter>()) }
    // Each interface binding looks up the concrete single instead of constructing its own object,
    // so all four interfaces return the same instance; calling the constructor here would create
    // separate objects over the same DBAdapter.
    single<FavoritesSqliteDataSource> { get<DbAdapterLegacySqliteDataSource>() }
    single<SettingsSqliteDataSource> { get<DbAdapterLegacySqliteDataSource>() }
    single<GlobalSqliteDataSource> { get<DbAdapterLegacySqliteDataSource>() }
    single<AlarmSqliteDataSource> { get<DbAdapterLegacySqliteDataSource>() }
}

private val shoutcastDataSourceModule = module {
    // The get() here resolves to whichever definition matches this constructor's parameter type
    // among the modules in obveViaModules.
    single<ShoutcastGenresCacheDataSource> { RbApplicationShoutcastGenresCacheDataSource(get()) }
    single<ShoutcastGenresRemoteDataSource> { SwitchableShoutcastGenresRemoteDataSource() }
    single<ShoutcastStationsRemoteDataSource> { ScApiShoutcastStationsRemoteDataSource() }
}

private val persistenceRepositoryModule = module {
    single<FavoritesRepository> { FavoritesRepositoryImpl(get()) }
    single<SettingsRepository> { SettingsRepositoryImpl(get()) }
    single<GlobalRepository> { GlobalRepositoryImpl(get()) }
    single<AlarmRepository> { AlarmRepositoryImpl(get()) }
}

private val homeRepositoryModule = module {
    // A parameter type with no definition in these modules makes get() throw when HomeRepository
    // is first requested, not when the modules are loaded.
    single<HomeRepository> { HomeRepositoryImpl(get(), get()) }
}

private val shoutcastRepositoryModule = module {
    // The three get() calls are matched by type, so they must stay aligned with the constructor's
    // parameter types rather than with any particular order.
    single<ShoutcastGenresRepository> {
        ShoutcastGenresRepositoryImpl(
            get(),
            get(),
            get(),
        )
    }
    single<SearchResultsShoutcastRepository> {
        SearchResultsShoutcastRepositoryImpl(
            get(),
            get(),
        )
    }
}

private val utilityRepositoryModule = module {
    single<AddStationRepository> { AddStationRepositoryImpl(get()) }
}

/**
 * Factory bindings create a new view-model factory on every injection, while the repositories
 * passed into them are the shared singletons above.
 */
private val presentationModule = module {
    factory { HomeViewModelFactory(get()) }
    factory { SettingsViewModelFactory(get(), get()) }
    factory { EditWakeUpAlarmViewModelFactory(get(), get(), get()) }
    factory { CheckWakeUpAlarmStatusViewModelFactory(get()) }
    factory { StartWakeUpAlarmViewModelFactory() }
    factory { AddStationViewModelFactory(get()) }
    factory { SearchShoutcastGenresViewModelFactory(get()) }
    factory { SearchResultsShoutcastViewModelFactory(get()) }
}

/**
 * This is a function rather than a val because it captures the application instance passed in at
 * startup; single { application } returns that same object rather than creating one.
 */
private fun compatibilityModule(application: RBApplication) = module {
    single { application }
    // The property is read on first request, so the adapter must be ready before any SQLite data
    // source or persistence repository is first resolved.
    single<DBAdapter> { application.dbAdapter }
}

/**
 * Definitions are looked up when an instance is first requested, so this list does not have to
 * follow dependency order.
 */
fun obveViaModules(application: RBApplication): List<Module> = listOf(
    compatibilityModule(application),
    dispatcherModule,
    legacySqliteDataSourceModule,
    shoutcastDataSourceModule,
    persistenceRepositoryModule,
    shoutcastRepositoryModule,
    utilityRepositoryModule,
    homeRepositoryModule,
    presentationModule,
)
