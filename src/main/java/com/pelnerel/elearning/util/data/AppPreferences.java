/*
 * Thin wrapper over one injected SharedPreferences instance, scoped as a singleton. Typed getters
 * return the stored value or the supplied default. Putters write through an editor and apply it.
 */
package com.pelnerel.elearning.util.data;

import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * get,put handles all the operations on shared preference
 */
@Singleton
public class AppPreferences {

    private SharedPreferences preferences;

    @Inject
    public AppPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }


    public String getString(String key , String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String Key,String value){
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following get sees the new value.
        preferences.edit().putString(Key,value).apply();
    }

    public Integer getInt(String key ,int defaultValue) {
        return preferences.getInt(key,defaultValue);
    }

    public void putInt(String Key,int value){
        preferences.edit().putInt(Key,value).apply();
    }

    public Boolean getBoolean(String key,boolean defaultValue) {
        return preferences.getBoolean(key,defaultValue);
    }

    public void putBoolean(String Key,boolean value){
        preferences.edit().putBoolean(Key,value).apply();
    }

    public String getAuthHeader() {
        // Prefixes the token stored under user-token with the bearer scheme.
        return "Bearer "+ getString("user-token","");
    }

    public SharedPreferences getPreferences() {
        return this.preferences;
    }
}
