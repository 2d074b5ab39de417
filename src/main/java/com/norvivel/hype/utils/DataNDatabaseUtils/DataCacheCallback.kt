/*
 * Callback contracts for cache saves and loads; a load returns an untyped value that the receiver
 * must cast.
 */
package com.norvivel.hype.utils.DataNDatabaseUtils

interface DataCacheCallback {
    interface SaveDataCallback{
        fun onDataSaved()
        fun onSaveFailed()
    }

    interface LoadDataCallback{
        fun onDataLoaded(data:Any)
        fun onLoadFailed()
    }
}
