/*
 * Lazily creates one shared GpsAccessor and, on the first createGps call, one GpsTrack bound to
 * that call's context. Later createGps calls are ignored, and Gps() returns null before the first
 * one.
 */
package com.dalratix.ydis;

import android.content.Context;

import com.dalratix.ydis.common.GpsTrack;

class GpsAccessor {
    private static GpsAccessor instance = null;
    private GpsTrack locate = null;

    private GpsAccessor()
    {
    }

    public static GpsAccessor Get()
    {
        if ( instance == null )
        {
            instance = new GpsAccessor();
        }
        return instance;
    }
    
    public void createGps(Context ctx)
    {
        if ( locate == null )
        {
            locate = new GpsTrack(ctx);
        }        
    }

    public GpsTrack Gps()
    {
        return locate;
    }   
}
